/*
 * Lays out a caption sentence whose words slide in from outside the box and later slide out past
 * it, with the direction taken from slidingType. validate recalculates location and lines, then
 * picks one of two paths to build one SlidingWord per word item through getDisplayWord.
 * splitSentnceTextIntoWords spaces word times evenly over half the sentence span, while
 * DisplayWordsFromTextWords reuses the start times stored on the items. Words on the same line
 * share one start frame and all end at the sentence endTime. setSliding then gives each word its
 * entry and exit points, and surplus words are dropped with cleanExtraWords, or all of them on any
 * exception.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.WordItem;

public class SlidingSentence extends DisplaySentence {


    /**
     * Button moves words vertically, entering from maxHeight below and leaving maxHeight above;
     * LeftRight alternates horizontal direction by line.
     */
    public enum SlidingFrom
    {
        Left,Top,Right,Button,LeftRight
    }

    double animationDurationPercent =0.5;
    /**
     * Default when no other direction is assigned.
     */
    public SlidingFrom slidingType = SlidingFrom.LeftRight;


    public SlidingSentence() {
    }


    public SlidingSentence(String sentence, int x, int y, int maxwidth, int maxhight, long startTS, long endTS) {

        super(sentence, x, y, maxwidth, maxhight, startTS, endTS);

        implamentingClassName = this.getClass().getSimpleName();
        this.textSentenceItem = null;
        displayWordImplementingClassName = "SlidingWord";

        startPaintStyle();

        // Lines are calculated before the split, which reads each word item's lineNumber, x and y.
        calculateLines();
        splitSentnceTextIntoWords();
    }

    public SlidingSentence(DisplaySentence sentence1) {
        super(sentence1);
        implamentingClassName =this.getClass().getSimpleName();
        displayWordImplementingClassName ="SlidingWord";
    }
    /**
     * Builds no display words here; they are created later when validate runs.
     */
    public SlidingSentence(TextSentenceItem textSentenceItem, int scaledX, int scaledY, int maxwidth, int maxhight) {

        super(textSentenceItem, scaledX, scaledY, maxwidth, maxhight);
        implamentingClassName =this.getClass().getSimpleName();
        displayWordImplementingClassName ="SlidingWord";
        startPaintStyle();

    }


    /**
     * Because curLine starts at 0, line-0 words start at the sentence startTime; the first word of
     * each higher line supplies getStartTime for itself and the rest of its line, and stored item
     * times are not rewritten.
     */
    public void DisplayWordsFromTextWords() {

        try {

            if (wordItems.size() > 0) {

                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                long startFrame = startTime;
                int curLine = 0;

                for (int i = 0; i < wordItems.size(); i++) {

                    SlidingWord sw = (SlidingWord) getDisplayWord(i, wordItems.get(i), getStylePack());

                    if (wordItems.get(i).lineNumber > curLine) {
                        curLine = wordItems.get(i).lineNumber;
                        startFrame = wordItems.get(i).getStartTime();
                    }

                    sw.startTS = startFrame;
                    sw.endTS = endTime;

                    sw.x = wordItems.get(i).x;
                    sw.y = wordItems.get(i).y;

                    setSliding(sw);


                }

            }
            cleanExtraWords(wordItems.size());
        }catch(Exception ex){
            AnalyticsModel.getInstance().logError("",ex);
            cleanExtraWords(0);


        }
    }

    /**
     * Entry and exit points lie one full maxWidth or maxHeight from the word on opposite sides, so
     * a word crosses through its position; e.g. Right with x=200 and maxWidth=600 gives slideFromX
     * 800 and slideOutX -400.
     */
    public void setSliding(SlidingWord sw){

        switch (slidingType)
        {
            case Button :
                sw.slideFromX =sw.x;
                sw.slideFromY =sw.y + this.maxHeight;
                sw.slideOutX = sw.slideFromX;
                sw.slideOutY = sw.y  - this.maxHeight;
                break;

            case Right :
                sw.slideFromX =sw.x +this.maxWidth;
                sw.slideFromY =sw.y;
                sw.slideOutX = sw.x  - this.maxWidth;
                sw.slideOutY = sw.slideFromY;
                break;


            case Left :
                sw.slideFromX =sw.x -this.maxWidth;
                sw.slideFromY =sw.y;
                sw.slideOutX = sw.x  + this.maxWidth;
                sw.slideOutY = sw.slideFromY;
                break;


            case Top :
                sw.slideFromX =sw.x;
                sw.slideFromY =sw.y - this.maxHeight;
                sw.slideOutX = sw.slideFromX;
                sw.slideOutY = sw.y  + this.maxHeight;
                break;

            case LeftRight :

                // Even lines (0, 2, ...) enter from the left and leave to the right, and odd lines
                // do the reverse; this reads the word's textWordItem, so that item must be set.
                if (sw.textWordItem.lineNumber%2==0)
                {
                    sw.slideFromX =sw.x - this.maxWidth;
                    sw.slideOutX = sw.x + this.maxWidth;
                } else {
                    sw.slideFromX =sw.x + this.maxWidth;
                    sw.slideOutX = sw.x  - this.maxWidth;
                }
                sw.slideFromY = sw.y;
                sw.slideOutY = sw.slideFromY;


                break;
        }

    }

    @Override
    public void splitSentnceTextIntoWords() {


        try {


            // Half the span is divided among the words; e.g. a span of 8,000,000 over 4 words
            // gives 1,000,000 per slot.
            long wordduration = (long) ((endTime - startTime) * animationDurationPercent / (double) (wordItems.size()));
            long startFrame = startTime;
            int curLine = 0;
            for (int i = 0; i < wordItems.size(); i++) {

                SlidingWord sw = (SlidingWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                if (wordItems.get(i).lineNumber > curLine) {
                    curLine = wordItems.get(i).lineNumber;
                    // A new line starts at its first word's slot; e.g. a line beginning at i=2
                    // starts 2,000,000 after startTime with the slots above.
                    startFrame = startTime + (long) ((long) (i) * wordduration);
                }

                // Each item stores its own index slot divided by 1E06 into the unit the items
                // hold, independent of its line's shared start.
                wordItems.get(i).starttime = (startTime + (long) ((long) (i) * wordduration)) / 1E06;
                wordItems.get(i).duration = wordduration / 1E06;
                sw.startTS = startFrame;
                sw.endTS = endTime;
                // measureWord is called for its effect on the word; the width it yields is
                // discarded.
                sw.measureWord().width();

                sw.x = wordItems.get(i).x;
                sw.y = wordItems.get(i).y;

                setSliding(sw);

            }

            cleanExtraWords(wordItems.size());

            // Attaching the items means a later validate with timeTextUpdated false takes the
            // DisplayWordsFromTextWords path and keeps these times.
            if (textSentenceItem == null){
                textSentenceItem = new TextSentenceItem();
            }
            textSentenceItem.wordItems = wordItems;

        }catch(Exception ex){
            AnalyticsModel.getInstance().logError("",ex);
            cleanExtraWords(0);
        }
    }




    @Override
    public void validate() {

        // In new-sentence mode nothing is recalculated or rebuilt.
        if (newSentenceMode) return;
        validatedlocation();
        calculateMaxLines();
        calculateLines();


        // Times are regenerated when there is no stored item or the text or time changed;
        // otherwise stored word times are reused.
        if (textSentenceItem == null || timeTextUpdated) {

            splitSentnceTextIntoWords();
        } else {

            DisplayWordsFromTextWords();

        }

        // Cleared so the next validate reuses the timings just written.
        timeTextUpdated = false;
    }



}
