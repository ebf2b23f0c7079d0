/*
 * Lays out a caption sentence as EmphaziedWord objects in BG mode: every word is drawn for the
 * whole sentence, and a rounded box sits behind each word during its own timing window. validate
 * picks one of two builders. DisplayWordsFromTextWords reuses the timings already stored in the
 * word items. splitSentnceTextIntoWords spreads the words evenly over the first half of the
 * sentence and writes those timings back. Both set measuredLineHeight, which sizes the box in
 * drawWordBGFrameAtTS, and drawSentenceFrameAtTS paints each word's box before its text.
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

public class EmphaziedSentence extends DisplaySentence implements ILocationHelperListner {

    /**
     * Share of the sentence span used by the even split; 0.5 fits every word slot into the first
     * half.
     */
    double animationDurationPercent = 0.5;

    public EmphaziedSentence() {
    }

    /**
     * Only this constructor registers with the shared BasicTextLocationHelper, so only sentences
     * built from a TextSentenceItem get its callbacks such as validate.
     */
    public EmphaziedSentence(TextSentenceItem sentenceItem, int frameHeightPX, int frameWidthPX, int startx, int starty) {
        super(sentenceItem, frameHeightPX, frameWidthPX, startx, starty);

        implamentingClassName = this.getClass().getSimpleName();

        BasicTextLocationHelper.getInstance().addListener(this);
        // Both word builders cast getDisplayWord results to EmphaziedWord, so this name has to
        // keep naming that class.
        displayWordImplementingClassName = "EmphaziedWord";

        startPaintStyle();


    }

    public EmphaziedSentence(String text, int frameHeightPX, int frameWidthPX, int startx, int starty, long startTS, long endTS) {
        super(text, frameHeightPX, frameWidthPX, startx, starty, startTS, endTS);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "EmphaziedWord";
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
    }


    public EmphaziedSentence(DisplaySentence copyDisplaySentence) {
        super(copyDisplaySentence);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "EmphaziedWord";
    }


    /**
     * Sets each word's startTS to the sentence start and endTS to the sentence end, and its box
     * window to the word item's start plus duration. With no word items dw stays null, so the
     * bounds call throws and the catch path calls cleanExtraWords(0).
     */
    public void DisplayWordsFromTextWords() {


        try {
            EmphaziedWord dw = null;
            if (wordItems.size() > 0) {
                // the last word
                WordItem lastWordItem = wordItems.get(wordItems.size() - 1);
                for (int i = 0; i < wordItems.size(); i++) {

                    dw = (EmphaziedWord) getDisplayWord(i, wordItems.get(i), this.getStylePack());


                    dw.emphasizeMode = EmphaziedWord.EmphasizeMode.BG;

                    dw.startTS = startTime;
                    dw.startTypeTs = wordItems.get(i).getStartTime();

                    dw.endTS = endTime;
                    dw.endTypeTs = wordItems.get(i).getStartTime() + wordItems.get(i).getDuration();

                    dw.x = wordItems.get(i).x;
                    dw.y = wordItems.get(i).y;
                }

                fixDisplayWordsTiming();
            }


            cleanExtraWords(wordItems.size());


            // The line height is the pixel height of the bounds of "aa" in the last word's paint;
            // drawWordBGFrameAtTS uses it as the box height.
            Rect boundstext = new Rect();
            dw.textPaint.getTextBounds("aa", 0, 2, boundstext);
            measuredLineHeight = boundstext.height();
        } catch (Exception e) {

            cleanExtraWords(0);

        }
    }


    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long currentTimeMS) {


        // The background paint is built once and then reused as is; a zero backgroundColor falls
        // back to magenta.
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

        // Each word's box is drawn just before that word's text, so the text lands on top of its
        // own box.
        for (int w = 0; w < sentenceWords.size(); w++) {
            // BG mode first
            drawWordBGFrameAtTS(canvas, currentTimeMS,sentenceWords.get(w));
            // then words
            sentenceWords.get(w).drawframeAtTS(canvas, currentTimeMS);

        }

        drawDebugts(canvas, currentTimeMS);
    }

    /**
     * Padding and corner radius are a share of measuredLineHeight: 0.1, or 0.2 for right-to-left
     * projects. With a line height of 40, rpic is 4 (8 for RTL). The box spans x-4 to x+width+4
     * across, and from 4 below the baseline y to 44 above it. It shows only strictly between
     * startTypeTs and endTypeTs.
     */
    public void drawWordBGFrameAtTS(Canvas canvas, long currentTimeMS,DisplayWord word) {



        float diffR = 0.1f;

        if (VideoProjectManager.getInstance().getProject().isRtlLanguage) {
            diffR = 0.2f;
        }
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

            // Example: a span of 4,000,000 with 4 words gives 2,000,000 to animate and a 500,000
            // slot per word, so word 2 has its box from startTime+1,000,000 to
            // startTime+1,500,000.
            double animationDurationMicroSeconds = (endTime - startTime) * animationDurationPercent;

            // duration of each word's slot
            startTS = (long) (animationDurationMicroSeconds / wordItems.size());


            for (int i = 0; i < wordItems.size(); i++) {
                dw = (EmphaziedWord) getDisplayWord(i, wordItems.get(i), this.getStylePack());

                dw.emphasizeMode = EmphaziedWord.EmphasizeMode.BG;

                // The slot timings are written back into the word items divided by 1,000,000, so
                // the items hold the even split in that scaled form.
                wordItems.get(i).starttime = (startTime + (startTS * i)) / 1000000.0;
                wordItems.get(i).duration = startTS / 1000000.0;

                dw.startTS = startTime;
                dw.startTypeTs = startTime + (i * startTS);

                dw.endTS = endTime;
                dw.endTypeTs = startTime + ((i + 1) * startTS);

                dw.measureWord().width();
                dw.x = wordItems.get(i).x;
                dw.y = wordItems.get(i).y;
            }
            fixDisplayWordsTiming();
            cleanExtraWords(wordItems.size());

            // The sentence item is created when absent and then shares this wordItems list.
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
