/*
 * Draws a word one character at a time. Each frame, it works out how many leading characters to
 * show from how far the current time lies between startTS and endTypeTs. It draws that prefix with
 * the text paint, and with the border paint if one is set. The word fades out just before endTS,
 * and nothing is drawn outside the open interval between startTS and endTS.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public class TypeWriterDisplayWord extends  DisplayWord {

    double fadeInPercent =0.1;
    double fateOutPercent =0.05;
    /**
     * Number of leading characters drawn in the latest frame, recomputed on every draw call.
     */
    int charIndex = 0;
    /**
     * Full character count of the text; charIndex is capped at it.
     */
    public double maxCharIndex;

    public TypeWriterDisplayWord(){}


    @Override
    public void drawframeAtTS(Canvas canvas, long curTime) {


        // With no typing end set, typing finishes 50000 units after startTS.
        if (endTypeTs == 0)
            this.endTypeTs = startTS + (long) (0.05 * 1000000);
        else
            endTypeTs = endTypeTs;

        try{
            if (curTime > startTS && curTime< endTS) {
                // Elapsed fraction of the typing interval times the length, truncated and capped;
                // e.g. length 5, start 0, typing end 50000 and time 20000 give 0.4 × 5 = 2
                // characters, and any time past the typing end gives 5.
                charIndex = Math.min((int)(((double)(curTime-startTS)/(endTypeTs-startTS))*(double)maxCharIndex),(int)maxCharIndex);

                // fade out
                if (curTime>(endTS-1000)) {
                    // Alpha falls linearly from 255 to 0 over the last 1000 units
                    // before endTS.
                    textPaint.setAlpha((int)(((endTS-curTime)/1000.0)*255));
                }
                else {
                    // The paint is reused between frames, so full opacity must be restored after a
                    // fade.
                    textPaint.setAlpha(255);
                }

                if (AppSettings.getInstance().getLanguage().isRtlLanguage) {
                    float fwidth = measureWord().width();
                    float width =  textPaint.measureText(text,0, charIndex);
                    // Shifts the typed prefix right by the untyped width so its right edge lines
                    // up with the full word's.
                    float xdiff = fwidth - width;
                    canvas.drawText(text, 0, charIndex, x + xdiff, y, textPaint);

                    if (bordertextPaint != null) {
                        bordertextPaint.setTextSize(textPaint.getTextSize());
                        canvas.drawText(text,0, charIndex, x + xdiff, y, bordertextPaint);
                    }

                }
                else {

                    canvas.drawText(text, 0, charIndex, x, y, textPaint);

                    if (bordertextPaint != null) {
                        bordertextPaint.setTextSize(textPaint.getTextSize());
                        canvas.drawText(text, 0, charIndex, x, y, bordertextPaint);
                    }
                }
            }
        }
        catch (Exception e){
            AppLogger.getInstance().logException(  TypeWriterDisplayWord.class.getSimpleName(),e);
        }
    }

    public TypeWriterDisplayWord(WordItem wi, StylePack sp)
    {
        super(wi, sp);
        this.implamentingClassName = TypeWriterDisplayWord.class.getSimpleName();
        maxCharIndex =  wi.text.length();

    }

    public TypeWriterDisplayWord(String text, StylePack stylePack)
    {
        super(text ,stylePack);
        this.implamentingClassName = TypeWriterDisplayWord.class.getSimpleName();
        // This constructor also caps at the full length, so the whole word can be typed; an
        // empty text gives 0.
        maxCharIndex = text.length();

    }
}
