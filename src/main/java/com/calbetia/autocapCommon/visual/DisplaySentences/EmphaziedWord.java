/*
 * Draws one caption word at a given timestamp, in a mode that the owning sentence sets. In
 * LastWord mode the whole word is drawn in the emphasized color inside its typing window, and in
 * the fill color after it until endTS. In BG mode the word is drawn from startTS to endTS and
 * fades out over its last 1000 units. emphasizedPaint is a copy of textPaint recolored with the
 * style's emphasized color, rebuilt by both word constructors and both recycle methods.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class EmphaziedWord extends DisplayWord {

    enum EmphasizeMode {
        BG, LastWord
    }

    public double maxCharIndex;

    // General fade in out functions
    double fadeInPercent = 0.1;
    double fateOutPercent = 0.05;

    // specific word mods
    Paint emphasizedPaint;
    /**
     * Sentences overwrite this after getDisplayWord; BG is only the default.
     */
    public EmphasizeMode emphasizeMode = EmphasizeMode.BG;

    int charIndex = 0;


    public EmphaziedWord() {
        super();
    }


    public EmphaziedWord(WordItem wordItem, StylePack stylepack) {
        super(wordItem, stylepack);
        implamentingClassName = this.getClass().getSimpleName();
        maxCharIndex = wordItem.text.length();
        // The copy is taken after super() so it carries textPaint's size and typeface before
        // taking the emphasized color.
        emphasizedPaint = new Paint(textPaint);
        emphasizedPaint.setColor(stylePack.getEmphasizedColorInt());
    }


    /**
     * The emphasized paint is recopied after super.recycle so it matches whatever textPaint holds
     * after recycling.
     */
    @Override
    public void recycle(WordItem wordItem, StylePack stylepack) {
        super.recycle(wordItem, stylepack);
        maxCharIndex = wordItem.text.length();
        emphasizedPaint = new Paint(textPaint);
        emphasizedPaint.setColor(stylePack.getEmphasizedColorInt());
    }

    public EmphaziedWord(String text, StylePack stylepack) {
        super(text, stylepack);
        implamentingClassName = this.getClass().getSimpleName();
        maxCharIndex = (text.length()>0) ? text.length()-1: text.length();
        emphasizedPaint = new Paint(textPaint);
        emphasizedPaint.setColor(stylePack.getEmphasizedColorInt());
    }

    @Override
    public void recycle(String text, StylePack stylepack) {
        super.recycle(text, stylepack);
        maxCharIndex = text.length();
        emphasizedPaint = new Paint(textPaint);
        emphasizedPaint.setColor(stylePack.getEmphasizedColorInt());
    }


    @Override
    public void drawframeAtTS(Canvas canvas, long currentTimeMS) {


        // A zero endTypeTs means no typing window was set; it becomes startTS plus 50,000.
        if (endTypeTs == 0) {
            endTypeTs = startTS + 50 * 1000l;
        }

        try {
            // All comparisons are strict, so a time exactly equal to endTypeTs already falls to
            // the fill-color branch.
            if ((emphasizeMode == EmphasizeMode.LastWord) && currentTimeMS > startTypeTs && currentTimeMS < endTypeTs) {
                charIndex = text.length();

                canvas.drawText(text, 0, charIndex, x, y, emphasizedPaint);

                if (bordertextPaint != null) {
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    canvas.drawText(text, 0, charIndex, x, y, bordertextPaint);
                }

            } else if ((emphasizeMode == EmphasizeMode.LastWord) && currentTimeMS > startTypeTs &&
                    currentTimeMS < endTS) {
                textPaint.setColor(stylePack.getFillColorInt());
                charIndex = text.length();

                canvas.drawText(text, 0, charIndex, x, y, textPaint);

                if (bordertextPaint != null) {
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    canvas.drawText(text, 0, charIndex, x, y, bordertextPaint);
                }

            } else if (currentTimeMS > startTS && currentTimeMS < endTS) {

                maxCharIndex = text.length();

                charIndex = (int) ((((double) (currentTimeMS - startTS) / (endTypeTs - startTS))) * maxCharIndex);

                charIndex = text.length();

                // In the last 1000 units alpha falls in proportion to the time left, never below 1.
                if (currentTimeMS > endTS - 1000) {

                    // Example: 500 units before endTS gives (500/1000)*255 = 127.
                    int currentAlpha = (int) (((endTS - currentTimeMS) / 1000.0) * 255);
                    if (currentAlpha == 0) {
                        currentAlpha = 1;
                    }
                    textPaint.setAlpha(currentAlpha);
                    // A seven-character shadow color keeps its RGB and takes the current alpha.
                    if (stylePack.shadowColor.length() == 7) {
                        // The parsed color's top byte is replaced with currentAlpha, so at alpha
                        // 127 the shadow keeps its RGB at about half opacity.
                        textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize,
                                (Color.parseColor(stylePack.shadowColor) & 0x00FFFFFF) | (currentAlpha << 24));
                    }
                } else {
                    textPaint.setAlpha(255);
                }
                canvas.drawText(text, 0, charIndex, x, y, textPaint);

                if (bordertextPaint != null) {
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    canvas.drawText(text, 0, charIndex, x, y, bordertextPaint);
                }
            }

        } catch (Exception e) {
            // Any drawing error is logged under the class name, and the rest of this word's frame
            // is skipped.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);

        }
    }


}
