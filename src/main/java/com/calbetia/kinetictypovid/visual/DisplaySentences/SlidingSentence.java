/*
 * Lays out a sentence's words as SlidingWord objects. Each word gets a start time, the sentence
 * end time, its resting position from its WordItem, and entry and exit points chosen by
 * slidingType. validate recomputes the location and a balanced line split, then takes one of two
 * timing sources. It uses the word items' own times when a TextSentenceItem is present and
 * timeTextUpdated is false; otherwise it uses times spread evenly from the sentence bounds. In
 * both paths all words on one line share a start time, so a whole line slides in together. Any
 * exception logs the error and clears the display words with cleanExtraWords(0).
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;

public class SlidingSentence extends DisplaySentence {


    /**
     * Fraction of the sentence span over which the line start times are spread in
     * splitSentnceTextIntoWords.
     */
    double animationDurationPercent = 0.5;

    public enum SlidingFrom {Left,Top,Right,Button,LeftRight};
    public SlidingFrom slidingType = SlidingFrom.LeftRight;


    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size() > 0) {
                // The sentence end is taken from the last word item: its start time plus its
                // duration.
                WordItem firstItem = wordItems.get(wordItems.size()-1);
                endTime =firstItem.getStartTime()+firstItem.getDuration();
            }
            long newStartTime = startTime;
            int currentLine = 0;
            // Line-0 words start at the sentence startTime. The first word with a higher
            // lineNumber resets the start to its own start time, and the rest of that line reuses
            // it. For line numbers 0,0,1,1 where word 2 starts at 1500, words 2 and 3 both start
            // at 1500.
            for (int i = 0; i < wordItems.size(); i++) {
                // If the returned word is not a SlidingWord, the cast throws, and the catch logs
                // the error and clears every word.
                SlidingWord displayWord = (SlidingWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                if (wordItems.get(i).lineNumber > currentLine) {
                    currentLine = wordItems.get(i).lineNumber;
                    newStartTime = wordItems.get(i).getStartTime();

                }
                // Every word ends at the sentence end, so all words stay on screen until the
                // sentence finishes.
                displayWord.startTS =newStartTime;
                displayWord.endTS = endTime;

                displayWord.x = wordItems.get(i).x;
                displayWord.y = wordItems.get(i).y;


                // This must run after x and y are set, because the slide points are offsets from
                // them.
                setSliding(displayWord);




            }
            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            AppLogger.getInstance().logError("", ex);
            cleanExtraWords(0);
        }
    }
    public void setSliding(SlidingWord sWord) {
        switch(slidingType) {
            case LeftRight:{
                if(sWord.textWordItem.lineNumber%2==0) {
                    sWord.slideFromX = sWord.x -maxWidth;
                    sWord.slideOutX = sWord.x +maxWidth;
                }
                else
                {
                    sWord.slideFromX = sWord.x + maxWidth;
                    sWord.slideOutX = sWord.x - maxWidth;
                }
                sWord.slideOutY = sWord.y;
                sWord.slideFromY = sWord.y;

                break;
            }
            case Top:{
                sWord.slideFromX = sWord.x;
                // Top starts the word one box height above and exits one box height below; Button
                // is the mirror image.
                sWord.slideFromY = sWord.y - maxHeight;
                sWord.slideOutX = sWord.x;
                sWord.slideOutY = sWord.y + maxHeight;
                break;
            }
            case Button:{
                sWord.slideFromX = sWord.x;
                sWord.slideFromY = sWord.y + maxHeight;
                sWord.slideOutX = sWord.x;
                sWord.slideOutY = sWord.y - maxHeight;
                break;
            }
            case Right:{
                sWord.slideFromX = sWord.x + maxWidth;
                sWord.slideFromY = sWord.y;
                sWord.slideOutX = sWord.x - maxWidth;
                sWord.slideOutY = sWord.y;
                break;
            }
            case Left:{
                sWord.slideFromX = sWord.x - maxWidth;
                sWord.slideFromY = sWord.y;
                sWord.slideOutX = sWord.x + maxWidth;
                sWord.slideOutY = sWord.y;
                break;
            }
        }
    }
        @Override
    public void splitSentnceTextIntoWords() {
        try {
            // Clearing textSentenceItem makes later validate calls take this evenly timed path
            // too.
            textSentenceItem=null;
            long newStartTime = startTime;
            int currentLine =0;
            // Line starts are spaced by word index over half the span. For a 0–4000 ms sentence
            // with 8 words, itemDuration is 250 ms, so a line whose first word is index 4 starts
            // at 1000.
            long itemDuration = (long) (animationDurationPercent  * (endTime - newStartTime) / wordItems.size());
            for (int i = 0; i < wordItems.size(); i++) {
                SlidingWord displayWord = (SlidingWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                if (wordItems.get(i).lineNumber > currentLine) {
                    currentLine = wordItems.get(i).lineNumber;
                    newStartTime = startTime + i * itemDuration;
                }

                displayWord.startTS = newStartTime;
                displayWord.endTS = endTime;
                displayWord.measureWord().width();

                displayWord.x = wordItems.get(i).x;

                displayWord.y = wordItems.get(i).y;
                setSliding(displayWord);

            }
            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            AppLogger.getInstance().logError("", ex);
            cleanExtraWords(0);
        }
    }
    @Override
    public void validate() {
        // While the sentence is in newSentenceMode, nothing is recomputed.
        if(newSentenceMode) return;
        validatedlocation();
        // Set before calculateLines so the lines are split in the balanced mode.
        splitLineType = SplitLineType.BALANCED;
        calculateMaxLines();
        calculateLines();
        if(textSentenceItem!=null && !timeTextUpdated)
            DisplayWordsFromTextWords();
        else
            splitSentnceTextIntoWords();
        // The flag is cleared so it forces the evenly timed path for only one validate pass.
        timeTextUpdated= false;
    }

    public SlidingSentence() {

    }
   /**
    * The non-default constructors name SlidingWord as the display word class, which matches the
    * casts to SlidingWord above.
    */
   public SlidingSentence(DisplaySentence sentence) {
       super(sentence);
       implamentingClassName=SlidingSentence.class.getSimpleName();
       displayWordImplementingClassName ="SlidingWord";
    }
    public SlidingSentence(TextSentenceItem textSentenceItem, int x, int y, int width,int height) {
        super(textSentenceItem,x,y,width,height);
        implamentingClassName= SlidingSentence.class.getSimpleName();
        displayWordImplementingClassName ="SlidingWord";
        startPaintStyle();
    }
    /**
     * This constructor builds the lines and words at once, using evenly spaced timing from the
     * given start and end.
     */
    public SlidingSentence(String sentence, int x, int y, int width, int height, long startTime, long endTime) {
        super(sentence,x,y,width,height,startTime,endTime);
        implamentingClassName= SlidingSentence.class.getSimpleName();
        textSentenceItem=null;
        displayWordImplementingClassName ="SlidingWord";
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();

    }


}
