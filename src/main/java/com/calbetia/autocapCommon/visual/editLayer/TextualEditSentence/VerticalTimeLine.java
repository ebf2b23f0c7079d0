/*
 * Draws a vertical track with a dot for each timing entry that asks for one, plus a thumb that
 * marks the playback time, and turns touches into seek requests. Positions come from
 * DisplayModel.timingEntries, where each entry has a top, bottom, height, start time and duration.
 * Drawing maps currentTime to a y inside the entry that holds it. Touch handling maps a y back to
 * a time inside the entry under the finger. setRange must be called before touches work, because
 * only it installs the touch listener. Seek results go to the SentenceBarListener.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.sentenceBar.StyleSelectedSentenceBarView;

import s9.DimensionUtils;

public class VerticalTimeLine extends View {
    long rangeStart;
    long rangeEnd;
    /**
     * Stays -1 until setRangeAndTime or setCurrentTime stores a time.
     */
    private long currentTime = -1;
    /**
     * Time drawn in the previous frame. When the new time is smaller, playback has moved back, and
     * the entry search restarts from the first entry.
     */
    private long lastTime = 100;
    Paint linePaint;
    Paint textPaint;
    Paint hintPaint;
    Paint thumbPaint;
    Paint sentenceDotPaint;
    Paint outlinePaint;
    int viewWidth;
    int viewHeight;
    float circleX;
    float barRight;
    public int contentHeight;
    /**
     * Entry index where the last search ended. drawThumb resumes its forward scan here, so steady
     * playback does not rescan from the first entry.
     */
    private int currentIndex = 0;
    float touchDownY;
    /**
     * Pixels between content coordinates (entry top and bottom) and screen y: drawing subtracts it
     * and touch handling adds it.
     */
    public float scrollOffset = 0;
    // factor applied to the scroll position passed in before it is used as offset
    private float scrollScale = 0.96383727F;
    float dragStartY;
    float dragDelta;
    float thumbHitRadius;
    public int sentencesScrollHeight;
    public int topMargin = 5;

    /**
     * Written by drawSentenceDots, drawThumb and the drag handler. The ACTION_DOWN hit test
     * compares the touch y against it.
     */
    float thumbY;

    private enum DragTarget {NONE, THUMB}

    /**
     * While this is THUMB, both draw methods keep thumbY as the drag set it instead of recomputing
     * it from currentTime.
     */
    public DragTarget dragState;

    StyleSelectedSentenceBarView.SentenceBarListener sentenceListener;
    Context context;

    public VerticalTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }


    public void setSentenceListener(StyleSelectedSentenceBarView.SentenceBarListener sentenceListener) {
        this.sentenceListener = sentenceListener;
    }

    public void drawSentenceDots(Canvas canvas) {

        float hardDotSize = DimensionUtils.dpToPx(30, context);
        float softDotSize = DimensionUtils.dpToPx(2, context);
        float thumbLineSize = DimensionUtils.dpToPx(8, context);

        // Linear position over the whole range while the thumb is not dragged; drawThumb then
        // replaces it per entry. Equal range ends divide by zero.
        if (dragState == DragTarget.NONE)
            thumbY = (float) ((double) (currentTime - rangeStart) / (rangeEnd - rangeStart)) * contentHeight;

        // Exceptions while reading entries are logged, so onDraw goes on and still draws the
        // thumb.
        try {

            if (DisplayModel.getInstance().timingEntries != null) {

                for (int i = 0; i < DisplayModel.getInstance().timingEntries.size(); i++) {
                    if (DisplayModel.getInstance().timingEntries.get(i).showDot) {
                        // Each dot sits at the vertical middle of its entry, moved down by
                        // topMargin and up by scrollOffset. Example: top 100, height 40,
                        // scrollOffset 30 and topMargin 5 give y = 5 + 100 + 20 − 30 = 95.
                        canvas.drawCircle(circleX, topMargin + DisplayModel.getInstance().timingEntries.get(i).top + DisplayModel.getInstance().timingEntries.get(i).getHeight() / 2 - scrollOffset, softDotSize, sentenceDotPaint);
                    }
                }

            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Nothing is drawn when currentTime lies outside rangeStart to rangeEnd.
     */
    public void drawThumb(Canvas canvas) {
        if (currentTime < rangeStart || currentTime > rangeEnd)
            return;

        float thumbHeight = DimensionUtils.dpToPx(8, context);

        try {

            // The scan below only moves forward, so a backward jump must restart it from the first
            // entry.
            if (lastTime > currentTime)
                currentIndex = 0;
            int selectedIndex = currentIndex;
            if (DisplayModel.getInstance().timingEntries != null) {
                if (dragState == DragTarget.NONE) {
                    // advance to the entry that contains the current time
                    while (selectedIndex + 1 < DisplayModel.getInstance().timingEntries.size() && currentTime > DisplayModel.getInstance().timingEntries.get(selectedIndex).endTime) {
                        selectedIndex++;
                    }
                    currentIndex = selectedIndex;
                    // Fraction of the entry already played, clamped to 0..1 so that a time in a
                    // gap between entries pins the thumb to an entry edge. Example: start 2000,
                    // duration 1000 and currentTime 2250 give 0.25. With height 80, top 300 and
                    // scrollOffset 100, that yields thumbY = 20 + 300 − 100 = 220.
                    double percentage = (double) (currentTime - DisplayModel.getInstance().timingEntries.get(selectedIndex).startTime) / DisplayModel.getInstance().timingEntries.get(selectedIndex).getDuration();
                    if (percentage > 1)
                        percentage = 1;
                    if (percentage < 0)
                        percentage = 0;
                    thumbY = (float) (percentage * DisplayModel.getInstance().timingEntries.get(selectedIndex).getHeight()) + DisplayModel.getInstance().timingEntries.get(selectedIndex).top - scrollOffset;
                }
            }

            lastTime = currentTime;
            // Debug mode overlays the thumb's content-space y and the scroll offset.
            if (DisplayModel.getInstance().debugMode) {
                canvas.drawText(String.valueOf(scrollOffset + thumbY), 10, 50, textPaint);
                canvas.drawText("s:" + String.valueOf(scrollOffset), 10, 75, textPaint);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(this.getClass().getSimpleName(), e);
        }
        // Drawn outside the try so that a failed entry lookup still shows the thumb at its last
        // thumbY.
        canvas.drawRoundRect(4, topMargin + thumbY - thumbHeight / 2, barRight, topMargin + thumbY + thumbHeight / 2, 10, 10, thumbPaint);

    }

    public void initTouchListener() {
        // add listener
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // when finger down, find what's under it
                        touchDownY = event.getY();
                        dragStartY = touchDownY;
                        dragDelta = 0;
                        // A press within thumbHitRadius above or below thumbY starts a thumb drag.
                        // A press elsewhere becomes a tap-to-seek on release.
                        if (touchDownY < thumbY + thumbHitRadius && touchDownY > thumbY - thumbHitRadius) {
                            dragState = DragTarget.THUMB;
                            if (sentenceListener != null)
                                sentenceListener.onThumbPressed();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        dragDelta = event.getY() - dragStartY;

                        if (dragState == DragTarget.THUMB) {

                            thumbY = event.getY() + scrollOffset;
                            // dragStartY follows the finger during a thumb drag, so each move
                            // measures dragDelta from the previous move event.
                            dragStartY += dragDelta;
                            int selectedIndex = 0;
                            // Picks the first entry whose bottom is not above thumbY, or the last
                            // entry, which assumes entries are ordered top to bottom. Example:
                            // bottoms 100, 200 and 300 with thumbY 150 give index 1.
                            while (selectedIndex + 1 < DisplayModel.getInstance().timingEntries.size() && thumbY > DisplayModel.getInstance().timingEntries.get(selectedIndex).bottom) {
                                selectedIndex++;
                            }
                            currentIndex = selectedIndex;
                            // map the position inside the entry to a time inside it
                            long selectedTime = DisplayModel.getInstance().timingEntries.get(selectedIndex).startTime + (long) ((double) (thumbY - DisplayModel.getInstance().timingEntries.get(selectedIndex).top) / DisplayModel.getInstance().timingEntries.get(selectedIndex).getHeight() * DisplayModel.getInstance().timingEntries.get(selectedIndex).getDuration());
                            // With top 100, height 50, start 4000 and duration 2000, a thumbY of
                            // 125 maps to 4000 + 0.5 × 2000 = 5000. The result is not clamped, so
                            // a y beyond the last entry reports a time past that entry's end.
                            if (sentenceListener != null)
                                sentenceListener.onTimeChanged(selectedTime, false);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // a release away from the thumb seeks to the touched position
                        if (dragState != DragTarget.THUMB) {
                            // For a non-thumb touch, dragStartY stays at the down position, so
                            // touchDownY + dragDelta is the y of the last move. Adding
                            // scrollOffset converts that into content space.
                            float touchY = touchDownY + dragDelta + scrollOffset;

                            // Uses the same entry search and linear time mapping as a thumb drag,
                            // applied to the release position.
                            int selectedIndex = 0;
                            while (selectedIndex + 1 < DisplayModel.getInstance().timingEntries.size() && touchY > DisplayModel.getInstance().timingEntries.get(selectedIndex).bottom) {
                                selectedIndex++;
                            }
                            currentIndex = selectedIndex;
                            long selectedTime = DisplayModel.getInstance().timingEntries.get(selectedIndex).startTime + (long) ((double) (touchY - DisplayModel.getInstance().timingEntries.get(selectedIndex).top) / DisplayModel.getInstance().timingEntries.get(selectedIndex).getHeight() * DisplayModel.getInstance().timingEntries.get(selectedIndex).getDuration());
                            if (sentenceListener != null)
                                sentenceListener.onTimeChanged(selectedTime, false);
                        } else {
                            if (sentenceListener != null)
                                sentenceListener.onThumbReleased();

                        }
                        // Reset on every release so the next frame recomputes thumbY from
                        // currentTime.
                        dragState = DragTarget.NONE;
                        break;
                    }
                }
                // Only down, move and up are acted on, and every event is consumed.
                return true;
            }

        });
    }

    /**
     * Called from the constructor. It also sets the thumb hit radius and the NONE drag state that
     * the draw methods check.
     */
    public void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#FF0093FF"));
        linePaint.setStrokeWidth(3);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(false);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.parseColor("#FF0093FF"));
        thumbPaint.setStrokeWidth(7);
        thumbPaint.setTextSize(30);

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setTextSize(25);
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));

        hintPaint = new Paint();
        hintPaint.setAntiAlias(false);
        hintPaint.setColor(Color.parseColor("#FFD8D8D8"));
        hintPaint.setTextSize(30);

        sentenceDotPaint = new Paint();
        sentenceDotPaint.setAntiAlias(false);
        sentenceDotPaint.setColor(Color.parseColor("#FF9B9B9B"));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(false);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.parseColor("#000000"));

        thumbHitRadius = DimensionUtils.dpToPx(20, context);
        dragState = DragTarget.NONE;

    }

    /**
     * Stores the range and scaled offset and installs the touch listener; each call replaces the
     * previous listener. Example: a scroll position of 500 becomes an offset of about 481.9.
     */
    public void setRange(long start, long end, int scrollOffset) {
        rangeStart = start;
        rangeEnd = end;
        this.scrollOffset = scrollOffset * scrollScale;
        initTouchListener();
        invalidate();
    }

    /**
     * Same as setRange plus the current time, but it does not reinstall the touch listener.
     */
    public void setRangeAndTime(long start, long end, long currentTime, int scrollOffset) {
        rangeStart = start;
        rangeEnd = end;
        this.currentTime = currentTime;
        this.scrollOffset = scrollOffset * scrollScale;

        invalidate();
    }

    /**
     * Accepts times from rangeStart up to 100000 past rangeEnd and drops any others without a
     * redraw. drawThumb still hides the thumb for accepted times beyond rangeEnd.
     */
    public void setCurrentTime(long currentTime) {
        try {
            if (currentTime >= rangeStart && currentTime <= rangeEnd + 100000) {
                this.currentTime = currentTime;
                invalidate();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        contentHeight = viewHeight;
        circleX = DimensionUtils.dpToPx(15, context);
        barRight = DimensionUtils.dpToPx(30, context);
        drawSentenceDots(canvas);
        drawThumb(canvas);

    }

    public void setSentencesScrollHeight(int sentencesScrollHeight) {
        this.sentencesScrollHeight = sentencesScrollHeight;
    }
}
