package com.calbetia.autocapCommon.preprocess;

import res.StringIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PreprocessProgressView extends View {
    public int progress = 0;
    public Context context;
    Paint backgroundPaint;
    Paint progressPaint;
    Paint textPaint;
    public PreprocessProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#FFFFD341"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(false);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#FFFFD341"));

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.parseColor("#FF303030"));
        textPaint.setTextSize(100f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int margin = 3;
        canvas.drawRect(margin, margin, width - margin, height - margin, backgroundPaint);

        // progress is a percentage of the full width: 50 on a 400-pixel view gives 200, so the
        // fill ends at x = 197 after the margin.
        float progressPixels = (float) (progress / 100.0 * width);
        canvas.drawRect(margin, margin, progressPixels - margin, height - margin, progressPaint);

        if(progress == 100) {
            Rect bounds = new Rect();
            String text = getResources().getText(StringIds.progressDone).toString();

            // Only the first four characters are measured, so centring uses their width and the
            // string must have at least four characters.
            textPaint.getTextBounds(text, 0, 4, bounds);
            canvas.drawText(text, width / 2 - bounds.width() / 2, height - bounds.height()/2 , textPaint);
        }

    }

    /**
     * Does not redraw; callers need invalidate() to show the new value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

}
