/*
 * Draws one word that slides linearly from (slideFromX, slideFromY) to (x, y) during the first 10%
 * of its time window. It then holds still, and during the last 5% it moves toward (slideOutX,
 * slideOutY) while fading out. The final draw position is multiplied by scaleX and scaleY, but the
 * text size is not scaled. The border paint copies the text's size and alpha. Nothing is drawn at
 * or outside startTS and endTS.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public class SlidingWord extends DisplayWord {
  double fadeInPercent = 0.1;
  double fateOutPercent =0.05;
    public int slideFromX,slideFromY;
    public int slideOutX,slideOutY;
    long fadeInTime = 5000;
    long fadeOutTime = 1000;

    @Override
    public void drawframeAtTS(Canvas canvas, long ts) {

        try {
            // These locals have the same names as the fields, so the fixed 5000 ms and 1000 ms
            // values are not used here. The phases are always fractions of the word's window.
            long fadeInTime = (long) (fadeInPercent * (endTS - startTS));
            long fadeOutTime = (long) (fateOutPercent * (endTS - startTS));


            textPaint.setAlpha(255);
            if (ts > startTS && ts < endTS) {

                int tx = 0;
                int ty = 0;

                if (ts < startTS + fadeInTime) {

                    // The offset from rest shrinks linearly with elapsed time. With x=100,
                    // slideFromX=-500, a 200 ms fade-in and 50 ms elapsed, the remaining fraction
                    // is 0.75, so tx = 100 + (-600 * 0.75) = -350.
                    tx = x + (int) (((double)(slideFromX - x) )* (1-(double)(ts - startTS) / (double)fadeInTime));
                    ty = y + (int) (((double)(slideFromY - y) )* (1-(double)(ts - startTS) / (double) fadeInTime));
                } else {
                    if (ts > endTS - fadeOutTime) {
                        textPaint.setAlpha((int) (255 * (endTS - ts) / fadeOutTime));
                        // Exit progress grows from 0 toward 1 as ts nears endTS. With 25 ms of a
                        // 100 ms fade-out left, the word is 0.75 of the way to slideOutX, and
                        // alpha is 63.
                        tx = x + (int) ((1-((double)endTS-(double)ts)/(double)fadeOutTime) * (slideOutX - x));
                        ty = y + (int) ((1-((double)endTS-(double)ts)/(double)fadeOutTime) * (slideOutY - y));


                    } else {
                        tx = x;
                        ty = y;

                    }
                }

                // Scaling applies to the position only; the paint's text size is left as it is.
                canvas.drawText(text, (int)(tx*scaleX), (int)(ty*scaleY), textPaint);
                if(bordertextPaint!=null) {
                    shadDistance=  textPaint.getTextSize() *0.1f;
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    bordertextPaint.setAlpha(textPaint.getAlpha());
                    canvas.drawText(text,(int)(tx*scaleX), (int)(ty*scaleY), bordertextPaint);
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logError(SlidingWord.class.getSimpleName(), ex);
        }
    }
    public  SlidingWord() {

    }
    public  SlidingWord(WordItem wordItem, StylePack stylePack) {
        super(wordItem,stylePack);
        implamentingClassName=SlidingWord.class.getSimpleName();

    }
    public  SlidingWord(String text, StylePack stylePack) {
        super(text,stylePack);
        implamentingClassName=SlidingWord.class.getSimpleName();

    }
}
