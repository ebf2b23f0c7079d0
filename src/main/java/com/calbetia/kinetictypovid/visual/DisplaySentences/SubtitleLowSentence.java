/*
 * Renders a sentence as a subtitle. The box comes from BasicTextLocationHelper's Subtitle
 * rectangle, and the text size from the box height or a fixed ratio, shrunk until the lines fit
 * maxLineNumber. Every word is visible for the whole sentence window, drawn over translucent black
 * background rectangles. validate first places the box, then computes lines, then assigns word
 * times either from the TextSentenceItem's last word or from the sentence bounds. The field startY
 * carries the first line's y from one frame to the next, and the background drawing uses it to
 * find where the first line ends.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calbetia.kinetictypovid.model.ProjectManager;
import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.DisplayModel;

import java.util.ArrayList;

public class SubtitleLowSentence extends DisplaySentence  {
    double animationDurationPercent =0.5;
    /**
     * Holds the y of the first word. It is read before being reassigned in drawSentenceFrameAtTS,
     * so each frame uses the previous frame's value (0 before the first frame).
     */
    private float startY;
    /**
     * Background paint: black at alpha 50 of 255, with anti-aliasing off.
     */
    private Paint subBg;

    /**
     * The paint is created here too, because drawSentenceFrameAtTS draws with it unconditionally
     * whenever there are words.
     */
    public SubtitleLowSentence() {
        startPaintBg();
    }
    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size() > 0) {
                WordItem firstItem = wordItems.get(wordItems.size()-1);
                endTime =firstItem.getStartTime()+firstItem.getDuration();
            }
            for (int i = 0; i < wordItems.size(); i++) {
                DisplayWord displayWord =  getDisplayWord(i, wordItems.get(i),getStylePack());


                // All words share the sentence window, so the subtitle appears whole rather than
                // word by word.
                displayWord.startTS = startTime;
                displayWord.endTS = endTime;

                displayWord.x = wordItems.get(i).x;
                displayWord.y = wordItems.get(i).y;


            }


            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }
    @Override
    public void calculateLines() {
        try {
            if(!fixFonts) {
                // The size comes from the box height; for example, a box 100 high gives a text
                // size of 40.
                textSize = maxHeight/2.5f;
            }
            else textSize = fixTextSizeHeightRelation* BasicTextLocationHelper.getInstance().height;
            this.setTextSize(textSize);
            linesList = new ArrayList<String>();
            if(textSentenceItem!=null) {
                wordItems = textSentenceItem.getWordItemsList();
            }
            else {
                int wi= 0;
                // Without a TextSentenceItem, word items are rebuilt from the text split on single
                // spaces. The count is then passed to cleanExtraWordItems.
                String[] mWords = getSentenceText().split(" ");
                for (String word : mWords) {
                    getWordItem(wi, word);
                    wi++;
                }
                cleanExtraWordItems(wi);
            }

            splitLineType = SplitLineType.CENTER_TOP_FIRST;

            // Negative box sizes are clamped to 10 before the line split is computed.
            if(maxWidth <0) maxWidth =10;
            if(maxHeight <0 ) maxHeight =10;
            calculateWordItemLines();


            // shrink the text until it fits the allowed number of lines
            while (lines > maxLineNumber) {
               // The size drops by one unit per pass, and the lines are recomputed each time.
               textSize--;
               this.setTextSize(textSize);

               calculateWordItemLines();
            }

        } catch (Exception ex) {
            // On failure the sentence falls back to a single empty line.
            linesList = new ArrayList<String>(2);
            linesList.add("");
            lines=1;
        }
    }
    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long ts) {

        if(sentenceWords.size()>0)
        {
            // In left-to-right text a rectangle runs from the first word's x to the right edge of
            // the last word on that line. The right-to-left branch mirrors this, starting at the
            // first word's right edge.
            boolean isRtl = ProjectManager.getInstance().getSettings().isRtlLanguage;
            if(!isRtl) {
                float startx= sentenceWords.get(0).x;
                int i=0;
                // Advances over the following words whose y equals startY to find the last word of
                // the first line.
                while(i+1<sentenceWords.size() && sentenceWords.get(i+1).y==startY) {
                    i++;
                }
               float endx = sentenceWords.get(i).x+sentenceWords.get(i).measureWord().width();
                startY =sentenceWords.get(0).y;
                // Each rectangle is padded 5 px on both sides, and reaches from
                // measuredLineHeight+3 above the baseline to 3 below it.
                canvas.drawRect(startx-5,startY-measuredLineHeight-3,endx+5,startY+3, subBg);
                if(i+1<sentenceWords.size()) {
                    startx= sentenceWords.get(i+1).x;
                    float lineY=sentenceWords.get(i+1).y;
                    // Jumps to the last word, so one second rectangle covers every remaining word,
                    // using the first remaining word's x and y.
                    while(i+1<sentenceWords.size() ) {
                        i++;
                    }
                    endx = sentenceWords.get(i).x+sentenceWords.get(i).measureWord().width();
                    canvas.drawRect(startx-5,lineY-measuredLineHeight-3,endx+5,lineY+3, subBg);
                }


            }
            else {
                float startx= sentenceWords.get(0).x+sentenceWords.get(0).measureWord().width();
                int i=0;
                while(i+1<sentenceWords.size() && sentenceWords.get(i+1).y==startY) {
                    i++;
                }
                float endx = sentenceWords.get(i).x;
                startY=sentenceWords.get(0).y;
                canvas.drawRect(startx+5,startY-measuredLineHeight-3,endx-5,startY+3, subBg);
                if(i+1<sentenceWords.size()) {
                     startx= sentenceWords.get(i+1).x+sentenceWords.get(i+1).measureWord().width();
                     float lineY=sentenceWords.get(i+1).y;
                    while(i+1<sentenceWords.size() ) {
                        i++;
                    }
                    endx = sentenceWords.get(i).x;
                    canvas.drawRect(startx+5,lineY-measuredLineHeight-3,endx-5,lineY+3, subBg);
                }
            }
            for (int i = 0; i < sentenceWords.size(); i++) {
                // The fill color is reapplied from each word's style before drawing it.
                sentenceWords.get(i).textPaint.setColor(sentenceWords.get(i).stylePack.getFillColorInt());
                sentenceWords.get(i).drawframeAtTS(canvas, ts);
            }

        }
       drawDebugts(canvas, ts);

    }
    @Override
    public void splitSentnceTextIntoWords() {
        try {
            // Clearing textSentenceItem makes later validate calls keep using the sentence bounds
            // for timing.
            textSentenceItem=null;
            for (int i = 0; i < wordItems.size()  ; i++) {
                DisplayWord displayWord = (DisplayWord) getDisplayWord(i, wordItems.get(i),getStylePack());


                displayWord.startTS = startTime;
                displayWord.endTS = endTime;

                displayWord.measureWord().width();

                displayWord.x = wordItems.get(i).x;

                displayWord.y = wordItems.get(i).y;



            }
            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }
    @Override
    public void validate() {
        if(newSentenceMode) return;
        validatedlocation();
        calculateLines();
        if(textSentenceItem!=null && !timeTextUpdated)
            DisplayWordsFromTextWords();
        else
            splitSentnceTextIntoWords();
        timeTextUpdated= false;
    }
    @Override
    public void validatedlocation() {
        // The Subtitle rectangle is always requested here, regardless of textLocationType.
        Rect rect = BasicTextLocationHelper.getInstance().getLocation(TextLocationType.Subtitle,this);
        x = rect.left ;
        y = rect.top;
        maxWidth = rect.width();
        maxHeight = rect.height();

    }

    public SubtitleLowSentence(TextSentenceItem textSentenceItem, int x, int y, int width,int height) {
        super(textSentenceItem,x,y,width,height);
        implamentingClassName= SubtitleLowSentence.class.getSimpleName();
        textLocationType = TextLocationType.LowerMiddle;
        startPaintStyle();
        startPaintBg();
    }
    public SubtitleLowSentence(String sentence, int x, int y, int width, int height, long startTime, long endTime) {
        super(sentence,x,y,width,height,startTime,endTime);
        implamentingClassName= SubtitleLowSentence.class.getSimpleName();
        textSentenceItem=null;
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
        startPaintBg();

    }
    public SubtitleLowSentence(DisplaySentence sentence) {
        super(sentence);
        implamentingClassName= SubtitleLowSentence.class.getSimpleName();
        // After the copy, the shared DisplayModel is asked to refresh its view.
        DisplayModel.getInstance().refreshView();
        startPaintBg();
    }
    public void startPaintBg() {
        subBg = new Paint();
        subBg.setAntiAlias(false);
        subBg.setColor(Color.BLACK);
        subBg.setAlpha(50);
    }


}
