/*
 * Custom View that draws a progress bar: an inset outline, a fill whose width is proportional to
 * progress out of 100, and a centred "done" string when progress is exactly 100. setProgress only
 * stores the value and requests no redraw, so the bar changes at the next draw.
 */
package com.calbetia.kinetictypovid.preprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calbetia.kinetictypovid.R;

public class PreprocessProgressView extends View {
    /**
     * Treated as a percentage and not clamped; only the exact value 100 shows the text.
     */
    public int progress = 0;
    Paint strokePaint;
    Paint fillPaint;
    Paint textPaint;

    public PreprocessProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    public void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#FFFFD341"));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#FFFFD341"));

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(Color.parseColor("#FF303030"));
        textPaint.setTextSize(100);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        canvas.drawRect(3f, 3f, w - 3f, h - 3f, this.strokePaint);
        // With w = 400 and progress 50, the fill runs from x = 3 to 0.5 × 400 − 3 = 197.
        canvas.drawRect(3f, 3f, (float) ((this.progress / 100.0) * w) - 3f, h - 3f, this.fillPaint);

        if (progress == 100) {
            Rect bounds = new Rect();
            String s = (getResources().getText(R.string.analaizing_wait_done).toString());
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            // With h = 200 and text bounds 70 high, the baseline is at 200 − 35 = 165, and x
            // centres the text's width.
            int x = (w / 2) - (bounds.width() / 2);
            int y = h - (bounds.height() / 2);

            canvas.drawText(s, x, y, textPaint);
        }
    }

    public void setProgress(int p) {
        progress = p;
    }


}
