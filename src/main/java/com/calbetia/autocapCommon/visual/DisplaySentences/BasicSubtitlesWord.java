/*
 * A word that draws its text only while the frame time lies strictly inside its start and end,
 * scaled by scaleX and scaleY, with an optional offset copy in the border paint underneath acting
 * as a drop shadow.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class BasicSubtitlesWord extends DisplayWord {
    double fadeInPercent = .10;
    double fateOutPercent = .05;


    public BasicSubtitlesWord(WordItem wordItem, StylePack stylePack) {
        super(wordItem, stylePack);
        implamentingClassName= getClass().getSimpleName();
    }

    public BasicSubtitlesWord(String text, StylePack stylePack) {
        super(text, stylePack);
        implamentingClassName= getClass().getSimpleName();
    }

    public BasicSubtitlesWord() {

    }

    @Override
    public void drawframeAtTS(Canvas canvas, long ts) {
        // Both bounds are exclusive: a word with startTS 100 and endTS 200 is not drawn at ts 100
        // or ts 200.
        if (ts > startTS && ts < endTS ) {
            if(bordertextPaint!=null) {
                // The shadow offset is 10% of the text size, before scaling: size 40 shifts the
                // copy 4 units right and down. It is drawn first so the main text covers it.
                shadDistance = textPaint.getTextSize() * .1f;
                canvas.drawText(text, (int) ((x + shadDistance) * scaleX), (int) ((y + shadDistance) * scaleY), bordertextPaint);

            }
            canvas.drawText(text, (int) (x * scaleX), (int) (y * scaleY), textPaint);
        }



    }

}
