/*
 * Draws a horizontal progress line and a circular thumb showing where a current time falls between
 * rangeStart and rangeEnd, and turns touches into times sent to a TimingListener. setRange stores
 * the range, sizes the thumb and installs the touch handler. setCurrentTime stores a time and
 * requests a redraw. onDraw records the measured width, and drawProgress maps the time to an x
 * position. The touch handler reuses that width and the thumb position from the last draw, so a
 * press near the thumb starts a drag that reports a time on each move, while a tap elsewhere
 * reports one time on release.
 */
package com.calbetia.kinetictypovid.visual.sentenceBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.visual.DensityUtils;

public class SeekBarView extends View {
    /**
     * Gets drag start, drag end and time-change callbacks; every call site checks it for null, so
     * it may stay unset.
     */
    StyleSelectedSentenceBarView.TimingListener listener;
    long rangeStart, rangeEnd;
    /**
     * Starts at -1, so no progress is drawn until setCurrentTime accepts a value, as long as
     * rangeStart is zero or more.
     */
    private long currentTime = -1;
    Context context;
    /**
     * Set from the measured width on each onDraw; both the time-to-pixel and touch-to-time
     * mappings divide by it.
     */
    int viewWidth;
    float touchX;
    float downX;
    float dragX;
    float thumbSize;
    public TouchTarget dragTarget;
    Paint backgroundPaint;
    Paint progressPaint;
    Paint highlightPaint;
    Paint labelPaint;
    Paint gridPaint;
    /**
     * Thumb centre from the last draw; ACTION_DOWN hit-tests against it, so it trails any time not
     * yet redrawn.
     */
    float thumbX;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();

    }

    public void setListener(StyleSelectedSentenceBarView.TimingListener timingListner) {
        this.listener = timingListner;
    }

    public void drawProgress(Canvas canvas) {
        if (currentTime >= rangeStart) {
            DensityUtils.dpToPx(5, context);
            // Linear map from time to pixels, e.g. range 1000 to 5000, time 3000, width 400: 2000
            // / 4000 * 400 = 200.
            float progressWidth = (float) ((double) (currentTime - rangeStart) / (rangeEnd - rangeStart)) * viewWidth;
            thumbX = progressWidth;
            canvas.drawLine(0, thumbSize / 2, progressWidth, thumbSize / 2, progressPaint);
            canvas.drawCircle(thumbX, thumbSize / 2, thumbSize / 2, progressPaint);
        }

    }

    public void setupTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        dragX = downX;
                        // The hit zone reaches a full thumbSize on each side of thumbX, twice the
                        // drawn radius of thumbSize / 2.
                        if (downX < thumbX + thumbSize && downX > thumbX - thumbSize) {
                            dragTarget = TouchTarget.THUMB;
                            if (listener != null)
                                listener.onDragStart();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragTarget == TouchTarget.THUMB) {
                            if (listener != null)
                                listener.onDragEnd();
                        } else {
                            // a tap away from the thumb seeks to the touched position
                            float ratio = downX / viewWidth;
                            // Inverse of the draw mapping: downX 100 on width 400 with range 1000
                            // to 5000 gives 0.25 * 4000 + 1000 = 2000.
                            long timeInMillesecond = (long) (ratio * (rangeEnd - rangeStart) + rangeStart);
                            if (listener != null)
                                listener.onRangeChanged(timeInMillesecond, false);

                        }
                        // Reset after every release so the next tap is not taken for a thumb drag.
                        dragTarget = TouchTarget.NONE;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        if (dragTarget == TouchTarget.THUMB) {
                            dragX += touchX;
                            // Same mapping as a tap; a finger dragged past either edge gives a
                            // negative or above-1 ratio, so the reported time leaves the range.
                            float ratio = touchX / viewWidth;
                            long timeInMillesecond = (long) (ratio * (rangeEnd - rangeStart) + rangeStart);
                            if (listener != null) {
                                listener.onRangeChanged(timeInMillesecond, false);
                            }

                        }
                        break;

                }
                // Consumes every event so MOVE and UP keep arriving after DOWN.
                return true;
            }
        });
    }

    public void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setColor(Color.parseColor("#809B9B9B"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(false);
        progressPaint.setColor(Color.parseColor("#FF0093FF"));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(false);
        highlightPaint.setColor(Color.parseColor("#FFFFFFFF"));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(false);
        labelPaint.setColor(Color.parseColor("#FFD8D8D8"));
        labelPaint.setTextSize(30);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setColor(Color.parseColor("#FF9B9B9B"));

    }

    public void setRange(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        // Until this runs, thumbSize is zero, so the thumb is drawn with no size and the hit zone
        // is empty.
        thumbSize = DensityUtils.dpToPx(10, context);
        // Touch handling starts only once a range exists; each call replaces the previous handler.
        setupTouchListener();
        invalidate();
    }

    public void setCurrentTime(long currentTime) {
        try {
            // Values below rangeStart or more than 100000 past rangeEnd are dropped, keeping the
            // previous time and skipping the redraw.
            if (currentTime >= rangeStart && currentTime <= rangeEnd + 100000) {
                this.currentTime = currentTime;
                invalidate();
            }

        } catch (Exception e) {
            AppLogger.getInstance().logException(SeekBarView.class.getSimpleName(), e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getMeasuredWidth();
        getMeasuredHeight();

        drawProgress(canvas);
    }

    private enum TouchTarget {
        NONE,
        THUMB
    }

}
