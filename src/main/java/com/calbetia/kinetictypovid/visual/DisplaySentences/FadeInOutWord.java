/*
 * Word that fades in after its start time and fades out before its end time, and draws nothing
 * outside that interval.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public class FadeInOutWord extends DisplayWord {
    public FadeInOutWord() {
    }

    public FadeInOutWord(WordItem textWordItem, StylePack stylePack) {
        super(textWordItem, stylePack);
        implamentingClassName = FadeInOutWord.class.getSimpleName();
    }

    public FadeInOutWord(String text, StylePack stylePack) {
        super(text, stylePack);
        implamentingClassName = FadeInOutWord.class.getSimpleName();
    }

    /**r duration of fade in as part of word duration*/
    double fadeInPercent = 0.1;
    /**r duration of fade out as part of word duration*/
    double fateOutPercent = 0.05;

    @Override
    public void drawframeAtTS(Canvas canvas, long Timestamp) {
        // Exceptions are logged here and do not propagate to the caller.
        try {
            // Fade-in covers the first 5000 ms and takes precedence over fade-out, which covers
            // the last 1000 ms. At 2500 ms in, alpha is 127; at 250 ms before the end, it is 63.
            if (Timestamp > startTS && Timestamp < endTS) {
                if (Timestamp < startTS + 5000) {
                    textPaint.setAlpha((int) ((Timestamp - startTS) * 255 / 5000));
                } else if (Timestamp > endTS - 1000) {
                    textPaint.setAlpha((int) ((endTS-Timestamp) * 255 / 1000));
                } else {
                    textPaint.setAlpha((int) (255));
                }
                canvas.drawText(text, (int) (x * scaleX), (int) (y * scaleY), textPaint);
                if (bordertextPaint != null) {
                    // The border copies size, typeface and alpha from the fill each frame so the
                    // outline fades with the text.
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    bordertextPaint.setTypeface(textPaint.getTypeface());
                    bordertextPaint.setAlpha(textPaint.getAlpha());
                    canvas.drawText(text, (int) (x * scaleX), (int) (y * scaleY), bordertextPaint);
                }
            }
        }catch(Exception ex){
            //r log
            AppLogger.getInstance().logException(FadeInOutWord.class.getSimpleName(),ex);
        }

    }
}
