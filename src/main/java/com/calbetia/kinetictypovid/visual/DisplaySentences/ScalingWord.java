/*
 * Draws one word that grows while moving from a slide origin (slideFromX, slideFromY) to its
 * resting position (x, y) over the first 30% of its time window. It then holds at full size and
 * fades out over the last 5%. drawframeAtTS sets the text size from the Interpolator factor on
 * every frame and copies that size and the alpha to the border paint. Nothing is drawn at or
 * outside the window bounds startTS and endTS.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.animation.Interpolator;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public class ScalingWord extends DisplayWord {
    public int slideFromX;
    public int slideFromY;
  double fadeInPercent = 0.3;
  double fateOutPercent =0.05;

    @Override
    public void drawframeAtTS(Canvas canvas, long ts) {
        try {
            int tx = x;
            int ty = y;

            // Both phase lengths are fractions of the word's window. For a 2000 ms window, the
            // fade-in is 600 ms and the fade-out is 100 ms. A phase that truncates to 0 is never
            // entered, because the bounds below are strict.
            long fadeInTime = (long) (fadeInPercent * (endTS - startTS));
            long fadeOutTime = (long) (fateOutPercent * (endTS - startTS));

            measureWord();

            // After the grow phase anm stays 1, so the word is drawn at the style's full text
            // size.
            double anm = 1;
            textPaint.setAlpha(255);
            if (ts > startTS && ts < endTS) {
                if (ts < startTS + fadeInTime) {
                    // scale up while moving from the slide origin to the word position
                    anm = Interpolator.interpolate(ts-startTS, 0.01f, 1, fadeInTime);
                    // The word is offset from x by the part of the distance not yet covered. With
                    // x=100, slideFromX=0 and anm=0.5, tx is 100 + (-100 * 0.5) = 50.
                    tx = x + (int) ((slideFromX - x) * (1 - anm));
                    ty = y + (int) ((slideFromY - y) * (1 - anm));
                } else {
                    if (ts > endTS - fadeOutTime) {
                        // Alpha falls linearly to 0 at endTS. With 50 ms of a 100 ms fade-out
                        // left, alpha is 255*50/100 = 127.
                        textPaint.setAlpha((int) (255 * (endTS - ts) / fadeOutTime));


                    }
                }


                textPaint.setTextSize((float) (stylePack.textSize * anm));
                canvas.drawText(text, tx, ty, textPaint);

                if(bordertextPaint!=null) {
                    // The shadow distance follows the current, possibly scaled, text size at 10%
                    // of it.
                    shadDistance=  textPaint.getTextSize() *0.1f;
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    bordertextPaint.setAlpha(textPaint.getAlpha());
                    canvas.drawText(text, tx, ty, bordertextPaint);
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logError(ScalingWord.class.getSimpleName(), ex);
        }
    }
    /**
     * Maps input along half a cosine period. Input 0 gives 0.5+cos(π)/2 = 0, input 0.5 gives 0.5,
     * and input 1 gives 1, so the value changes slowly near both ends.
     */
    public float getDeccelratedInterpolation(float input) {
        double result;
        result = 0.5 + (Math.cos((input + 1) * Math.PI)) / 2.0;
        return (float)(result);
    }

    public  ScalingWord() {

    }
    public  ScalingWord(WordItem wordItem, StylePack stylePack) {
        super(wordItem,stylePack);
        implamentingClassName=ScalingWord.class.getSimpleName();

    }
    public  ScalingWord(String text, StylePack stylePack) {
        super(text,stylePack);
        implamentingClassName= ScalingWord.class.getSimpleName();

    }
}
