/*
 * A sentence that shows one word at a time in large type. Each word is shrunk until it fits the
 * sentence area and is then centred in it. calculateLines() rebuilds the word list from the
 * sentence item or from the plain text, and then lays the words out by one of two paths. The timed
 * path chains each word's end to the next word's start. The text path splits the sentence duration
 * into equal slots. validate() re-runs this after the location is fixed and the maximum lines are
 * worked out.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.model.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class BigWordsSentence extends DisplaySentence {
    /**
     * A value of 1 spreads the words over the whole sentence duration on the text path.
     */
    double animationDurationPercent = 1;

    public BigWordsSentence() {
    }

    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size() > 0) {
                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                endTime = lastWord.getStartTime() + lastWord.getDuration();
                for (int i = 0; i < wordItems.size(); i++) {
                    // The cast requires getDisplayWord to return a FadeInOutWord here; anything
                    // else throws, and the catch passes 0 to cleanExtraWords.
                    FadeInOutWord tw = (FadeInOutWord)getDisplayWord(i,wordItems.get(i),getStylePack());
                    // Each word gets its own Paint copy, so the size changes below affect only
                    // this word.
                    tw.textPaint = new Paint(tw.textPaint);
                    if(borderPaintStyle!=null)
                        tw.bordertextPaint = new Paint(borderPaintStyle);
                    // A word ends where the next word starts; the last word ends at the sentence
                    // end taken from the last word item.
                    tw.endTS = i+1  < wordItems.size() ? wordItems.get(i+1).getStartTime() : endTime;

                    // shrink the word until it fits the sentence area
                    Rect textBounds = tw.measureWord();
                    // Sizing restarts from START_TEXT_SIZE and drops by 10% per step until the
                    // word fits first the width and then the height; a word 1.5 times too wide
                    // needs about four steps, since 0.9^4 is about 0.66.
                    float size = START_TEXT_SIZE;
                    while (textBounds.width() > maxWidth) {
                        size *= 0.9f;
                        tw.setTextSize(size);

                        textBounds = tw.measureWord();
                    }
                    while (textBounds.height() > maxHeight) {
                        size *= 0.9f;
                        tw.setTextSize(size);

                        textBounds = tw.measureWord();
                    }
                    textBounds = tw.measureWord();

                    // The word is centred horizontally, and the baseline sits half the text height
                    // below the middle: maxHeight 400 with text height 100 puts y 250 below the
                    // top.
                    tw.x = (int) x + (int) ((maxWidth-textBounds.width())/ 2);
                    tw.y = (int) y + Math.max(maxHeight / 2 +textBounds.height()/2, 0);
                }
                 cleanExtraWords(wordItems.size());
            }
        }catch (Exception ex){
            cleanExtraWords(0);
        }

    }

    @Override
    public void calculateLines() {
        // With fixFonts set the current size is kept; otherwise it is reset to the start size.
        textSize = fixFonts?textSize :START_TEXT_SIZE;
        linesList = new ArrayList<>();
        if(textSentenceItem!=null){

            wordItems = textSentenceItem.getWordItemsList();
            DisplayWordsFromTextWords();
        }else {
            List<WordItem> wordItems = new ArrayList<>();
            String newSentence = getSentenceText();
            // The text is split on single spaces, so two spaces in a row give an empty word.
            String[] words = newSentence.split(" ");
            for (int i = 0; i < words.length; i++) {
                WordItem newWord = new WordItem(words[i], null, null);
                wordItems.add(newWord);
                // Emphasis carries over only when the word at the same index has the same text:
                // going from "big red dog" to "big blue dog" keeps it on "big" and "dog".
                if (this.wordItems.size() > i && newWord.text.equals(this.wordItems.get(i).text))
                    newWord.empazised = this.wordItems.get(i).empazised;
            }
            this.wordItems = wordItems;
            // This path clears textSentenceItem, so once it runs the sentence stays on the text
            // path.
            splitSentnceTextIntoWords();
        }
        lines = 2;
    }


    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long ts) {

        // The background paint is built once, on the first draw with a non-zero colour.
        if (backgroundColor != 0 && backgroundPaintStyle == null) {
            backgroundPaintStyle = new Paint();
            backgroundPaintStyle.setColor(backgroundColor);
            backgroundPaintStyle.setAlpha(backgroungAlpha);
        }
        for (int i = 0; i < sentenceWords.size(); i++) {

            if (backgroundColor != 0) {
                // The background rectangle is drawn before the word so the word appears on top of
                // it.
                drawWordBGFrameAtTS(canvas, ts, sentenceWords.get(i));
            }
            sentenceWords.get(i).drawframeAtTS(canvas, ts);
        }
        drawDebugts(canvas,ts);

    }

    public void drawWordBGFrameAtTS(Canvas canvas, long ts, DisplayWord word) {
        // The line height is 105% of the word's bounds and the padding 7% of that. A word 100 high
        // gives 105 and 7.35, so the box spans from y minus 112.35 to y plus 7.35. Math.abs keeps
        // the vertical padding positive even in right-to-left languages.
        measuredLineHeight = (int) (word.measureWord().height() * 1.05);
        // In right-to-left languages the horizontal padding is negated and the rect is anchored at the word's
        // right end.
        float hPadding = AppSettings.get().getCurrent().isRtlLanguage?-measuredLineHeight * 0.07f: measuredLineHeight * 0.07f;
        if ((ts > word.startTS) && ts < word.endTS) {
            canvas.drawRect(  (AppSettings.get().getCurrent().isRtlLanguage? word.x +word.measureWord().width() :word.x )-hPadding,word.y - measuredLineHeight-Math.abs(hPadding),(AppSettings.get().getCurrent().isRtlLanguage? word.x  : word.x +word.measureWord().width())+hPadding, word.y+Math.abs(hPadding), backgroundPaintStyle);
        }

    }


    @Override
    public void splitSentnceTextIntoWords() {


        try{
            textSentenceItem = null;

            // Equal slots: startTime 0, endTime 1000 and 3 words give 333 each; the last word ends
            // at endTime (1000) instead of 999, which absorbs the rounding.
            long wordDuration = (long) (((endTime - startTime) * animationDurationPercent) / wordItems.size());

            for (int i = 0; i < wordItems.size(); i++) {
                FadeInOutWord tw = (FadeInOutWord)getDisplayWord(i,wordItems.get(i),getStylePack());
                tw.textPaint = new Paint(tw.textPaint);
                // On this path the border paint is copied from the sentence style only when the
                // word already has one.
                if(tw.bordertextPaint!=null)
                    tw.bordertextPaint = new Paint(borderPaintStyle);
                tw.startTS = startTime + i * wordDuration;
                tw.endTS = i+1  < wordItems.size() ? startTime + (i + 1) * wordDuration : endTime;

                // shrink the word until it fits the sentence area
                Rect textBounds = tw.measureWord();
                float size = START_TEXT_SIZE;
                while (textBounds.width() > maxWidth) {
                    size *= 0.9f;
                    tw.setTextSize(size);

                    textBounds = tw.measureWord();
                }
                while (textBounds.height() > maxHeight) {
                    size *= 0.9f;
                    tw.setTextSize(size);

                    textBounds = tw.measureWord();
                }
                textBounds = tw.measureWord();

                tw.x = (int) x + (int) ((maxWidth-textBounds.width())/ 2);
                tw.y = (int) y + Math.max(maxHeight / 2 +textBounds.height()/2, 0);
            }
            cleanExtraWords(wordItems.size());

        } catch (Exception ex){
            cleanExtraWords(0);
        }
    }

    @Override
    public void validate() {
        if(newSentenceMode){
            return;
        }
        validatedlocation();
        calculateMaxLines();
        calculateLines();
        // When timeTextUpdated is set, the text path runs and clears the sentence item, which ends
        // timed layout for this sentence.
        if(textSentenceItem!=null && !timeTextUpdated) {
            DisplayWordsFromTextWords();
        }
        else {
            splitSentnceTextIntoWords();
        }
        timeTextUpdated = false;
    }
    public BigWordsSentence(TextSentenceItem tsi, int x, int y, int width, int height) {
        super(tsi, x, y, width, height);
        implamentingClassName = BigWordsSentence.class.getSimpleName();
        startPaintStyle();

    }

    /**
     * The text constructor lays out the words at once; the copy constructor does no layout.
     */
    public BigWordsSentence(String text, int x, int y, int width, int height, long startTime, long endTime) {
        super(text, x, y, width, height, startTime, endTime);
        implamentingClassName = BigWordsSentence.class.getSimpleName();
        textSentenceItem = null;
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
    }

    public BigWordsSentence(DisplaySentence displayObject) {
        super(displayObject);
        implamentingClassName = BigWordsSentence.class.getSimpleName();
    }
}
