/*
 * Draws a progress marker for a sentence as a horizontal rounded bar whose vertical position is a
 * fraction of the view height, with an optional index label in debug mode. Callers drive it
 * through setDrawTSPercent and resetProgress, and both trigger a redraw.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbetia.autocapCommon.visual.DisplayModel;

public class SenteceSeekBar extends View {
    /**
     * Fraction of the height, expected in 0..1. The bar is drawn only when this value is strictly
     * between 0.005 and 0.995.
     */
    private double drawPercent;
    private Paint linePaint;
    private Paint textPaint;
    public int sentenceIndex = 0;
    public int wordIndex = 0;

    Context context;

    public SenteceSeekBar(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public SenteceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void resetProgress() {
        drawPercent = 0;
        invalidate();
    }

    public void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#FFFFD341"));
        linePaint.setStrokeWidth(4);

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(18);
        textPaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getHeight();
        getHeight();
        // Near the ends the bar is suppressed, so resetProgress (0) hides it.
        if (drawPercent > .005 && drawPercent < .995) {
            // For example, height 400 and percent 0.25 give yp 100, so the bar spans y 95 to 105
            // and stays 10 px inside each side.
            int yp = (int) (getHeight() * drawPercent);
            canvas.drawRoundRect(10, yp - 5, getWidth() - 10, yp + 5, 5, 5, linePaint);

        }
        // Shows the public sentenceIndex and wordIndex as "S s__w" only when DisplayModel is in
        // debug mode.
        if (DisplayModel.getInstance().debugMode) {
            canvas.drawText("S " + String.valueOf(sentenceIndex) + "__" + String.valueOf(wordIndex), 15, 20, textPaint);
        }

    }

    public void setDrawTSPercent(double percent) {
        drawPercent = percent;

        invalidate();
    }
}
