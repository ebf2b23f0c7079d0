/*
 * Draws and edits the timing of one selected sentence on a bar that shows a time window around it.
 * setSentence stores the sentence, computes the window and the fractional positions through
 * updateRange, sets sizes and installs the touch listener; onDraw draws nothing until that has
 * happened. A touch-down picks a DragTarget from where it lands. Each accepted move turns the
 * pixel delta into a time, writes it into both the local range and DisplayModel's selected
 * sentence, sends an analytics event, recomputes the window and redraws. Release saves the timing
 * change or selects the neighbouring sentence.
 */
package com.calbetia.autocapCommon.visual.sentenceBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import resources.DrawableIds;

import utils.DimensionUtils;

import timeline.SentenceTimeRange;

public class StyleSelectedSentenceBarView extends View {
    /**
     * The range being edited; drags change its start and end in place, and it must be set through
     * setSentence before updateRange or drawing runs.
     */
    SentenceTimeRange sentence;
    int viewWidth;
    int viewHeight;
    /**
     * Visible window, in the same time units as the sentence; drawTicks divides these by 1,000,000
     * to get whole seconds.
     */
    long viewStart;
    long viewEnd;
    /**
     * Positions as fractions of the window, shared by drawing and touch hit tests; prevFraction
     * and nextFraction stay 0 when there is no neighbour to shade.
     */
    float prevFraction;
    float startFraction;
    float endFraction;
    float nextFraction;
    float handleWidth;
    float thumbWidth;
    float barHeight;
    float gripDotHeight;
    /**
     * -1 means no sentence has been set, and onDraw skips all drawing.
     */
    int selectedIndex = -1;
    /**
     * Furthest the window may reach beyond either edge of the sentence; with the seconds
     * conversion in drawTicks this is ten seconds.
     */
    long windowSpan = 10_000_000L;

    /**
     * Starts at -1, which is below any viewStart, so no playhead is drawn until setPlayhead
     * accepts a time.
     */
    private long currentTime = -1;
    /**
     * Written by drawPlayhead and read by the touch-down hit test, so grabbing the thumb uses the
     * last drawn position.
     */
    float playheadX;
    Context context;
    Paint activePaint;
    Paint inactivePaint;
    Paint blackPaint;
    Paint gripPaint;
    Paint gripPaintAll;
    Paint handlePaint;
    Paint handleDimPaint;

    Paint whitePaint;
    Paint timelinePaint;
    Paint tickPaint;
    Paint overlayPaint;
    float tickMarkSize;
    /**
     * Vertical split for touches: touches below it hit the ruler row (neighbours, thumb), touches
     * above it hit the handles.
     */
    float thumbTop;
    /**
     * Only advanced when a move is accepted (and always for THUMB), so movement from rejected
     * moves builds up into the next delta.
     */
    float lastX;
    float downX;
    float dragDelta;
    /**
     * Holds null until the first gesture ends, then NONE between gestures.
     */
    public DragTarget dragTarget;
    SentenceBarListener listener;
    Bitmap leftIconBitmap;
    Bitmap rightIconBitmap;

    public StyleSelectedSentenceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }
public void setListener(SentenceBarListener listener) {
    this.listener = listener;
}

    /**
     * Example: prevSentenceEnd 2,000,000 and nextSentenceStart 12,000,000 give a padding of
     * 1,000,000, so the window is 1,000,000 to 13,000,000 if the playable duration allows.
     */
    public void updateRange() {
        // Expand range for padding
        long padding = (long) ((sentence.nextSentenceStart - sentence.prevSentenceEnd) * 0.1);
        // The start is clamped at 0, then pulled forward so it never lies more than windowSpan
        // before the sentence start.
        long paddedStart = sentence.prevSentenceEnd - padding;
        this.viewStart = paddedStart > 0 ? paddedStart : 0;
        if (viewStart + windowSpan < sentence.startTime) {
            viewStart =  sentence.startTime - windowSpan;
        }
        // The end is clamped to the playable duration, then pulled back so it never lies more than
        // windowSpan past the sentence end.
        long paddedEnd = sentence.nextSentenceStart + padding;
        this.viewEnd = paddedEnd < VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration() ? paddedEnd : VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration();
        if (viewEnd > sentence.endTime + windowSpan) {
            viewEnd =  sentence.endTime + windowSpan;
        }
        // With sentence 4,000,000 to 8,000,000 in the window above (span 12,000,000),
        // startFraction is 0.25 and endFraction about 0.583.
        startFraction = (float) (sentence.startTime - viewStart) / (viewEnd - viewStart);
        endFraction = (float) (sentence.endTime - viewStart) / (viewEnd - viewStart);
        // A neighbour region is shaded only when the previous end is above 0 or the next start is
        // below the playable duration; otherwise its fraction is 0.
        prevFraction = sentence.prevSentenceEnd > 0 ? (float) (sentence.prevSentenceEnd - viewStart) / (viewEnd - viewStart) : 0;
        nextFraction = (sentence.nextSentenceStart < VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration()) ? (float) (sentence.nextSentenceStart - viewStart) / (viewEnd - viewStart) : 0;
    }

    /**
     * barHeight and handleWidth are assigned here on every draw and are then read by drawPlayhead
     * and the touch hit tests, so this must run first in onDraw.
     */
    protected void drawSelection(Canvas canvas) {
        barHeight = DimensionUtils.dpToPx(60f, context);

        // Draw selected range
        Paint paint = dragTarget == DragTarget.ALL ? inactivePaint : activePaint;
        canvas.drawRect(viewWidth * startFraction, 15, viewWidth * endFraction, barHeight - 5, paint);

        // Draw arrows
        if (prevFraction > 0) {
            canvas.drawBitmap(leftIconBitmap, 5, thumbTop + thumbWidth , overlayPaint);
            canvas.drawRect(0, 10, viewWidth * prevFraction, barHeight - 5, overlayPaint);
        }

        // The area after the next sentence's start is covered up to the right edge, with the next
        // icon just right of where that area begins.
        if (nextFraction > 0) {
            canvas.drawBitmap(rightIconBitmap, viewWidth * nextFraction + 10, thumbTop + thumbWidth , overlayPaint);
            canvas.drawRect(viewWidth * nextFraction, 10, viewWidth, barHeight - 5, overlayPaint);
        }

        // Draw handles
        handleWidth = DimensionUtils.dpToPx(15f, context);
        // Each handle is a bracket: a vertical stroke at the edge plus top and bottom strokes
        // reaching 10px outward and handleWidth inward; it dims while it or the whole span is
        // dragged.
        Paint leftPaint = (dragTarget == DragTarget.ALL || dragTarget == DragTarget.LEFT) ? handleDimPaint : handlePaint;
        canvas.drawLine(viewWidth * startFraction - 10, 10, viewWidth * startFraction + handleWidth, 10, leftPaint);
        canvas.drawLine(viewWidth * startFraction, 10, viewWidth * startFraction, (float) barHeight, leftPaint);
        canvas.drawLine(viewWidth * startFraction - 10, (float) barHeight, viewWidth * startFraction + handleWidth, (float) barHeight, leftPaint);

        Paint rightPaint = (dragTarget == DragTarget.ALL || dragTarget == DragTarget.RIGHT) ? handleDimPaint : handlePaint;
        canvas.drawLine(viewWidth * endFraction - handleWidth, 10, viewWidth * endFraction + 10, 10, rightPaint);
        canvas.drawLine(viewWidth * endFraction, 10, viewWidth * endFraction, (float) barHeight, rightPaint);
        canvas.drawLine(viewWidth * endFraction - handleWidth, (float) barHeight, viewWidth * endFraction + 10, (float) barHeight, rightPaint);

        // Draw grip dots
        Paint currentGrip = dragTarget == DragTarget.ALL ? gripPaintAll : gripPaint;
        // Midpoint of the span minus half the dot width; e.g. fractions 0.25 and 0.5 on 1000px
        // centre the dots on x = 375.
        float centerX = viewWidth * startFraction + (endFraction - startFraction) * viewWidth / 2f - thumbWidth / 2f;
        for (int i = 0; i < 3; i++) {
            // Each successive dot sits 1.5 dot heights higher than the last, leaving a half-dot
            // gap between the three.
            float dotTop = 10 + (barHeight - i * gripDotHeight * 3f) / 2f;
            float dotBottom = dotTop + gripDotHeight;
            canvas.drawRect(centerX, dotTop, centerX + thumbWidth, dotBottom, currentGrip);
        }
    }
    /**
     * Out-of-window times, including the initial -1, draw nothing.
     */
    public void drawPlayhead(Canvas canvas) {
        if (currentTime < viewStart || currentTime > viewEnd) return;

        float width = DimensionUtils.dpToPx(5f, context);
        // Division is done in double before scaling; the playhead is a bar of 5dp width centred
        // vertically on thumbTop.
        playheadX = (float) ((double) (currentTime - viewStart) / (viewEnd - viewStart)) * viewWidth;
        canvas.drawRect(playheadX - width / 2f, thumbTop - (barHeight / 3f), playheadX + width / 2f, thumbTop + (barHeight / 3f),timelinePaint);
    }

    /**
     * Chooses the tick step from how many whole seconds the window covers, draws minor ticks at
     * every step, and labels a tick when it lands near a whole second that is a multiple of
     * modulo.
     */
    public void drawTicks(Canvas canvas) {

        long timeSpan = viewEnd - viewStart;
        int startSeconds =  (int)Math.floor(viewStart / 1_000_000L);
        int endSeconds = (int)Math.floor(viewEnd / 1_000_000L);
        int ticksWanted;
        int ticksToShow;
        float step = 1_000_000f;
        int modulo = 1;
        int viewScalerMinusOne = 14;
        // Example: window 1,000,000 to 13,000,000 gives seconds 1 and 13, so 13 ticks wanted.
        ticksWanted = (endSeconds - startSeconds) + 1;
        double nearZero = 1.0;
        ticksToShow = viewWidth / (viewScalerMinusOne + 1);
        // The branches are tested in order: under 5 uses quarter-second steps, under 10
        // half-second steps with modulo 2, over 30 ten-second steps, and 10 to 30 keeps one-second
        // steps with modulo 5.
        if (ticksWanted < 5) {
            step = 250_000f;
            nearZero = 0.1;
        } else if (ticksWanted < 10) {
            step = 500_000f;
            modulo = 2;
            nearZero = 0.5;
        } else if ( ticksWanted > 30) {
            step = 10_000_000f;
            modulo = 5;
            nearZero = 10;
        } else if (ticksWanted > 120) {
            step = 30_000_000f;
            modulo = 5;
            nearZero = 6;
        } else if ( ticksWanted <= 300) {
            modulo = 5;
        } else {
                step = 60_000_000f;
                modulo = 5;
                nearZero = 12;
        }

        double timeFromStart = 0.0;
        // Pixel distance between ticks; a one-second step over a 12,000,000 window on 1200px gives
        // 100px.
        float stepPx = viewWidth * (step / timeSpan);

        // Start at closest clean tick
            float x = ((float) Math.floor((double) viewStart / step) * step - viewStart) / timeSpan * viewWidth;
        long tempTime = 0;
        String timingsLog = "ֵm:"+modulo+"@";
        int timerCounter = 0;
            while (x < viewWidth) {
                // The tick time is recovered from the accumulated float x, so it can land slightly
                // off a whole second.
                tempTime = viewStart + (long) (x / viewWidth * timeSpan);
                // Integer division of a long already truncates, giving whole seconds for positive
                // times.
                int seconds = (int) Math.floor((tempTime) / 1000000);

                // timeFromStart is the fractional part past the whole second, compared with
                // nearZero as a tolerance; times at or below 0 are given 1.0.
                if (tempTime > 0)
                 timeFromStart =  Math.abs(((double) tempTime / 1000000) - seconds);
                else
                 timeFromStart = 1.0;

                // Major tick with label every few minor ticks, at zero or on a whole second matching the modulo
                if (timerCounter > 3 && ((seconds == 0 && tempTime == 0) || (seconds > 0 && timeFromStart < nearZero && seconds % modulo == 0))) {
                    // Major ticks are 15px tall with the label centred below the ruler at seven
                    // tickMarkSize units.
                    canvas.drawLine(x, thumbTop - 15, x, thumbTop, timelinePaint);
                    String time = DimensionUtils.formatSeconds(seconds);
                    timingsLog += time + ":" + (double) tempTime / 1000000 + ",";
                    canvas.drawText(time, x - (timelinePaint.measureText(time) / 2), thumbTop + tickMarkSize * 7f, timelinePaint);
                    timerCounter = 0;
                } else {
                    // Minor ticks are 5px tall and count toward the spacing before the next label.
                    canvas.drawLine(x, thumbTop - 5, x, thumbTop, tickPaint);
                    timerCounter++;
                }

                x += stepPx;
            }
        }

    /**
     * Sizes are set after updateRange, but nothing in updateRange reads them; each call installs a
     * fresh touch listener in place of the old one.
     */
    public void setSentence(int index, SentenceTimeRange sentence) {
        this.selectedIndex = index;
        this.sentence = sentence;
        updateRange();
        thumbTop = DimensionUtils.dpToPx(80f, context);
        tickMarkSize = DimensionUtils.dpToPx(2f, context);
        thumbWidth = DimensionUtils.dpToPx(20, context);
        gripDotHeight = DimensionUtils.dpToPx(2f, context);
        initTouchListener();
        invalidate();
    }
    /**
     * The listener always returns true so this view receives the whole gesture.
     */
    public void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Example for the handle row: startFraction 0.25, viewWidth 1000 and
                        // handleWidth 40 make LEFT cover x from 225 to 315; zones are checked in
                        // order so LEFT wins where it overlaps ALL. A down that hits no zone
                        // leaves the previous target, which is NONE after a release.
                        downX = event.getX();

                        float downY = event.getY();
                        lastX = downX;
                        if (downY > thumbTop) {
                            if (prevFraction > 0 && downX < thumbWidth) {
                                if (prevFraction > 0) {
                                    dragTarget = DragTarget.PREV;
                                }
                            }
                            else if (nextFraction != 0 && downX > viewWidth - thumbWidth) {
                                dragTarget = DragTarget.NEXT;
                            }
                            else if (downX < playheadX + 30  && downX > playheadX - 30 ) {
                                dragTarget = DragTarget.THUMB;
                                if (listener != null) listener.onThumbPressed();
                            }
                        } else {
                            if (downX > startFraction * 0.9 * viewWidth && downX < startFraction * 1.1 * viewWidth + handleWidth) {
                                dragTarget = DragTarget.LEFT;
                            } else if (downX > viewWidth * startFraction + handleWidth && downX < viewWidth * endFraction - handleWidth) {
                                dragTarget = DragTarget.ALL;
                            } else if (downX > endFraction * 0.9 * viewWidth - handleWidth && downX < endFraction * 1.1 * viewWidth) {
                                dragTarget = DragTarget.RIGHT;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Delta is measured from lastX, not from the previous event.
                        dragDelta = event.getX() - lastX;

                        // Scrubbing maps the absolute x to a time rather than using the delta, and
                        // reports it with false as the flag.
                        if (dragTarget == DragTarget.THUMB) {
                            lastX += dragDelta;
                            float x = event.getX();
                            long newCurrentTime = (long) ((x / viewWidth) * (viewEnd - viewStart) + viewStart);
                            if (listener != null) {
                                listener.onTimeChanged(newCurrentTime, false);
                            }
                        }
                        if (dragTarget == DragTarget.LEFT) {
                            // A drag of 10px on 1000px over a 12,000,000 window moves the start by
                            // 120,000.
                            float newStart = (startFraction * viewWidth + dragDelta) / viewWidth;
                            long potentialSentenceStartTime = (long) (newStart * (viewEnd - viewStart) + viewStart);
                            long potentialSelectedSentenceEndTime = (long) (endFraction * (viewEnd - viewStart) + viewStart);
                            // Accepted when the new start stays after the previous sentence's end
                            // and either moves earlier than the selected sentence's current start
                            // or stays at least minSentenceDuration before the end.
                            if (potentialSentenceStartTime > sentence.prevSentenceEnd && (potentialSentenceStartTime < DisplayModel.getInstance().getSelectedSentence().startTime || potentialSentenceStartTime < potentialSelectedSentenceEndTime - VideoProjectManager.getInstance().minSentenceDuration )) {
                                startFraction = newStart;
                                // The event is started before the sentence is changed and sent
                                // after validate runs.
                                AnalyticsEvent e = AnalyticsTracker.getInstance().startEvent("styleTiming", DisplayModel.getInstance().getAnalyticsParams());

                                DisplayModel.getInstance().getSelectedSentence().startTime = potentialSentenceStartTime;
                                if (DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence){
                                    ((DisplaySentence)DisplayModel.getInstance().getSelectedSentence()).timeTextUpdated = true;
                                }
                                DisplayModel.getInstance().getSelectedSentence().validate();
                                e.send();
                                DisplayModel.getInstance().setSelectedTimes(potentialSentenceStartTime,sentence.endTime,true);
                                // The local range is updated too, because updateRange rebuilds the
                                // window and all fractions from these times, so the window can
                                // shift as the edge moves.
                                sentence.startTime = potentialSentenceStartTime;
                                lastX += dragDelta;
                                updateRange();
                                if (listener != null) listener.onTimeChanged(potentialSentenceStartTime, true);
                                invalidate();
                            }
                            // Counted on every move while a handle or the span is held, whether or
                            // not the move was accepted.
                            UserStatsNew.getInstance().currentSessionTimeDrag ++;
                        }
                        else if (dragTarget == DragTarget.ALL) {
                            // Both edges move by the same delta; the move is accepted only if the
                            // whole span stays strictly between the neighbours, and no listener
                            // call is made.
                            float newStart = (startFraction * viewWidth + dragDelta) / viewWidth;
                            float newEnd = (endFraction * viewWidth + dragDelta) / viewWidth;
                            long potentialSelectedSentenceStartTime = (long) (newStart * (viewEnd - viewStart) + viewStart);
                            long potentialSelectedSentenceEndTime = (long) (newEnd * (viewEnd - viewStart) + viewStart);
                            if (potentialSelectedSentenceStartTime > sentence.prevSentenceEnd && potentialSelectedSentenceEndTime < sentence.nextSentenceStart) {
                                startFraction = newStart;
                                endFraction = newEnd;
                                AnalyticsEvent e = AnalyticsTracker.getInstance().startEvent("styleTiming", DisplayModel.getInstance().getAnalyticsParams());

                                DisplayModel.getInstance().getSelectedSentence().startTime = potentialSelectedSentenceStartTime;
                                DisplayModel.getInstance().getSelectedSentence().endTime = potentialSelectedSentenceEndTime;
                                if (DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence){
                                    ((DisplaySentence)DisplayModel.getInstance().getSelectedSentence()).timeTextUpdated = true;
                                }
                                DisplayModel.getInstance().getSelectedSentence().validate();
                                e.send();
                                DisplayModel.getInstance().setSelectedTimes(potentialSelectedSentenceStartTime,potentialSelectedSentenceEndTime,true);
                                sentence.startTime = potentialSelectedSentenceStartTime;
                                sentence.endTime = potentialSelectedSentenceEndTime;
                                lastX += dragDelta;
                                updateRange();
                                invalidate();
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag ++;
                        }
                        else if (dragTarget == DragTarget.RIGHT) {
                            // Mirror of the left handle: accepted when the new end stays before
                            // the next sentence's start and either moves later than the current
                            // end or stays at least minSentenceDuration after the start.
                            float newEnd = (endFraction * viewWidth + dragDelta) / viewWidth;
                            long potentialSentenceEndTime = (long) (newEnd * (viewEnd - viewStart) + viewStart);
                            long potentialSelectedSentenceStartTime = (long) (startFraction * (viewEnd - viewStart) + viewStart);
                            if (potentialSentenceEndTime < sentence.nextSentenceStart && ( potentialSentenceEndTime > DisplayModel.getInstance().getSelectedSentence().endTime || potentialSentenceEndTime > potentialSelectedSentenceStartTime + VideoProjectManager.getInstance().minSentenceDuration) ) {
                                AnalyticsEvent e = AnalyticsTracker.getInstance().startEvent("styleTiming", DisplayModel.getInstance().getAnalyticsParams());

                                endFraction = newEnd;
                                DisplayModel.getInstance().getSelectedSentence().endTime = potentialSentenceEndTime;
                                if (DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence){
                                    ((DisplaySentence)DisplayModel.getInstance().getSelectedSentence()).timeTextUpdated = true;
                                }
                                DisplayModel.getInstance().getSelectedSentence().validate();
                                e.send();
                                DisplayModel.getInstance().setSelectedTimes(sentence.startTime,potentialSentenceEndTime,true);
                                sentence.endTime = potentialSentenceEndTime;
                                lastX += dragDelta;
                                updateRange();
                                // The right edge also reports true as the flag, like the left
                                // edge.
                                if (listener != null) listener.onTimeChanged(potentialSentenceEndTime, true);
                                invalidate();
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag ++;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Thumb release is reported for both UP and CANCEL.
                        if (dragTarget == DragTarget.THUMB) {
                            if (listener != null) {
                                listener.onThumbReleased();
                            }
                        }
                        // Neighbour selection happens only on a real UP, and only when that
                        // neighbour index exists.
                        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && dragTarget == DragTarget.PREV && selectedIndex > 0){
                            DisplayModel.getInstance().selectSentence(selectedIndex - 1, null, DisplayModel.SelectedSentnceMode.Timing);
                        }
                        else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && dragTarget == DragTarget.NEXT && selectedIndex + 1 < DisplayModel.getInstance().getSentences().size()){
                            DisplayModel.getInstance().selectSentence(selectedIndex + 1, null, DisplayModel.SelectedSentnceMode.Timing);
                        }
                        // Saved after any handle or span gesture, even if no move within it was
                        // accepted.
                        if (dragTarget == DragTarget.LEFT || dragTarget == DragTarget.RIGHT ||  dragTarget == DragTarget.ALL)
                            DisplayModel.getInstance().saveTimingChange();
                        dragTarget = DragTarget.NONE;
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Handle paints use a 20px stroke to draw thick brackets; the icons are converted to bitmaps
     * once here and reused on every draw.
     */
    public void initPaints() {
        activePaint = new Paint();
        activePaint.setAntiAlias(false);
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setColor(Color.parseColor("#FF0093FF"));
        activePaint.setStrokeWidth(3f);

        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(false);
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setColor(Color.parseColor("#FFD8D8D8"));
        inactivePaint.setStrokeWidth(3f);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(false);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.parseColor("#FF000000"));
        blackPaint.setStrokeWidth(3f);

        gripPaint = new Paint();
        gripPaint.setAntiAlias(false);
        gripPaint.setColor(Color.parseColor("#FF0093FF"));

        gripPaintAll = new Paint();
        gripPaintAll.setAntiAlias(false);
        gripPaintAll.setColor(Color.parseColor("#FFD8D8D8"));

        handlePaint = new Paint();
        handlePaint.setAntiAlias(false);
        handlePaint.setColor(Color.parseColor("#FF0093FF"));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(20f);

        handleDimPaint = new Paint();
        handleDimPaint.setAntiAlias(false);
        handleDimPaint.setColor(Color.parseColor("#FFD8D8D8"));
        handleDimPaint.setStyle(Paint.Style.STROKE);
        handleDimPaint.setStrokeWidth(20f);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));


        leftIconBitmap = DimensionUtils.drawableToBitmap(context.getDrawable(DrawableIds.PREV_ICON));
        rightIconBitmap =  DimensionUtils.drawableToBitmap(context.getDrawable(DrawableIds.NEXT_ICON));

        timelinePaint = new Paint();
        timelinePaint.setAntiAlias(false);
        timelinePaint.setColor(Color.parseColor("#FFD8D8D8"));
        timelinePaint.setTextSize(30f);
        timelinePaint.setStrokeWidth(3f);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3f);

        // --- Background Layer Paint (Translucent Overlay) ---
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(false);
        overlayPaint.setColor(Color.parseColor("#abababFF"));


    }
    /**
     * A time outside the current window leaves the previous currentTime in place.
     */
    public void setPlayhead(long time) {
        if (time < viewStart || time > viewEnd) return; // Ignore if out of current view window
        this.currentTime = time;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is read on every draw, so touch hit tests use the size from the last draw.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (selectedIndex != -1) {
            drawSelection(canvas);
            drawTicks(canvas);
            drawPlayhead(canvas);
        }

    }

    /**
     * PREV and NEXT are only set from the ruler row and act only on release; THUMB acts on every
     * move.
     */
    private enum DragTarget {
        NONE, ALL, LEFT, RIGHT, PREV, NEXT, THUMB
    }

    /**
     * onTimeChanged receives true from handle drags on either edge and false from scrubbing the
     * thumb.
     */
    public interface SentenceBarListener {
        void onTimeChanged(long newTime,boolean isStartTime);
        void onThumbPressed();
        void onThumbReleased();

    }

}
