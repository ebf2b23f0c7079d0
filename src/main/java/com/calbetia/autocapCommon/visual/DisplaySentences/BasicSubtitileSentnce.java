/*
 * A subtitle-style sentence: every word of the sentence is drawn together for the whole sentence
 * span, while the timing written back into the word items is spread evenly over only the first
 * part of that span. validate refreshes the location and lines, then either takes times and
 * positions from an attached TextSentenceItem (DisplayWordsFromTextWords) or generates them from
 * the sentence's start and end (splitSentnceTextIntoWords). The plain-text constructor builds
 * lines and words at once, while the other constructors leave that to a later validate.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;

public class BasicSubtitileSentnce extends DisplaySentence {

    /**
     * Fraction of the sentence span that the generated word timings fill; at .5 the last word's
     * model time ends halfway through.
     */
    double animationDurationPercent = .5;

    public BasicSubtitileSentnce() {

    }


    public BasicSubtitileSentnce(TextSentenceItem textSentenceItem, int x1, int y1, int w, int h){
        super(textSentenceItem,x1,y1,w,h);
        implamentingClassName= getClass().getSimpleName();
        // Only this constructor sets a default location type here; the others keep whatever the
        // superclass set.
        textLocationType = TextLocationType.LowerMiddle;
        startPaintStyle();
    }

    public BasicSubtitileSentnce(String text, int x1, int y1, int w, int h, long startTime, long endTime) {
        super(text,x1,y1,w,h,startTime,endTime);
        implamentingClassName= getClass().getSimpleName();
        // With no TextSentenceItem, validate always takes the generated-timing path.
        textSentenceItem=null;
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
    }


    public BasicSubtitileSentnce(DisplaySentence mainSentence) {
        super(mainSentence);
        implamentingClassName= getClass().getSimpleName();

        // Copying a sentence also resets the shared DisplayModel view.
        DisplayModel.getInstance().resetView();
    }

    /**
     * Before placing the words, endTime is stretched to the last word's start plus duration, so
     * the span follows the word data; e.g. a last word at 3.2 with duration 0.5 gives endTime 3.7.
     * Every display word then shows from startTime to that endTime at its word item's x and y. An
     * empty list skips straight to cleanExtraWords(0), and any exception also drops every display
     * word rather than leaving a partial set.
     */
    public void DisplayWordsFromTextWords(){
        try {


            if(wordItems.size()>0) {
                WordItem lastItem = wordItems.get(wordItems.size() - 1);
                endTime = lastItem.getStartTime() + lastItem.getDuration();
                for (int indx = 0; indx < wordItems.size(); indx++) {

                    DisplayWord displayWord = getDisplayWord(indx, wordItems.get(indx), getStylePack());
                    displayWord.startTS = startTime;
                    displayWord.endTS = endTime;
                    displayWord.x = wordItems.get(indx).x;
                    displayWord.y = wordItems.get(indx).y;
                }
            }
            cleanExtraWords(wordItems.size());
        } catch (Exception e) {
            cleanExtraWords(0);
        }
    }
    @Override
    public void splitSentnceTextIntoWords() {
        try {

            textSentenceItem = null;
            long aTime = (long) ((endTime - startTime) * animationDurationPercent / wordItems.size());
            for (int indx = 0; indx < wordItems.size(); indx++) {
                DisplayWord displayWord = getDisplayWord(indx, wordItems.get(indx), getStylePack());
                displayWord.startTS = startTime ;
                displayWord.endTS = endTime;

                wordItems.get(indx).starttime = (startTime+indx * aTime) / 1E06;
                wordItems.get(indx).duration = aTime/1E06;

                displayWord.measureWord().width();
                displayWord.x = wordItems.get(indx).x;
                displayWord.y = wordItems.get(indx).y;
            }
            cleanExtraWords(wordItems.size());
        } catch (Exception e) {
            cleanExtraWords(0);
        }
    }

    @Override
    public void validate() {
        if(newSentenceMode)
            return;
        validatedlocation();
        calculateLines();

        if(textSentenceItem!= null && !timeTextUpdated) {
            DisplayWordsFromTextWords();
        }
        else {
            splitSentnceTextIntoWords();
        }
        timeTextUpdated=false;
    }



}
