/*
 * Lays out a sentence as lines of ScalingWord objects that all last until the sentence ends. All
 * words in a line share one start time. validate picks the timing source: the words' own start
 * times when a TextSentenceItem is present and the time text was not just updated, otherwise times
 * spread evenly. Each word gets a starting point near the frame centre.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.model.AppLogger;

public class ScalingLineSentence extends DisplaySentence {
    /**
     * The text constructor lays out lines and words at once; the TextSentenceItem constructor
     * leaves that to validate.
     */
    public ScalingLineSentence(String text, int x, int y, int maxWidth, int maxHeight, long startTime, long endTime) {
        super(text, x, y, maxWidth, maxHeight, startTime, endTime);
        implamentingClassName = ScalingLineSentence.class.getSimpleName();
        textSentenceItem = null;
        displayWordImplementingClassName = "ScalingWord";
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
    }

    public ScalingLineSentence(TextSentenceItem textSentenceItem, int x, int y, int maxWidth, int maxHeight) {
        super(textSentenceItem, x, y, maxWidth, maxHeight);
        implamentingClassName = ScalingLineSentence.class.getSimpleName();
        displayWordImplementingClassName = "ScalingWord";
        startPaintStyle();
    }

    public ScalingLineSentence() {
    }

    public ScalingLineSentence(DisplaySentence displaySentence) {
        super(displaySentence);
        implamentingClassName = ScalingLineSentence.class.getSimpleName();
        displayWordImplementingClassName = "ScalingWord";
    }

    /**
     * Share of the sentence duration over which line start times are spread.
     */
    double animationDurationPercent = 0.5;

    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size()>0) {
                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                endTime = lastWord.getStartTime() + lastWord.getDuration();

                long startRowTime = startTime;
                int rowNumber = 0;

                for (int i=0;i<wordItems.size();i++)
                {
                    ScalingWord displayWord = (ScalingWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                    if (wordItems.get(i).lineNumber>rowNumber)
                    {
                        rowNumber = wordItems.get(i).lineNumber;
                        startRowTime = wordItems.get(i).getStartTime();
                    }
                    displayWord.startTS = startRowTime;
                    displayWord.endTS = endTime;
                    displayWord.x = wordItems.get(i).x;
                    displayWord.y = wordItems.get(i).y;
                    setScaling(displayWord);
                }
            }
            cleanExtraWords(wordItems.size());
        }catch (Exception ex)
        {
            //r log
            AppLogger.getInstance().logException("",ex);
            // Any failure, including a word that is not a ScalingWord, is logged, and
            // cleanExtraWords gets 0 instead of the word count.
            cleanExtraWords(0);
        }
    }

    public void setScaling(ScalingWord displayWord)
    {
        // The starting point is 20% of the way from the frame centre to the word's position. With
        // the frame at x 0 and width 1000, a word at x 800 starts at 560.
        displayWord.slideFromX = x + maxWidth/2 + (int)(0.20 * (displayWord.x - (x+ maxWidth /2)));
        displayWord.slideFromY = y + maxHeight/2 + (int)(0.20 * (displayWord.y - (y+ maxHeight /2)));
    }

    @Override
    public void splitSentnceTextIntoWords() {
        try {
            // Clearing the item makes later validate calls keep this evenly spaced timing.
            textSentenceItem = null;
            double animationLength = (endTime - startTime) * animationDurationPercent;
            // A 4000 ms sentence of 10 words animates over 2000 ms, giving 200 ms per word. A line
            // whose first word has index 5 starts at 1000 ms.
            long frameLength = (long) (animationLength / wordItems.size());

            long startRowTime = startTime;
            int rowNumber = 0;

            for (int i=0;i<wordItems.size();i++)
            {
                ScalingWord displayWord = (ScalingWord) getDisplayWord(i,wordItems.get(i),getStylePack());
                if (wordItems.get(i).lineNumber>rowNumber)
                {
                    rowNumber = wordItems.get(i).lineNumber;
                    startRowTime = startTime + i * frameLength;
                }
                displayWord.startTS = startRowTime;
                displayWord.endTS = endTime;
                displayWord.measureWord().width();
                displayWord.x = wordItems.get(i).x;
                displayWord.y = wordItems.get(i).y;
                setScaling(displayWord);
            }
            cleanExtraWords(wordItems.size());
        }catch (Exception ex)
        {
            //r log
            AppLogger.getInstance().logException("",ex);
            cleanExtraWords(0);
        }
    }

    @Override
    public void validate() {

        if(newSentenceMode)
            return;

        // The location is refreshed first so that setScaling reads the current x, y, maxWidth and
        // maxHeight.
        validatedlocation();

        splitLineType = SplitLineType.BALANCED;
        calculateMaxLines();
        calculateLines();
        if (textSentenceItem!=null && timeTextUpdated == false) {

            DisplayWordsFromTextWords();
        } else {

            splitSentnceTextIntoWords();
        }
        // Resetting the flag makes it affect only this one validation.
        timeTextUpdated = false;
    }

}
