/*
 * Lays out a caption sentence as EmphaziedWord objects in LastWord mode. Each word appears at its
 * own start time, is drawn in the emphasized color during its slot, and stays in the fill color
 * until the sentence ends. validate chooses between two paths: rebuilding words from timings
 * already in the word items, or splitting them evenly over the first half of the sentence, which
 * also writes those timings back. Both paths set measuredLineHeight from the last word's paint,
 * and drawWordBGFrameAtTS uses it for box sizes.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;

public class LastWordHighlightedSentence extends DisplaySentence implements ILocationHelperListner {

    /**
     * Share of the sentence span spread across the word slots; with 0.5, every word is already
     * shown during the second half.
     */
    double animationDurationPercent = 0.5;

    public LastWordHighlightedSentence() {
    }

    /**
     * Only this constructor registers with BasicTextLocationHelper, so only sentences built from a
     * TextSentenceItem get its callbacks.
     */
    public LastWordHighlightedSentence(TextSentenceItem sentenceItem, int frameHeightPX, int frameWidthPX, int startx, int starty) {
        super(sentenceItem, frameHeightPX, frameWidthPX, startx, starty);

        implamentingClassName = this.getClass().getSimpleName();

        BasicTextLocationHelper.getInstance().addListener(this);
        // The cast to EmphaziedWord in both word builders relies on this name.
        displayWordImplementingClassName = "EmphaziedWord";

        startPaintStyle();


    }

    public LastWordHighlightedSentence(String text, int frameHeightPX, int frameWidthPX, int startx, int starty, long startTS, long endTS) {
        super(text, frameHeightPX, frameWidthPX, startx, starty, startTS, endTS);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "EmphaziedWord";
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
    }


    public LastWordHighlightedSentence(DisplaySentence copyDisplaySentence) {
        super(copyDisplaySentence);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "EmphaziedWord";
    }


    /**
     * Uses each word item's stored start and duration: the word appears at its start, is
     * emphasized until start plus duration, and stays until the sentence endTime. An empty word
     * list leaves dw null, so the bounds call throws and the catch calls cleanExtraWords(0).
     */
    public void DisplayWordsFromTextWords() {


        try {
            EmphaziedWord dw = null;
            if (wordItems.size() > 0) {
                // the last word
                WordItem lastWordItem = wordItems.get(wordItems.size() - 1);
                for (int i = 0; i < wordItems.size(); i++) {

                    dw = (EmphaziedWord) getDisplayWord(i, wordItems.get(i), this.getStylePack());


                    dw.emphasizeMode = EmphaziedWord.EmphasizeMode.LastWord;

                    dw.startTS = wordItems.get(i).getStartTime();
                    dw.startTypeTs = wordItems.get(i).getStartTime();

                    dw.endTS = endTime;
                    dw.endTypeTs = wordItems.get(i).getStartTime() + wordItems.get(i).getDuration();

                    dw.x = wordItems.get(i).x;
                    dw.y = wordItems.get(i).y;
                }

                fixDisplayWordsTiming();
            }


            cleanExtraWords(wordItems.size());


            // The height of "aa" measured with the last word's paint gives the line height used
            // for box sizes.
            Rect boundstext = new Rect();
            dw.textPaint.getTextBounds("aa", 0, 2, boundstext);
            measuredLineHeight = boundstext.height();
        } catch (Exception e) {

            cleanExtraWords(0);

        }
    }


    public void drawSentenceFrameAtTSNOTINUSE(Canvas canvas, long currentTimeMS) {


        // Magenta is the fallback when backgroundColor is zero; the paint is made once and kept.
        if (backgroundColor != 0) {
            if (backgroundPaintStyle == null) {
                backgroundPaintStyle = new Paint();
                backgroundPaintStyle.setColor(backgroundColor);
                backgroundPaintStyle.setAlpha(backgroungAlpha);
            }
        } else {
            if (backgroundPaintStyle == null) {
                backgroundPaintStyle = new Paint();
                backgroundPaintStyle.setColor(Color.MAGENTA);
                backgroundPaintStyle.setAlpha(backgroungAlpha);
            }
        }

        for (int w = 0; w < sentenceWords.size(); w++) {
            // BG mode first
            drawWordBGFrameAtTS(canvas, currentTimeMS,sentenceWords.get(w));
            // then words
            sentenceWords.get(w).drawframeAtTS(canvas, currentTimeMS);

        }

        drawDebugts(canvas, currentTimeMS);
    }

    public void drawWordBGFrameAtTS(Canvas canvas, long currentTimeMS,DisplayWord word) {



        float diffR = 0.1f;

        if (VideoProjectManager.getInstance().getProject().isRtlLanguage) {
            diffR = 0.2f;
        }
        // Example: a line height of 30 gives a radius and padding of 3, or 6 in right-to-left
        // projects.
        float rpic = measuredLineHeight * diffR;
        if (currentTimeMS > ((EmphaziedWord) word).startTypeTs && currentTimeMS < word.endTypeTs) {

            canvas.drawRoundRect(word.x - rpic, word.y + rpic, word.x + word.measureWord().width() + rpic, word.y - measuredLineHeight - rpic, rpic, rpic, backgroundPaintStyle);
        }
    }


    @Override
    public void splitSentnceTextIntoWords() {

        try {
            EmphaziedWord dw = null;
            long startTS = 0;

            // Example: a span of 3,000,000 with 3 words gives 1,500,000 to animate and a 500,000
            // slot. Word 1 appears and is emphasized from startTime+500,000 to
            // startTime+1,000,000, then stays in the fill color until endTime.
            double animationDurationMicroSeconds = (endTime - startTime) * animationDurationPercent;

            // duration of each word's slot
            startTS = (long) (animationDurationMicroSeconds / wordItems.size());


            for (int i = 0; i < wordItems.size(); i++) {

                dw = (EmphaziedWord) getDisplayWord(i, wordItems.get(i), this.getStylePack());
                dw.emphasizeMode = EmphaziedWord.EmphasizeMode.LastWord;

                // The even split is written back into the word items scaled down by 1,000,000.
                wordItems.get(i).starttime = (startTime + (startTS * i)) / 1000000.0;
                wordItems.get(i).duration = startTS / 1000000.0;

                // Here startTS is an offset from startTime, like startTypeTs on the next line.
                dw.startTS = startTime + (i * startTS);
                dw.startTypeTs = (startTime + (i * startTS));

                dw.endTS = endTime;
                dw.endTypeTs = startTime + ((i + 1) * startTS);

                dw.measureWord().width();
                dw.x = wordItems.get(i).x;
                dw.y = wordItems.get(i).y;
            }
            fixDisplayWordsTiming();
            cleanExtraWords(wordItems.size());

            // The sentence item is created when absent and made to share this wordItems list.
            if (this.textSentenceItem == null) {
                this.textSentenceItem = new TextSentenceItem();
            }
            this.textSentenceItem.wordItems = wordItems;

            Rect boundstext = new Rect();
            dw.textPaint.getTextBounds("aa", 0, 2, boundstext);
            measuredLineHeight = boundstext.height();
        } catch (Exception e) {
            cleanExtraWords(0);

        }
    }


    @Override
    public void validate() {
        if (this.newSentenceMode) {
            return;
        }
        validatedlocation();
        calculateMaxLines();
        this.calculateLines();
        // update display words
        if ((this.textSentenceItem != null) && !timeTextUpdated) {
            DisplayWordsFromTextWords();
        } else this.splitSentnceTextIntoWords();

        timeTextUpdated = false;

        Log.d("WordAfterWordSentence", "Sentece startts: " + startTime + " endts:" + endTime + " x:" + x + " y:" + y + "lines :" + lines + " text:" + getSentenceText());
    }

}
