/*
 * Draws a thin vertical position bar: a rounded yellow marker at a fraction of the view's height
 * set by setDrawTSPercent, plus sentence and word indices as text while the DisplayModel is dirty.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbetia.kinetictypovid.visual.DisplayModel;

public class SenteceSeekBar  extends View {

    public SenteceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SenteceSeekBar(Context context) {
        super(context);
        initPaints();
    }

    private Paint thumbPaint;
    private Paint debugPaint;
    /**
     * Fraction of the height at which the marker sits, expected in 0..1; resetPercent sets it to
     * 0, which hides the marker.
     */
    private double percent;

    public void resetPercent() {
        percent = 0;
        invalidate();
    }

    public void initPaints() {
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(false);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.parseColor("#FFFFD341"));
        thumbPaint.setStrokeWidth(4);
        debugPaint = new Paint();
        debugPaint.setAntiAlias(false);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setTextSize(18);
        debugPaint.setColor(Color.parseColor("#ffffff"));
    }

    /**
     * Indices shown only in the dirty-state text; callers assign these public fields directly.
     */
    public int sentenceIndex = 0;
    public int wordIndex = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getHeight();
        getHeight();
        // draw the position marker only away from both ends
        if(percent > 0.005 && percent < 0.995) {
            // Marker centre comes from height times percent: a 400 px view at 0.5 gives 200, so
            // the rounded rect spans y 195 to 205 with a 10 px inset on each side.
            int middle = (int)(getHeight() * percent);
            canvas.drawRoundRect(10,middle - 5 ,getWidth() - 10,middle + 5,5,5, thumbPaint);
        }
        if(DisplayModel.getInstance().isDirty) {
            canvas.drawText("S " + String.valueOf(sentenceIndex) + "__" + String.valueOf(wordIndex), 15, 20, debugPaint);
        }

    }

    /**
     * Stores the fraction and invalidates, so the next onDraw moves the marker.
     */
    public void setDrawTSPercent(double percent) {
        this.percent = percent;
        invalidate();
    }

}
