/*
 * Draws one word of a scaling caption at a given timestamp, and only strictly inside its startTS
 * to endTS window. In the first 30% of the window its size factor comes from
 * Interpolator.interpolate, and its position moves from slideFrom to x,y as that factor rises. In
 * the last 65000 units its alpha drops, and in between it is drawn full size at x,y. The border
 * paint, when present, copies the main paint's size and alpha, and drawing errors are logged and
 * swallowed.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import interpolation.Interpolator;

public class ScalingWord extends DisplayWord {

    double fadeInPercent =0.3;
    double fateOutPercent =0.05;

    /**
     * Set by ScalingLineSentence.setScaling before drawing.
     */
    public int slideFromX;
    public int slideFromY;

    public ScalingWord(){


    }

    public ScalingWord(WordItem wi, StylePack sp) {
        super(wi, sp);
        implamentingClassName =  getClass().getSimpleName();

    }

    public ScalingWord(String sentence, StylePack sp) {
        super(sentence, sp);
        implamentingClassName =  getClass().getSimpleName();

    }



    /**
     * Maps step 0 to 0, 0.5 to 0.5 and 1 to 1 along a cosine curve: cos(π) = -1 gives 0, cos(1.5π)
     * = 0 gives 0.5, and cos(2π) = 1 gives 1.
     */
    public float getDeccelratedInterpolation(float step){

        return (float)( Math.cos(Math.PI*((step+1)))/2.0f) +0.5f;
    }

    @Override
    public void drawframeAtTS(Canvas canvas, long ts){

        try {


            // E.g. a window of 10,000,000 gives a scale-in phase of 3,000,000.
            long fadeInTime = (long)(fadeInPercent*(endTS - startTS));

            int XToDraw = x;
            int YToDraw = y;

            int alpha=255;

            measureWord();


            // The paint is reused across frames and fade-out lowers its alpha, so alpha is
            // restored first.
            textPaint.setAlpha(255);
            if (ts > startTS && ts < endTS) {

                double scalingperc=1;

                if (ts < startTS + fadeInTime ) {
                    scalingperc = Interpolator.interpolate(ts - startTS, 0.01f, 1.0f, fadeInTime);
                    // At factor 1 the word sits at x, and smaller factors pull it toward
                    // slideFromX; e.g. x=500, slideFromX=340, factor 0.5 gives 500 +
                    // (int)(-160*0.5) = 420.
                    XToDraw = x+(int)((slideFromX-x )*(1.0-scalingperc));
                    YToDraw = y+(int)((slideFromY-y)*(1.0-scalingperc));

                }
                else if (ts > endTS - (long) 65000 ){
                    // Alpha falls from 255 to 0 over the final 65000 units.
                    alpha = (int) (((endTS - ts)/65000.0)*255l);
                    textPaint.setAlpha(alpha);
                    // Shadow handling runs only when shadowColor is exactly 7 characters; a parse
                    // failure is logged rather than thrown.
                    if (stylePack.shadowColor.length() == 7)
                    {

                        String newColor = "#"+Integer.toHexString(alpha)+stylePack.shadowColor.substring(1);
                        try {
                            textPaint.setShadowLayer(0, 0, 0, Color.parseColor(stylePack.shadowColor));
                        } catch (Exception ex)
                        {
                            AnalyticsModel.getInstance().logMessage("error parse color "+newColor);
                        }
                    }

                }

                // scalingperc stays 1 outside the scale-in phase, so the style's full text size is
                // used there.
                textPaint.setTextSize((float) (stylePack.textSize*scalingperc));

                canvas.drawText(text,
                        XToDraw
                        , YToDraw
                        , textPaint);

                if (bordertextPaint != null) {
                    // Shadow distance follows the current text size at 10%, so it grows with the
                    // word.
                    shadDistance =  textPaint.getTextSize() * 0.1f;
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    bordertextPaint.setAlpha(textPaint.getAlpha());
                    canvas.drawText(text, XToDraw, YToDraw, bordertextPaint);
                }


            }
        }catch (Exception ex){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }

    }
}
