/*
 * Draws a horizontal rounded bar whose height in the view is a fraction set through
 * setDrawTSPercent, and reset removes it. While DisplayModel reports shuffling, it also prints the
 * public sentenceIndex and wordIndex fields in the corner.
 */
package com.calbetia.autocapCommon.visual.editorViews.timing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbetia.autocapCommon.visual.DisplayModel;

public class SenteceSeekBar extends View
{

    Context context;
    /**
     * Callers set these directly. Setting them does not invalidate the view, so the text only
     * changes on the next redraw.
     */
    public int sentenceIndex=0,wordIndex=0;

	private Paint linePaint,textPaint;
    private double drawPercent;

    public SenteceSeekBar(Context context) {
        super(context);
        this.context=context;
        initPaints();
    }


    public SenteceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initPaints();
    }

    public void reset(){
        drawPercent=0;
        invalidate();
    }

    public void initPaints(){
        linePaint = new Paint();
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#ffd341"));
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
        int width=getHeight();
        int height=getHeight();
        // The bar is hidden near either end. For example, 0.003 or 1.0 draws nothing, while 0.5 on
        // a view 200 px tall centres the bar at y 100, spanning 95 to 105.
        if(drawPercent>.005 && drawPercent<.995) {
            int drawY=(int)(getHeight()*drawPercent);
            canvas.drawRoundRect(10, drawY-5, getWidth()-10, drawY+5, 5, 5, linePaint);
        }
        if(DisplayModel.getInstance().isShuffling )
            canvas.drawText("S "+String.valueOf(sentenceIndex)+"__"+String.valueOf(wordIndex),15,20,textPaint);
    }

    public void setDrawTSPercent(double v) {
        this.drawPercent =v;
        invalidate();

    }


}
