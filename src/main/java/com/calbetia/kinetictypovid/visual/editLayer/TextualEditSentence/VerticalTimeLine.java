/*
 * Draws a vertical timeline beside the sentence list, with marker dots and a rounded thumb that
 * tracks playback time. Both are placed from the top, height, start time and duration of each item
 * in DisplayModel's shared editItems list, shifted up by scrollOffset. Callers set the range and
 * scroll with configure or configureAt, then push the playhead with setCurrentTime, and each of
 * these redraws. Touches run the other way: a tap or a thumb drag is mapped back to a time and
 * reported to the TimingListener. Only configure attaches the touch listener, so it must run
 * before touches are handled.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.visual.DensityUtils;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.sentenceBar.StyleSelectedSentenceBarView;

public class VerticalTimeLine  extends View {

    public void setSentencesScrollHeight(int sentencesScrollHeight) {
    }

    /**
     * Records whether the current gesture began on the thumb; while THUMB, drawThumb leaves thumbY
     * at the touched position instead of recomputing it from the time.
     */
    private enum DragState {
        NONE,
        THUMB
    }

    long endTime;
    long startTime;
    public int viewHeight;

    /**
     * Starts at -1, so no thumb is drawn until a time inside [startTime, endTime] arrives,
     * whenever startTime is zero or more.
     */
    private long currentTime = -1;
    /**
     * Time seen by the previous drawThumb; a smaller current time means playback went back, so the
     * item search restarts from the first item.
     */
    private long lastTime = 100;
    /**
     * Item index where drawThumb's forward search resumes; touch handling also sets it.
     */
    private int currentIndex = 0;


    /**
     * Vertical scroll of the item list in pixels, subtracted from item positions when drawing and
     * added to touch positions when mapping them back.
     */
    public float scrollOffset = 0;
    private float pixelsPerUnit = 0.96383727f;
    Context context;
    Paint strokePaint;

    Paint textPaint;
    Paint gridTextPaint;

    Paint dotPaint;
    Paint thumbPaint;

    Paint borderPaint;

    float thumbWidth;
    float lineX;

    float touchRadius;
    float touchY;
    public DragState dragState;

    /**
     * While the thumb is dragged this advances with every move, so dragDelta then holds only the
     * latest step.
     */
    float dragStartY;
    /**
     * On a tap that never grabbed the thumb, touchY plus this value is the finger's final y.
     */
    float dragDelta;

    /**
     * Thumb centre, measured from topMargin; ACTION_DOWN compares touches against it to decide
     * whether the thumb was hit.
     */
    float thumbY;
    StyleSelectedSentenceBarView.TimingListener listener;
    public int topMargin = 5;

    int measuredHeight;

    public void setListener(StyleSelectedSentenceBarView.TimingListener listener) {
        this.listener = listener;
    }

    /**
     * Sets a provisional thumbY as the time's linear share of the whole range times the view
     * height, e.g. start 0, end 10000, time 2500 and height 800 give 200. It then draws a small
     * dot at lineX on the vertical middle of every item flagged hasMarker.
     */
    public void drawMarkers(Canvas canvas) {
        float dotR = DensityUtils.dpToPx(30, context);
        float circleR = DensityUtils.dpToPx(2, context);
        float lineStroke = DensityUtils.dpToPx(8, context);
        int i;

        thumbY = (float) ((double) (currentTime - startTime) / (endTime - startTime)) * viewHeight;
        try {
            if (DisplayModel.getInstance().editItems != null) {
                for (i = 0; i < DisplayModel.getInstance().editItems.size(); i++) {
                    if (!DisplayModel.getInstance().editItems.get(i).hasMarker)
                        continue;

                    canvas.drawCircle(
                            lineX,
                            topMargin+ DisplayModel.getInstance().editItems.get(i).top +
                                    (DisplayModel.getInstance().editItems.get(i).getHeight() / 2) - scrollOffset,
                            circleR, dotPaint);
                }
            }
        } catch (Exception ex) {
            // A failure while reading the shared list is logged, and the remaining dots for this
            // frame are skipped.
            AppLogger.getInstance().logError(VerticalTimeLine.class.getSimpleName(), ex);
        }

    }

    /**
     * Recomputes thumbY from the item holding currentTime unless a thumb drag is in progress. It
     * then draws the thumb as a bar thumbWidth wide and 8dp tall, centred on topMargin plus
     * thumbY.
     */
    public void drawThumb(Canvas canvas) {
        // Times outside the configured range draw no thumb at all, including the initial -1.
        if (currentTime<startTime || currentTime>endTime)
            return;

        float lineStroke = DensityUtils.dpToPx(8, context);

        // DRAW THUMB
        try {
            // The search below only moves forward, so a backwards jump has to restart it from the
            // first item.
            if (lastTime>currentTime) {
                currentIndex = 0;
            }
            int i = currentIndex;
            if (DisplayModel.getInstance().editItems != null && dragState==DragState.NONE) {
                // Skips every item that ended before currentTime but never passes the last one, so
                // times after all items settle on the last item.
                while (i + 1 < DisplayModel.getInstance().editItems.size()) {
                    if (currentTime > DisplayModel.getInstance().editItems.get(i).endTime) {
                        ++i;

                    } else
                        break;
                }

                currentIndex = i;

                // Progress through the chosen item, clamped to 0..1. For example, start 4000,
                // duration 2000 and time 4500 give 0.25; with top 300 and height 100 the thumb
                // lands at 325 minus scrollOffset.
                double ratio = (currentTime - DisplayModel.getInstance().editItems.get(i).startTime) / (double)DisplayModel.getInstance().editItems.get(i).getDuration();

                if (ratio > 1)
                    ratio = 1;
                else if (ratio < 0)
                    ratio = 0;

                thumbY = (float)(DisplayModel.getInstance().editItems.get(i).getHeight() * ratio)+ DisplayModel.getInstance().editItems.get(i).top - scrollOffset;
            }

            lastTime = currentTime;

            // While DisplayModel's isDirty is set, the thumb's content position and the scroll
            // offset are printed in the top-left corner.
            if (DisplayModel.getInstance().isDirty) {
                canvas.drawText(
                        String.valueOf(scrollOffset + thumbY),
                        10, 50,
                        textPaint);

                canvas.drawText(
                        "s:" + String.valueOf(scrollOffset ),
                        10, 75,
                        textPaint);
            }
        } catch (Exception ex) {
            // A non-null but empty editItems list makes get(0) throw above; the error is logged
            // and the thumb is still drawn below at its previous thumbY.
            AppLogger.getInstance().logError(VerticalTimeLine.class.getSimpleName(), ex);
        }

        canvas.drawRoundRect(4,topMargin+thumbY-(lineStroke/2),thumbWidth,topMargin+thumbY+(lineStroke/2),10,10, thumbPaint);
    }

    public void attachTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index, so multi-touch variants of each action
                // still match.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();

                        dragStartY = touchY;
                        dragDelta = 0;

                        // A touch grabs the thumb when it lands within touchRadius above or below
                        // thumbY.
                        if (touchY < thumbY + touchRadius && touchY > thumbY - touchRadius) {
                            dragState = DragState.THUMB;
                            if (listener != null)
                                listener.onDragStart();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // A gesture that did not start on the thumb counts as a tap: its release
                        // point is turned into a time and reported once.
                        if( dragState != DragState.THUMB) {
                            if (DisplayModel.getInstance().editItems == null || DisplayModel.getInstance().editItems.size() == 0) {
                                dragState = DragState.NONE;
                                break;
                            }
                            // Adding scrollOffset turns the final finger y into a position within
                            // the scrolled item list.
                            float pinpoint = touchY + dragDelta + scrollOffset;

                            int i = 0;
                            // Picks the first item whose bottom is at or below the pinpoint,
                            // falling back to the last item when the pinpoint lies past them all.
                            while (i + 1 < DisplayModel.getInstance().editItems.size()) {
                                if (pinpoint > DisplayModel.getInstance().editItems.get(i).bottom) {
                                    ++i;

                                } else
                                    break;
                            }

                            currentIndex = i;

                            // Interpolates inside the chosen item, e.g. top 300, height 100, start
                            // 4000, duration 2000 and pinpoint 350 give 5000. The fraction is not
                            // clamped, so a point above the first item yields a time before its
                            // start.
                            long time = (long) (((pinpoint - DisplayModel.getInstance().editItems.get(i).top) / (double)DisplayModel.getInstance().editItems.get(i).getHeight()) * DisplayModel.getInstance().editItems.get(i).getDuration())
                                    + DisplayModel.getInstance().editItems.get(i).startTime;

                            if (listener != null)
                                listener.onRangeChanged(time, false);
                        } else {
                            if(listener != null) {
                                listener.onDragEnd();
                            }
                        }

                        // Every gesture ends idle, so the next ACTION_DOWN must hit the thumb
                        // again to start a drag.
                        dragState = DragState.NONE;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        dragDelta = event.getY() - dragStartY;
                        if (dragState == DragState.THUMB) {
                            // The same mapping as a tap, but repeated on every move so the
                            // listener follows the drag.
                            float pinpoint = event.getY()+scrollOffset;
                            dragStartY += dragDelta;
                            int i = 0;
                            while (i + 1 < DisplayModel.getInstance().editItems.size()) {
                                if (pinpoint > DisplayModel.getInstance().editItems.get(i).bottom) {
                                    ++i;

                                } else
                                    break;
                            }

                            currentIndex = i;

                            long time = (long) (((pinpoint - DisplayModel.getInstance().editItems.get(i).top) / (double)DisplayModel.getInstance().editItems.get(i).getHeight()) * DisplayModel.getInstance().editItems.get(i).getDuration())
                                    + DisplayModel.getInstance().editItems.get(i).startTime;

                            if (listener != null ) {
                                listener.onRangeChanged(time, false);
                            }

                            // drawThumb keeps this value unchanged for as long as the drag lasts.
                            thumbY = pinpoint;
                        }

                        break;

                }
                // Returning true for every event, ACTION_DOWN included, keeps the rest of the
                // gesture coming to this listener.
                return true;
            }
        });
    }
    /**
     * Creates the paints and sets the touch radius and the idle drag state. The constructor calls
     * it, so none of these is null once drawing or touching starts.
     */
    public void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#FF0093FF"));
        strokePaint.setStrokeWidth(3);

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

        gridTextPaint = new Paint();
        gridTextPaint.setAntiAlias(false);
        gridTextPaint.setColor(Color.parseColor("#FFD8D8D8"));
        gridTextPaint.setTextSize(30);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(false);
        dotPaint.setColor(Color.parseColor("#FF9B9B9B"));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#000000"));

        touchRadius = DensityUtils.dpToPx(20, context);
        dragState = DragState.NONE;
    }


    /**
     * Sets the time range and scales the scroll value by pixelsPerUnit into scrollOffset. It then
     * attaches the touch listener, replacing any earlier one, and redraws.
     */
    public void configure(long start, long end, int scroll) {
        this.startTime = start;
        this.endTime = end;
        scrollOffset = pixelsPerUnit * scroll;
        attachTouchListener();
        invalidate();
    }

    /**
     * Sets the current time directly, bypassing setCurrentTime's range check, and leaves the touch
     * listener as it is.
     */
    public void configureAt(long start, long end, long time, int scroll) {
        this.startTime = start;
        this.endTime = end;
        this.currentTime = time;
        scrollOffset = pixelsPerUnit * scroll;
        invalidate();
    }

    public void setCurrentTime(long time) {
        try {
            // Accepts times up to 100000 past endTime; for example, with end 60000 a time of
            // 150000 is stored, though drawThumb shows no thumb past endTime.
            if (time < startTime || time > endTime+100000)
                return;
            this.currentTime = time;
            invalidate();
        } catch (Exception ex) {
            AppLogger.getInstance().logError(VerticalTimeLine.class.getSimpleName(), ex);
        }
    }


    public VerticalTimeLine(Context context, AttributeSet attr) {
        super(context,attr);
        this.context = context;
        initPaints();
    }

    /**
     * Refreshes the height and the dp-based sizes on every frame. Markers are drawn before the
     * thumb, so the thumb sits on top and its thumbY replaces the provisional one from
     * drawMarkers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measaredWidth = getMeasuredWidth();
        viewHeight = measuredHeight = getMeasuredHeight();

        lineX = DensityUtils.dpToPx(15, context);
        thumbWidth = DensityUtils.dpToPx(30, context);
        drawMarkers(canvas);
        drawThumb(canvas);
    }
}
