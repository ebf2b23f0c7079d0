/*
 * Draws one caption word with a timed alpha fade. The word is visible only strictly between
 * startTS and endTS, fading in over the first 5000 units and out over the last 1000. Position is
 * scaled by scaleX and scaleY, and an optional border paint is drawn over the fill with matching
 * size and typeface.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class FadeInOutWord extends DisplayWord {

    // General fade in out functions
    double fadeInPercent = 0.1;
    double fateOutPercent = 0.05;


    public FadeInOutWord() {
        super();
    }

    public FadeInOutWord(WordItem wordItem, StylePack stylepack) {
        super(wordItem, stylepack);
        implamentingClassName = this.getClass().getSimpleName();

    }

    public FadeInOutWord(String text, StylePack stylepack) {
        super(text, stylepack);
        implamentingClassName = this.getClass().getSimpleName();
    }


    @Override
    public void drawframeAtTS(Canvas canvas, long currentTimeMS) {
        try {
            if (currentTimeMS > startTS && currentTimeMS < endTS) {
                // The fade-in check runs first, so on spans shorter than 6000 units it wins over
                // the fade-out.
                if (currentTimeMS < startTS + (5 * 1000l)) {
                    // Alpha ramps from 0 to 255 over the 5000 fade-in; a zero value is forced to 1.
                    int currentAlpha = (int) (((currentTimeMS - startTS) / (5 * 1000.0)) * 255);
                    if (currentAlpha == 0) {
                        currentAlpha = 1;
                    }
                    // Example: 2,500 units after startTS gives alpha 127, and the shadow below
                    // gets the same alpha.
                    textPaint.setAlpha(currentAlpha);
                    if (stylePack.shadowColor.length() == 7) {


                        // Alpha goes in front of the RGB digits, as Android's #AARRGGBB expects,
                        // always as two hex digits.
                        String hexColor = "#" + String.format("%02x", currentAlpha) + stylePack.shadowColor.substring(1);

                        // A color string that fails to parse is ignored, leaving the previous
                        // shadow layer in place.
                        try {
                            textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize,
                                Color.parseColor(hexColor));
                        } catch (Exception e) {
                        }

                    }
                } else if (currentTimeMS > endTS - 1000l) {
                    // Alpha ramps down from 255 to 0 over the last 1000 units.
                    textPaint.setAlpha((int)(255*    (((endTS - currentTimeMS)/ 1000.0))));
                } else {
                    textPaint.setAlpha(255);
                }

                // Coordinates are scaled and then truncated to whole pixels.
                canvas.drawText(text, (int) (x * scaleX), (int) (y * scaleY), textPaint);

                if (bordertextPaint != null) {
                    // The border copies size and typeface on every frame so it outlines exactly
                    // the fill text.
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    bordertextPaint.setTypeface(textPaint.getTypeface());
                    canvas.drawText(text, (int) (x * scaleX), (int) (y * scaleY), bordertextPaint);

                }
            }
        } catch (Exception e) {
            // Errors are logged under the class name instead of propagating to the caller.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);

        }
    }


}
