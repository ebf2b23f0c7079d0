/*
 * Draws one word only while the timestamp lies strictly between startTS and endTS. An optional
 * shadow is drawn first with the border paint, offset by a tenth of the text size, and then the
 * word is drawn with the text paint; both positions are scaled and cut to int.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public class BasicSubtitlesWord extends DisplayWord {
    double fadeInPercent = 0.1;
    double fateOutPercent = 0.05;

    public BasicSubtitlesWord() {
    }

    @Override
    public void drawframeAtTS(Canvas canvas, long ts) {
        // Both bounds are exclusive, so nothing is drawn at exactly startTS or endTS.
        if ((ts > startTS) && ts < endTS) {

            if(bordertextPaint!=null)
            {
                float shadowPersent = 0.1f;
                // Text size 40 gives a shadow offset of 4 before scaling.
                shadDistance = textPaint.getTextSize() * shadowPersent;
                // The shadow is drawn before the main text so the text covers it.
                canvas.drawText(text, (int) ((x + shadDistance)*scaleX), (int) ((y + shadDistance)*scaleY), bordertextPaint);
            }
            canvas.drawText(text, (int) (x * scaleX), (int) (y * scaleY), textPaint);
        }


    }

    public BasicSubtitlesWord(WordItem wi, StylePack style) {
        super(wi,style);
        implamentingClassName = BasicSubtitlesWord.class.getSimpleName();
    }

    public BasicSubtitlesWord(String text, StylePack style) {
        super(text,style);
        implamentingClassName = BasicSubtitlesWord.class.getSimpleName();
    }


}
