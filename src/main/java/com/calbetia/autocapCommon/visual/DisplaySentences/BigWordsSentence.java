/*
 * Shows a sentence one word at a time, each as its own FadeInOutWord shrunk to fit the sentence
 * box and centred in it. Word times either come from the word items, each word ending where the
 * next begins, or are generated by splitting the whole sentence span into equal slots.
 * calculateLines rebuilds the word list and runs one placement pass; validate then runs a second
 * pass chosen by whether a TextSentenceItem exists and whether timeTextUpdated is set. Generated
 * timings are stored back into a TextSentenceItem so later passes reuse them.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;

import java.util.ArrayList;
import java.util.List;

public class BigWordsSentence extends DisplaySentence {

    /**
     * At 1 the generated slots fill the whole span: 0 to 3,000,000 with 3 words makes word 1
     * visible from 1,000,000 to 2,000,000.
     */
    double animationDurationPercent = 1;

    public BigWordsSentence() {
    }

    public BigWordsSentence(TextSentenceItem textSentenceItem, int x1, int y1, int w, int h) {
        super(textSentenceItem,x1,y1,w,h);
        implamentingClassName= getClass().getSimpleName();
        startPaintStyle();
    }

    public BigWordsSentence(String text, int x1, int y1, int w, int h, long startTime, long endTime) {
        super(text,x1,y1,w,h,startTime,endTime);
        implamentingClassName= getClass().getSimpleName();
        textSentenceItem=null;
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
    }

    public BigWordsSentence(DisplaySentence mainSentence) {
        super(mainSentence);
        implamentingClassName= getClass().getSimpleName();
        // The casts to FadeInOutWord below depend on this type; any other word type throws
        // ClassCastException, which the catch blocks handle by dropping all words.
        displayWordImplementingClassName="FadeInOutWord";
    }

    public void DisplayWordsFromTextWords() {

        try {

        if(wordItems.size()>0) {
            WordItem lastItem = wordItems.get(wordItems.size() - 1);
            for (int indx = 0; indx < wordItems.size(); indx++) {
                FadeInOutWord displayWord = (FadeInOutWord) getDisplayWord(indx, wordItems.get(indx), getStylePack());
                // Each word gets its own Paint copy, so changes through one word's paint do not
                // reach other words sharing the original.
                displayWord.textPaint = new Paint(displayWord.textPaint);
                if (this.borderPaintStyle != null) {
                    displayWord.bordertextPaint = new Paint(borderPaintStyle);
                }
                // Each word ends at the next word's start; the last one ends at the sentence's
                // endTime.
                displayWord.endTS= (indx+1< wordItems.size())? wordItems.get(indx+1).getStartTime():endTime;

                // shrink the word until it fits the available box
                float textSize = START_TEXT_SIZE;
                Rect rect = displayWord.measureWord();

                // Size starts from START_TEXT_SIZE and drops 10% per pass (START_TEXT_SIZE times
                // .9, .81, ...), width first, then height.
                while (rect.width() > maxWidth) {
                    textSize = textSize * .9f;
                    displayWord.setTextSize(textSize);
                    rect = displayWord.measureWord();
                }
                while (rect.height() > maxHeight) {
                    textSize = textSize * .9f;
                    displayWord.setTextSize(textSize);
                    rect = displayWord.measureWord();
                }
                rect = displayWord.measureWord();
                // Centred horizontally in maxWidth; the baseline sits half the text height below
                // the box's vertical middle, e.g. maxHeight 400 and height 100 put it at y + 250.
                displayWord.x = x + (maxWidth - rect.width()) / 2;
                displayWord.y = y+Math.max(maxHeight / 2 + rect.height() / 2, 0);

            }
            cleanExtraWords(wordItems.size());
        }
        } catch (Exception e) {
            cleanExtraWords(0);
        }
    }

    @Override
    public void calculateLines() {
        textSize = fixFonts ? textSize : START_TEXT_SIZE;
        linesList = new ArrayList<>();
        if(textSentenceItem != null) {
            wordItems = textSentenceItem.getWordItemsList();

            DisplayWordsFromTextWords();
        } else {
            List<WordItem> wordItemList = new ArrayList<>();
            String[] itemsStrings = getSentenceText().split(" ");
            for (int index = 0; index < itemsStrings.length;index++) {
                WordItem wordItem = new WordItem(itemsStrings[index], null, null);
                wordItemList.add(wordItem);
                if (wordItems.size() > index) {
                    if (wordItem.text.equals(wordItems.get(index).text)) {
                        wordItem.empazised = wordItems.get(index).empazised;
                    }
                }
            }
            wordItems = wordItemList;

            splitSentnceTextIntoWords();
        }


        lines = 2;
    }

    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long ts) {
        // The background paint is built once, on the first draw with a nonzero colour.
        if (backgroundColor != 0 && backgroundPaintStyle == null) {
            backgroundPaintStyle = new Paint();
            backgroundPaintStyle.setColor(backgroundColor);
            backgroundPaintStyle.setAlpha(backgroungAlpha);

        }
        for (int i = 0; i < sentenceWords.size(); i++) {


            if (backgroundColor != 0)
                drawWordBGFrameAtTS(canvas, ts, sentenceWords.get(i));
            sentenceWords.get(i).drawframeAtTS(canvas, ts);

        }
        drawDebugts(canvas,ts);
    }

    /**
     * The box is 105% of the word's height, as an int, and padded by 7% of that: height 100 gives
     * 105 and 7.35. For right-to-left projects the edges are swapped and the horizontal padding
     * negated; vertical padding always uses its absolute value. Like the word, the box shows only
     * strictly between startTS and endTS.
     */
    public void drawWordBGFrameAtTS(Canvas canvas ,long ts, DisplayWord displayWord) {
        measuredLineHeight = (int) (displayWord.measureWord().height() * 1.05);
        float padding = VideoProjectManager.getInstance().getProject().isRtlLanguage ? measuredLineHeight * (-.07f) : (float)measuredLineHeight* .07f;
        if (ts > displayWord.startTS && ts < displayWord.endTS) {
            float left = VideoProjectManager.getInstance().getProject().isRtlLanguage ? displayWord.x + displayWord.measureWord().width() : displayWord.x ;
            float right = VideoProjectManager.getInstance().getProject().isRtlLanguage ? (float)displayWord.x : displayWord.x + displayWord.measureWord().width() ;
            float bottom =displayWord.y;
            float top= displayWord.y - measuredLineHeight;

            canvas.drawRect(
                    left - padding,
                    top - Math.abs(padding),
                    right + padding,
                    bottom + Math.abs(padding),
                    backgroundPaintStyle);
        }
    }

    @Override
    public void splitSentnceTextIntoWords() {
        try {
        // Slots are equal: word n runs from startTime + n·aTime to the next slot start, and the
        // last word runs to endTime.
        long aTime = (long) ((endTime - startTime) * animationDurationPercent / wordItems.size());
            for (int indx = 0; indx < wordItems.size(); indx++) {
                FadeInOutWord displayWord = (FadeInOutWord) getDisplayWord(indx, wordItems.get(indx), getStylePack());
                displayWord.textPaint = new Paint(displayWord.textPaint);
                if (displayWord.bordertextPaint != null) {
                    displayWord.bordertextPaint = new Paint(borderPaintStyle);
                }

                displayWord.startTS = startTime + indx * aTime;
                displayWord.endTS=(indx+1< wordItems.size())? startTime + (indx + 1) * aTime:endTime;

                // The model times are divided by 1E06 before storing.
                wordItems.get(indx).starttime = (startTime + indx * aTime) / 1E06;
                wordItems.get(indx).duration = aTime/1E06;

                Rect rect = displayWord.measureWord();
                float textSize = START_TEXT_SIZE;

                while (rect.width() > maxWidth) {
                    textSize = textSize * .9f;
                    displayWord.setTextSize(textSize);
                    rect = displayWord.measureWord();
                }
                while (rect.height() > maxHeight) {
                    textSize = textSize * .9f;
                    displayWord.setTextSize(textSize);
                    rect = displayWord.measureWord();
                }
                rect = displayWord.measureWord();
                displayWord.x = x + (maxWidth - rect.width()) / 2;
                displayWord.y = y+ Math.max(maxHeight / 2 + rect.height() / 2, 0);
            }
            cleanExtraWords(wordItems.size());

            // The generated words are stored in a TextSentenceItem, so later validate calls take
            // DisplayWordsFromTextWords and reuse these times unless timeTextUpdated is set.
            if (textSentenceItem == null)
                textSentenceItem = new TextSentenceItem();;
            textSentenceItem.wordItems=wordItems;
        } catch (Exception e) {
            cleanExtraWords(0);
        }
    }

    @Override
    public void validate() {
        if(newSentenceMode)
            return;
        validatedlocation();
        calculateMaxLines();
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
