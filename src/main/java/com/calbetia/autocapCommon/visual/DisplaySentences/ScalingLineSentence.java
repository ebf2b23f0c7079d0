/*
 * Lays out a caption sentence whose words each grow in from near the centre of the sentence box to
 * their own positions. validate recalculates location and lines, then picks one of two paths to
 * build one ScalingWord per word item through getDisplayWord. splitSentnceTextIntoWords spaces
 * word times evenly across the sentence, while DisplayWordsFromTextWords reuses the start times
 * already stored on the items. In both paths every word on a line shares that line's start frame,
 * ends at the sentence endTime, and gets its start point from setScaling. Surplus words are
 * dropped with cleanExtraWords, and on any exception all of them are.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.WordItem;

public class ScalingLineSentence extends DisplaySentence {


    /**
     * Share of the sentence span over which word start times are spread; e.g. a span of 10,000,000
     * with 4 words gives wordduration 10,000,000*0.5/4 = 1,250,000, so the last word is timed
     * 3,750,000 after start.
     */
    double animationDurationPercent =0.5;

    public ScalingLineSentence(){}

    /**
     * Builds no display words here; they are created later when validate runs.
     */
    public ScalingLineSentence(TextSentenceItem textSentenceItem, int scaledX, int scaledY, int maxwidth, int maxhight) {
        super(textSentenceItem,scaledX,scaledY,maxwidth,maxhight);

        implamentingClassName =this.getClass().getSimpleName();
        displayWordImplementingClassName ="ScalingWord";

        startPaintStyle();


    }




    public ScalingLineSentence(String text, int x, int y, int maxwidth, int maxhight,  long startTS, long endTS) {

        super(text,x,y,maxwidth,maxhight,startTS,endTS);

        implamentingClassName =this.getClass().getSimpleName();
        this.textSentenceItem = null;
        displayWordImplementingClassName ="ScalingWord";

        startPaintStyle();

        // Lines are calculated before the split, which reads each word item's lineNumber, x and y.
        calculateLines();
        splitSentnceTextIntoWords();

    }

    public  ScalingLineSentence (DisplaySentence sentence1)
    {
        super(sentence1);

        implamentingClassName =this.getClass().getSimpleName();
        displayWordImplementingClassName ="ScalingWord";
    }


    /**
     * Keeps the items' stored timing and does not rewrite their starttime or duration: curLine
     * starts at 0, so line-0 words start at the sentence startTime, and the first word of each
     * higher line supplies getStartTime for itself and the rest of that line.
     */
    public void DisplayWordsFromTextWords(){

        try {

            if (wordItems.size()>0) {

                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                long startFrame = startTime;
                int curLine = 0;

                for (int i = 0; i < wordItems.size(); i++) {

                    ScalingWord sw = (ScalingWord) getDisplayWord(i, wordItems.get(i), getStylePack());

                    if (wordItems.get(i).lineNumber > curLine) {
                        curLine = wordItems.get(i).lineNumber;
                        startFrame = wordItems.get(i).getStartTime();
                    }

                    sw.startTS = startFrame;
                    sw.endTS =  endTime;

                    sw.x = wordItems.get(i).x;
                    sw.y = wordItems.get(i).y;

                    setScaling(sw);

                }
                fixDisplayWordsTiming();

            }
        // Runs even with no word items, trimming the display words to zero.
        cleanExtraWords(wordItems.size());
        }catch (Exception ex){
            AnalyticsModel.getInstance().logError("",ex);
            cleanExtraWords(0);
        }
    }


    // helpers
    public void setScaling(ScalingWord sw){
        // Places the start point 20% of the way from the box centre to the word; e.g. x=100,
        // maxWidth=400 gives centre 300, and a word at 500 starts from 300 + 0.2*200 = 340.
        sw.slideFromX = this.x + maxWidth/2 + (int)((double)(sw.x - (this.x+maxWidth/2))*0.2);
        sw.slideFromY = this.y + maxHeight/2 + (int)((double)(sw.y - (this.y+maxHeight/2))*0.2);

    }




    @Override
    public void splitSentnceTextIntoWords() {


        try {


            // With no word items the loop body never runs, so this value goes unused.
            long wordduration = (long)((endTime - startTime)  * animationDurationPercent / (double)(wordItems.size()));
            long startFrame = startTime;
            int curLine = 0;
            for (int i = 0; i < wordItems.size(); i++) {

                ScalingWord sw = (ScalingWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                if (wordItems.get(i).lineNumber > curLine) {
                    curLine = wordItems.get(i).lineNumber;
                    startFrame = startTime + (long) ((long)(i) * wordduration);
                }

                // Each item stores its own index slot, not its line's start, divided by 1E06 into
                // the unit the items hold.
                wordItems.get(i).starttime = (startTime + (long) ((long)(i) * wordduration))/1E06;
                wordItems.get(i).duration = wordduration/1E06;
                sw.startTS = startFrame;
                sw.endTS = endTime;
                // measureWord is called for its effect on the word; the width it yields is
                // discarded.
                sw.measureWord().width();

                sw.x = wordItems.get(i).x;
                sw.y = wordItems.get(i).y;

                setScaling(sw);

            }
            fixDisplayWordsTiming();

            cleanExtraWords(wordItems.size());

            // Attaching the items means a later validate with timeTextUpdated false takes the
            // DisplayWordsFromTextWords path and keeps these times.
            if (textSentenceItem == null){
                textSentenceItem = new TextSentenceItem();
            }
            textSentenceItem.wordItems = wordItems;

        }catch (Exception ex){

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
        if (textSentenceItem == null || timeTextUpdated ) {
            splitSentnceTextIntoWords();
        } else {

            DisplayWordsFromTextWords();

        }

        // Cleared so the next validate reuses the timings just written.
        timeTextUpdated = false;
    }

}
