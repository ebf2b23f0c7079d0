/*
 * Lays a sentence out as a subtitle of at most maxLineNumber lines in the region
 * BasicTextLocationHelper gives for subtitles. Before drawing the words, it draws a translucent
 * black box behind the first row and one more box behind all the words after it. validate runs the
 * steps in order: take the location, compute lines and text size, then build display words either
 * from the stored word items or from the split text. Every word shares the sentence's start and
 * end times. Drawing treats left-to-right and RTL projects separately, because in RTL the first
 * word sits at the right.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;

import java.util.ArrayList;

public class SubtitleLowSentence extends DisplaySentence {


     private Paint subBg;
    double  animationDurationPercent =  0.50;
     /**
      * Y of the first word as stored by the previous draw; the row scan reads it before this frame
      * updates it, and it is 0 before the first draw.
      */
     private float startY;


    @Override
    public void validatedlocation() {
        // Copies the subtitle rectangle into position and maximum size, which calculateLines then
        // uses for wrapping.
        Rect location = BasicTextLocationHelper.getInstance().getLocation(DisplaySentence.TextLocationType.Subtitle, this);
        x = location.left;
        y = location.top;
        maxWidth = location.width();
        maxHeight = location.height();

    }

    public SubtitleLowSentence() {
        startPaintBg();
    }

    public SubtitleLowSentence(DisplaySentence SubtitleSentence) {
        super(SubtitleSentence);
        implamentingClassName = this.getClass().getSimpleName();
        DisplayModel.getInstance().resetView();
        startPaintBg();

    }

    public SubtitleLowSentence(TextSentenceItem textSentenceItem, int x, int y, int width, int height) {

        super(textSentenceItem, x, y, width, height);
        implamentingClassName = this.getClass().getSimpleName();
        textLocationType = DisplaySentence.TextLocationType.LowerMiddle;

        startPaintStyle();
        startPaintBg();

    }

    public SubtitleLowSentence(String sentenceText, int x, int y, int width, int height, long startTime, long endTime) {

        super(sentenceText, x, y, width, height, startTime, endTime);
        implamentingClassName = this.getClass().getSimpleName();
        // Clearing the item makes calculateLines build word items by splitting the text on spaces.
        this.textSentenceItem = null;
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
        startPaintBg();

    }

    @Override
    public void splitSentnceTextIntoWords() {
        try {
            // Clearing textSentenceItem makes a later validate take this path again.
            this.textSentenceItem = null;
            int i = 0;
            int counts = wordItems.size();
            for (i = 0; i < wordItems.size(); i++) {
                DisplayWord displayWord = getDisplayWord(i, wordItems.get(i), getStylePack());
                displayWord.startTS = startTime;
                displayWord.endTS = endTime;
                float x = displayWord.measureWord().width();
                displayWord.x = wordItems.get(i).x;
                displayWord.y = wordItems.get(i).y;
            }
            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }

    /**
     * Moves endTime to the last item's start plus duration, then gives every display word the
     * sentence start and that end, for example a last word starting at 3.2 with duration 0.5 gives
     * endTime 3.7 in the units WordItem returns.
     */
    public void DisplayWordsFromTextWords() {
        try {
            long startTime2 = 0;
            if (wordItems.size() > 0) {
                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                startTime2 = lastWord.getStartTime() + lastWord.getDuration();
                endTime = startTime2;
                for (int i = 0; i < wordItems.size(); i++) {
                    DisplayWord displayWord = getDisplayWord(i, wordItems.get(i), getStylePack());
                    displayWord.startTS = startTime;
                    displayWord.endTS = endTime;
                    displayWord.x = wordItems.get(i).x;
                    displayWord.y = wordItems.get(i).y;
                }
            }


            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }




    /**
     * Draws the background boxes first and the words afterwards, so the words sit on top.
     */
    @Override
    public void drawSentenceFrameAtTS(Canvas c, long ts) {


        if (sentenceWords.size() > 0) {

            boolean hebrewMode = VideoProjectManager.getInstance().getProject().isRtlLanguage;
            if (!hebrewMode) {
                float startx = sentenceWords.get(0).x;
                float endx = 0;
                int firstRowIndex = 0;
                // The scan stops at the first word whose y differs from startY; firstRowIndex ends
                // on the last first-row word.
                for (int i = 0 + 1; i < sentenceWords.size(); i++) {
                    if (sentenceWords.get(i).y == startY) {
                        firstRowIndex = i;
                    } else
                        break;
                }
                endx = sentenceWords.get(firstRowIndex).x + sentenceWords.get(firstRowIndex).measureWord().width();


                startY = sentenceWords.get(0).y;
                // Pads 5 px sideways and 3 px vertically around one line height, for example
                // startx 100, endx 400, startY 500 and line height 40 give the rect (95, 457, 405,
                // 503).
                c.drawRect(startx - 3 - 2, startY - measuredLineHeight-3, endx + 3 + 2, startY + 3, subBg);

                firstRowIndex += 1;
                // Every word after the first row goes into one second box, so any further rows
                // share that box.
                if (firstRowIndex < sentenceWords.size()) {
                    float startx2 = sentenceWords.get(firstRowIndex).x;
                    float endx2 = 0;
                    float starty2 = sentenceWords.get(firstRowIndex).y;
                    int lastRowIndex = firstRowIndex;
                    // the second row runs to the last word
                    for (int i = lastRowIndex + 1; i < sentenceWords.size(); i++) {
                        lastRowIndex = i;
                    }
                    endx2 = sentenceWords.get(lastRowIndex).x + sentenceWords.get(lastRowIndex).measureWord().width();

                    c.drawRect(startx2 - 3 - 2, starty2 - measuredLineHeight-3, endx2 + 3 + 2, starty2 + 3, subBg);


                }
            } else {
                // In RTL the first word is rightmost, so the box spans from its right edge to the
                // x of the last first-row word.
                float startx = sentenceWords.get(0).x + sentenceWords.get(0).measureWord().width();
                float enddifx = 0;
                int eIndex = 1;
                for (; eIndex < sentenceWords.size(); eIndex++) {
                    if (sentenceWords.get(eIndex).y == startY) {
                        enddifx = sentenceWords.get(eIndex).x;
                    } else
                        break;

                }
                // eIndex stopped one past the last first-row word.
                enddifx = sentenceWords.get(eIndex-1).x;


                startY = sentenceWords.get(0).y;
                c.drawRect(startx + 3 + 2, startY - measuredLineHeight-3 , enddifx - 3 - 2, startY + 3, subBg);

                if (eIndex < sentenceWords.size()) {
                    float startx2 = sentenceWords.get(eIndex).x + sentenceWords.get(eIndex).measureWord().width();
                    float starty2 = sentenceWords.get(eIndex).y;
                    float enddiff2 = 0;
                    int lastRowIndex = eIndex;
                    // the second row runs to the last word
                    for (int i = lastRowIndex + 1; i < sentenceWords.size(); i++) {
                        lastRowIndex = i;
                    }
                    enddiff2 = sentenceWords.get(lastRowIndex).x;

                    c.drawRect(startx2 + 3 + 2, starty2 - measuredLineHeight-3 , enddiff2 - 3 - 2, starty2 + 3, subBg);


                }
            }

            // Resetting the fill each frame undoes any recolouring a word applied to its paint on
            // an earlier frame.
            for (int i = 0; i < sentenceWords.size(); i++) {
                sentenceWords.get(i).textPaint.setColor(sentenceWords.get(i).stylePack.getFillColorInt());
                sentenceWords.get(i).drawframeAtTS(c, ts);
            }
        }



         drawDebugts(c, ts);

    }


    /**
     * Text size comes from the box height (maxHeight/2.5, for example 100 gives 40) or, with
     * fixFonts, from a fixed fraction of the helper's height; words are then wrapped into lines.
     */
    @Override
    public void calculateLines() {

        try {
            if (!fixFonts)
            {
                textSize = maxHeight / 2.5f;

            } else
            {
                textSize = fixTextSizeHeightRelation * BasicTextLocationHelper.getInstance().height;

            }
            this.setTextSize(textSize);

            this.linesList = new ArrayList();


            if (this.textSentenceItem != null) {
                this.wordItems = this.textSentenceItem.getWordItemsList();
            } else {
                int i = 0;
                // Without a sentence item, makes one word item per space-separated word and then
                // trims the leftover items past that count.
                for (String word : getSentenceText().split(" ")) {
                    WordItem tempWordItems = getWordItem(i, word);
                    ++i;
                }
                cleanExtraWordItems(i);
            }


            //calculate lines
            splitLineType = DisplaySentence.SplitLineType.CENTER_TOP_FIRST;

            // A negative size is raised to 10 so that wrapping still has room.
            if (this.maxWidth < 0)
                this.maxWidth = 10;
            if (this.maxHeight < 0)
                this.maxHeight = 10;

            calculateWordItemLines();



            // shrink the text until it fits in maxLineNumber lines
                while (lines > maxLineNumber) {
                    this.setTextSize(textSize -= 1);

                    calculateWordItemLines();

                }




        } catch (Exception ex) {
            // Any failure leaves a single empty line.
            linesList = new ArrayList<String>(2);

            linesList.add("");
            lines = 1;
        }


    }

    public void startPaintBg() {
        subBg = new Paint();
        subBg.setAntiAlias(false);
        subBg.setColor(Color.BLACK);
        // Black at alpha 50 of 255, about 20% opaque.
        subBg.setAlpha(50);


    }

    @Override
    public void validate() {

        // Layout is skipped entirely while newSentenceMode is set.
        if(newSentenceMode)
            return;
        // Location must come first, because calculateLines reads maxWidth and maxHeight.
        this.validatedlocation();
        calculateLines();
        // Stored word timings are used unless timeTextUpdated marks an edit, in which case words
        // are re-split with the sentence timing.
        if (this.textSentenceItem != null && !this.timeTextUpdated)
            DisplayWordsFromTextWords();
        else
            splitSentnceTextIntoWords();

        this.timeTextUpdated = false;
    }
}
