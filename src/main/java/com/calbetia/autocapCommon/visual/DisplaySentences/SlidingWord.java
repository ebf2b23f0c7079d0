/*
 * Draws one word of a sliding caption at a timestamp, strictly inside its startTS to endTS window.
 * During the first 10% it moves linearly from slideFrom to x,y, during the last 5% it moves on
 * from x,y to slideOut, and in between it stays at x,y. Drawn coordinates are multiplied by scaleX
 * and scaleY for both the text and the optional border paint. Drawing errors are logged and
 * swallowed.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class SlidingWord extends DisplayWord {

    double fadeInPercent =0.1;
    double fateOutPercent =0.05;

    public int slideFromX;
    public int slideFromY;
    public int slideOutX;
    public int slideOutY;

    /**
     * drawframeAtTS computes local values of the same names from the percentages, and these hide
     * the fields.
     */
    long fadeInTime =(long)5000;
    long fadeOutTime =(long) 1000;


    public SlidingWord(){


    }

    public SlidingWord(WordItem wi, StylePack sp) {
        super(wi, sp);
        implamentingClassName =  getClass().getSimpleName();

    }
    public SlidingWord(String sentence, StylePack sp) {
        super(sentence, sp);
        implamentingClassName =  getClass().getSimpleName();
    }



    @Override
    public void drawframeAtTS(Canvas canvas, long ts){

        try {
            // E.g. a window of 10,000,000 gives a slide-in of 1,000,000 and a slide-out of
            // 500,000.
            long fadeInTime = (long)(fadeInPercent*(endTS - startTS));
            long fadeOutTime = (long)(fateOutPercent*(endTS - startTS));

            int XToDraw = x;
            int YToDraw = y;

            // Alpha is reset every frame; this class never lowers it.
            textPaint.setAlpha(255);
            if (ts > startTS && ts < endTS) {

                double deltaPerc;

                if (ts < startTS + fadeInTime ) {

                    // Linear fraction of the slide-in; e.g. 500,000 into a 1,000,000 phase with
                    // x=200 and slideFromX=-400 draws at 200 + (int)(0.5*-600) = -100.
                    deltaPerc = (ts - startTS) / (double) fadeInTime;
                    XToDraw = x+(int)((1.0-deltaPerc)*(slideFromX-x));
                    YToDraw = y+(int)((1.0-deltaPerc)*(slideFromY-y));

                }
                else if (ts > endTS -  fadeOutTime ){
                    // Fraction rises to 1 at endTS, so the word is at its own point at the start of
                    // this phase and reaches the exit point at endTS.
                    deltaPerc = (ts - (endTS - fadeOutTime))/(double)fadeOutTime;
                    XToDraw = x+(int)(deltaPerc*(slideOutX-x));
                    YToDraw = y+(int)(deltaPerc*(slideOutY-y));
                }

                // Scaling is applied after the slide offset, so slide distances scale with the
                // canvas as well.
                canvas.drawText(text,
                        (int)(scaleX*(double)XToDraw)
                        , (int)(scaleY*(double)YToDraw)
                        , textPaint);

                if (bordertextPaint != null) {
                    shadDistance =  textPaint.getTextSize() * 0.1f;
                    bordertextPaint.setTextSize(textPaint.getTextSize());
                    bordertextPaint.setAlpha(textPaint.getAlpha());
                    canvas.drawText(text, (int)((double)XToDraw*scaleX), (int)((double)YToDraw*scaleY), bordertextPaint);
                }


            }
        }catch (Exception ex){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }

    }

}
