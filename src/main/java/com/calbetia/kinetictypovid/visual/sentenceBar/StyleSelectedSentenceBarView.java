/*
 * Shows and edits the start and end time of one selected sentence as a bracketed bar over a time
 * ruler with a playhead. select() stores the item and derives a visible time window (rangeStart to
 * rangeEnd) plus 0-to-1 fractions of it for the sentence edges and its neighbour boundaries.
 * onDraw turns those fractions into pixels and records viewWidth, handleOffset and thumbX, which
 * the touch listener then reads to decide what a press hits. Drags write the new times into
 * DisplayModel's selected object and into the held item, recompute the window and redraw. select()
 * must run before anything is drawn, and a draw should happen before touches so the pixel values
 * read by the hit tests are current.
 */
package com.calbetia.kinetictypovid.visual.sentenceBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.UserStatsNew;
import com.calbetia.kinetictypovid.visual.DensityUtils;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;
import com.calbetia.kinetictypovid.visual.editLayer.EditLayerItem;

public class StyleSelectedSentenceBarView extends View {

    /**
     * Paints and icons are built once in initPaints; the active and inactive variants share one
     * colour per group, and the inactive one marks whatever part is being dragged.
     */
    Paint activePaint, inactivePaint, blackPaint, whitePaint, textPaint, thumbActivePaint, thumbInactivePaint, handleActivePaint, handleInactivePaint, markerPaint, iconPaint;
    /**
     * Positions inside the visible window, where 0 is rangeStart and 1 is rangeEnd, so a pixel x
     * is fraction * viewWidth; prevFraction or nextFraction of 0 means that neighbour boundary is
     * not shown and cannot be tapped.
     */
    float startFraction, endFraction, nextFraction, prevFraction;
    float handleOffset;
    public DragMode dragMode;
    long rangeStart, rangeEnd;
    /**
     * dragStartX is the finger position at the last accepted move, so dragDeltaX is measured from
     * where the edited edge was last placed, not from the original press.
     */
    float dragStartX, dragDeltaX, touchDownX;
    float barTop;
    float barHeight;
    float handleWidth;
    float thumbHeight;
    float thumbX;
    float dotRadius;
    int viewWidth;
    /**
     * -1 means nothing selected, in which case onDraw draws nothing.
     */
    int selectedIndex = -1;
    EditLayerItem sentence;
    Bitmap prevIcon, nextIcon;
    /**
     * isStartChange is true for edits of a sentence edge and false for playhead scrubbing;
     * onDragStart and onDragEnd bracket only a playhead drag.
     */
    public interface TimingListener { void onRangeChanged(long playheadTime, boolean isStartChange); void onDragStart(); void onDragEnd();}
    TimingListener listener;
    Context context;
    public StyleSelectedSentenceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void setListener(TimingListener listener) {
        this.listener = listener;
    }

    /**
     * Derives the window from the item's neighbour boundaries and its own start and end, then
     * rescales all four fractions to it. Example, with a long enough duration: prevBoundary
     * 2,000,000, nextBoundary 12,000,000, start 4,000,000, end 9,000,000 gives offset 1,000,000,
     * window 1,000,000 to 13,000,000, startFraction 0.25, endFraction about 0.667, prevFraction
     * about 0.083 and nextFraction about 0.917.
     */
    public void recalculateBounds() {
        // Visible window extends 10% of the neighbour gap beyond each boundary, capped at minSpan around the sentence
        long offset = (long)((sentence.nextBoundary - sentence.prevBoundary) * 0.1);
        rangeStart = sentence.prevBoundary - offset;
        if(rangeStart< 0)rangeStart = 0;
        // Keeps the window from reaching more than minSpan before the sentence start; since this
        // only replaces a smaller value, rangeStart stays at or above zero.
        if (rangeStart + (minSpan) < sentence.startTime) rangeStart = sentence.startTime - (minSpan);
        rangeEnd = sentence.nextBoundary + offset;
        // Caps the window end at the media duration, read as durationSeconds * 1000.
        if(rangeEnd < (long) (DisplayModel.getInstance().durationSeconds * 1000.0)) rangeEnd = sentence.nextBoundary + offset;
        else rangeEnd = (long)(DisplayModel.getInstance().durationSeconds * 1000.0);
        // Keeps the window from reaching more than minSpan past the sentence end.
        if (rangeEnd> sentence.endTime + (minSpan)) rangeEnd = sentence.endTime + (minSpan);

        startFraction = (float) (sentence.startTime - rangeStart) / (rangeEnd - rangeStart);
        endFraction = (float) (sentence.endTime - rangeStart) / (rangeEnd - rangeStart);
        // A previous boundary at zero or below counts as no neighbour, so no left-edge shading or
        // PREV tap zone appears.
        if (sentence.prevBoundary > 0) prevFraction = (float) (sentence.prevBoundary - rangeStart) / (rangeEnd - rangeStart);
        else prevFraction = 0;
        // A next boundary at or past the duration counts as no neighbour, so nextFraction is 0 and
        // the NEXT tap zone is disabled.
        nextFraction = sentence.nextBoundary < (long) (DisplayModel.getInstance().durationSeconds * 1000.0) ? (float) (sentence.nextBoundary - rangeStart) / (rangeEnd - rangeStart) : 0;
    }
    /**
     * 10,000,000, which drawTimeline's divide by 1,000,000 shows as ten seconds of margin.
     */
    long minSpan = 10000000;
    /**
     * Dimensions are converted from dp here, so barTop, dotRadius, handleWidth and thumbHeight are
     * zero until the first select; each call replaces the touch listener with a new one.
     */
    public void select(int selectedIndexIn, EditLayerItem sentenceIn) {
        selectedIndex = selectedIndexIn;
        sentence = sentenceIn;
        recalculateBounds();
        barTop = DensityUtils.dpToPx(80, context);
        dotRadius = DensityUtils.dpToPx(2, context);
        handleWidth = DensityUtils.dpToPx(20, context);
        thumbHeight = DensityUtils.dpToPx(2, context);
        installTouchListener();
        invalidate();


    }

    public void installTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each gesture picks one dragMode on press, applies it on every move and clears it
                // on release; a press that hits no zone leaves the previous mode, which is NONE
                // after any finished gesture and null before the first.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        float y = event.getY();
                        dragStartX = touchDownX;
                        // Presses below barTop hit the ruler strip (neighbour icons and playhead);
                        // presses above it hit the range bar.
                        if (y > barTop) {
                            // The left handleWidth pixels jump to the previous sentence only when
                            // one is shown; this test wins over the playhead test near the left
                            // edge.
                            if (prevFraction > 0 && touchDownX < handleWidth) {
                                if(prevFraction>0) dragMode = DragMode.PREV;
                            }
                            else if (nextFraction != 0 && touchDownX > viewWidth - handleWidth) {
                                dragMode = DragMode.NEXT;

                            }
                            else if (touchDownX < thumbX + 30 && touchDownX > thumbX - 30) {
                                // Hits within 30 px of thumbX, the playhead x from the last
                                // drawPlayhead; thumbX stays 0 until the playhead has been drawn
                                // once.
                                dragMode = DragMode.THUMB;
                                if (listener != null) listener.onDragStart();
                            }
                        } else {
                            // The left handle zone spans 10% of its own x on either side plus
                            // handleOffset to the right; with width 1000, startFraction 0.25 and
                            // offset 40 it covers 225 to 315. Tested first, so it wins where zones
                            // overlap.
                            if (touchDownX > startFraction * .9 * viewWidth && touchDownX < startFraction * 1.1 * viewWidth + handleOffset) {
                                dragMode = DragMode.LEFT;
                            } else if (touchDownX > (startFraction * viewWidth + handleOffset) && touchDownX < (endFraction * viewWidth -handleOffset)) {
                                // The middle between the two handle zones moves the whole
                                // sentence.
                                dragMode = DragMode.ALL;
                            }
                            else if (touchDownX > endFraction * .9 * viewWidth - handleOffset && touchDownX < endFraction * 1.1 * viewWidth) {
                                dragMode = DragMode.RIGHT;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Fractions are rescaled by recalculateBounds after each accepted edit, so
                        // the same pixel delta can map to a different time on the next move.
                        dragDeltaX = event.getX() - dragStartX;
                        if (dragMode == DragMode.THUMB) {
                            float newThumbX = event.getX();
                            // Scrubbing maps the absolute finger x straight to a time instead of
                            // adding a delta; the view's own playhead moves only when setPlayhead
                            // is called.
                            dragStartX = dragDeltaX + dragStartX;
                            long newTime = (long) (rangeStart + (newThumbX / viewWidth) * (rangeEnd - rangeStart));
                            if (listener != null) listener.onRangeChanged(newTime, false);
                        }

                        if (dragMode == DragMode.LEFT) {
                            float newStartFraction = (startFraction * viewWidth + dragDeltaX) / viewWidth;
                            long startTime = (long) (rangeStart + newStartFraction * (rangeEnd - rangeStart));
                            long endTime = (long) (rangeStart + endFraction * (rangeEnd - rangeStart));
                            // Accepts a start after the previous boundary that either moves left
                            // of the current start or keeps at least minSentenceDuration before
                            // the end, so growing is always allowed and shrinking stops at the
                            // minimum length.
                            if (startTime > sentence.prevBoundary && (startTime< DisplayModel.getInstance().getSelectedObject().startTime || startTime < endTime - AppSettings.getInstance().minSentenceDuration)) {
                                startFraction = newStartFraction;
                                DisplayModel.getInstance().getSelectedObject().startTime = startTime;
                                if(DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence) ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).timeTextUpdated= true;
                                DisplayModel.getInstance().getSelectedObject().validate();
                                DisplayModel.getInstance().setPlaybackRange(startTime, sentence.endTime);
                                sentence.startTime = startTime;
                                // Advancing the reference only on acceptance means a rejected move
                                // leaves the handle where it was, and the finger must come back
                                // past it.
                                dragStartX = dragDeltaX + dragStartX;
                                // Rebuilds the window around the new start so the handle does not
                                // leave the view.
                                recalculateBounds();
                                if (listener != null) listener.onRangeChanged(startTime, true);
                                invalidate();
                            }
                            // Counted on every move event in this mode, whether or not the edit
                            // was accepted.
                            UserStatsNew.getInstance().currentSessionTimeDrag++;
                        } else if (dragMode == DragMode.ALL) {
                            float newStartFraction = (startFraction * viewWidth + dragDeltaX) / viewWidth;
                            float newEndFraction = (endFraction * viewWidth + dragDeltaX) / viewWidth;
                            long startTime = (long) (rangeStart + newStartFraction * (rangeEnd - rangeStart));
                            long endTime = (long) (rangeStart + newEndFraction * (rangeEnd - rangeStart));
                            // Both edges move together by the same delta, accepted only while
                            // strictly between the neighbour boundaries; unlike the handle edits
                            // this does not call onRangeChanged.
                            if (startTime > sentence.prevBoundary && endTime < sentence.nextBoundary) {
                                startFraction = newStartFraction;
                                endFraction = newEndFraction;
                                DisplayModel.getInstance().getSelectedObject().startTime = startTime;
                                DisplayModel.getInstance().getSelectedObject().endTime = endTime;
                                if(DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence) ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).timeTextUpdated= true;
                                DisplayModel.getInstance().getSelectedObject().validate();
                                DisplayModel.getInstance().setPlaybackRange(startTime, endTime);
                                sentence.startTime = startTime;
                                sentence.endTime = endTime;
                                dragStartX = dragDeltaX + dragStartX;
                                recalculateBounds();
                                invalidate();
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag++;
                        } else if (dragMode == DragMode.RIGHT) {
                            float newEndFraction = (endFraction * viewWidth + dragDeltaX) / viewWidth;
                            long startTime = (long) (rangeStart + (startFraction * (rangeEnd - rangeStart)));
                            long endTime = (long) (rangeStart + newEndFraction * (rangeEnd - rangeStart));
                            // Mirror of the left-handle rule: the end must stay before the next
                            // boundary and either grow or leave at least minSentenceDuration after
                            // the start.
                            if (endTime < sentence.nextBoundary && (endTime> DisplayModel.getInstance().getSelectedObject().endTime || endTime > startTime + AppSettings.getInstance().minSentenceDuration)) {
                                endFraction = newEndFraction;
                                DisplayModel.getInstance().getSelectedObject().endTime = endTime;
                                if(DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence) ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).timeTextUpdated= true;
                                DisplayModel.getInstance().getSelectedObject().validate();
                                DisplayModel.getInstance().setPlaybackRange(sentence.startTime, endTime);
                                sentence.endTime = endTime;
                                dragStartX = dragDeltaX + dragStartX;
                                recalculateBounds();
                                if (listener != null) listener.onRangeChanged(endTime, true);
                                invalidate();
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag++;

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragMode == DragMode.THUMB && listener != null)
                            listener.onDragEnd();
                        // Neighbour jumps fire on release, and only when that index exists in
                        // DisplayModel's sentence list.
                        if (dragMode == DragMode.PREV && selectedIndex > 0) {
                            DisplayModel.getInstance().selectSentence(selectedIndex-1, null, DisplayModel.SelectedSentnceMode.Timing);
                        } else if (dragMode == DragMode.NEXT && selectedIndex + 1 < DisplayModel.getInstance().getSentences().size()) {
                                DisplayModel.getInstance().selectSentence(selectedIndex+1, null, DisplayModel.SelectedSentnceMode.Timing);
                            }
                        // Called once at the end of any edit drag.
                        if(dragMode == DragMode.RIGHT || dragMode == DragMode.ALL || dragMode == DragMode.LEFT) DisplayModel.getInstance().deleteIfUnlocked();
                        dragMode = DragMode.NONE;
                        break;
                }
                // Consuming every event keeps the rest of each gesture coming to this listener.
                return true;
            }
        });
    }

    private enum DragMode {NONE, ALL, LEFT, RIGHT, PREV, NEXT, THUMB}

    /**
     * Stroke and text sizes here are raw pixels, unlike the dp-converted sizes set in select and
     * drawRangeBar.
     */
    public void initPaints() {
        activePaint = new Paint();
        activePaint.setAntiAlias(false);
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setColor(Color.parseColor("#FF0093FF"));
        activePaint.setStrokeWidth(3);

        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(false);
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setColor(Color.parseColor("#FFD8D8D8"));
        inactivePaint.setStrokeWidth(3);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(false);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.parseColor("#FF000000"));
        blackPaint.setStrokeWidth(3);

        thumbActivePaint = new Paint();
        thumbActivePaint.setAntiAlias(false);
        thumbActivePaint.setColor(Color.parseColor("#FF0093FF"));
        thumbInactivePaint = new Paint();
        thumbInactivePaint.setAntiAlias(false);
        thumbInactivePaint.setColor(Color.parseColor("#FFD8D8D8"));


        handleActivePaint = new Paint();
        handleActivePaint.setAntiAlias(false);
        handleActivePaint.setColor(Color.parseColor("#FF0093FF"));
        handleActivePaint.setStyle(Paint.Style.STROKE);
        handleActivePaint.setStrokeWidth(20);
        handleInactivePaint = new Paint();
        handleInactivePaint.setAntiAlias(false);
        handleInactivePaint.setColor(Color.parseColor("#FFD8D8D8"));
        handleInactivePaint.setStyle(Paint.Style.STROKE);
        handleInactivePaint.setStrokeWidth(20);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));

        // Icons are rasterised once and drawn at fixed positions in drawRangeBar.
        prevIcon = DensityUtils.toBitmap(context.getDrawable(R.drawable.ic_skip_previous_01));
        nextIcon = DensityUtils.toBitmap(context.getDrawable(R.drawable.ic_skip_next_01));

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setColor(Color.parseColor("#FFD8D8D8"));
        textPaint.setTextSize(30);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(false);
        markerPaint.setColor(Color.parseColor("#FF9B9B9B"));

        iconPaint = new Paint();
        iconPaint.setAntiAlias(false);
        iconPaint.setColor(Color.parseColor("#abababFF"));


    }

    /**
     * -1 lies below any rangeStart, since rangeStart never goes below zero, so no playhead is
     * drawn until setPlayhead succeeds.
     */
    private long playheadTime = -1;

    public void setPlayhead(long time) {
        // Times outside the current window are ignored, leaving the last drawn playhead in place.
        if (time < rangeStart || time > rangeEnd) return;
        playheadTime = time;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed on each draw; touch hit tests use the width from the most recent draw.
        viewWidth = getMeasuredWidth();
        getMeasuredHeight();

        if (selectedIndex == -1) return;
        drawRangeBar(canvas);
        drawTimeline(canvas);
        drawPlayhead(canvas);

    }

    protected void drawRangeBar(Canvas canvas) {

        // barHeight is set here and later read by drawPlayhead, so drawRangeBar must run first.
        barHeight = DensityUtils.dpToPx(60, context);
        Paint tempPaint = dragMode == DragMode.ALL ? inactivePaint : activePaint;
        canvas.drawRect(viewWidth * startFraction, 15, viewWidth * endFraction, barHeight -5, tempPaint);

        // Shades the area before the previous boundary and draws the skip icon in the ruler strip,
        // matching the PREV tap zone.
        if (prevFraction > 0) {
            canvas.drawBitmap(prevIcon, 5, barTop, iconPaint);
            canvas.drawRect(0, 10, viewWidth * prevFraction, barHeight - 5, iconPaint);
        }
        if (nextFraction>0){
            canvas.drawBitmap(nextIcon, 10 + viewWidth * nextFraction, barTop, iconPaint);
            canvas.drawRect( viewWidth * nextFraction, 10, viewWidth , barHeight - 5, iconPaint);
        }

        // Also read by the touch hit tests, so it is zero until the first draw.
        handleOffset = DensityUtils.dpToPx(15, context);
        tempPaint = (dragMode == DragMode.LEFT || dragMode == DragMode.ALL) ? handleInactivePaint : handleActivePaint;
        // Each handle is a bracket: top bar, vertical edge and bottom bar, extending 10 px outward
        // and handleOffset inward from the edge.
        canvas.drawLine(viewWidth * startFraction - 10, 10, viewWidth * startFraction + handleOffset, 10, tempPaint);
        canvas.drawLine(viewWidth * startFraction, 10, viewWidth * startFraction, barHeight, tempPaint);
        canvas.drawLine(viewWidth * startFraction - 10, barHeight, viewWidth * startFraction + handleOffset, barHeight, tempPaint);

        tempPaint = (dragMode == DragMode.ALL || dragMode == DragMode.RIGHT) ? handleInactivePaint : handleActivePaint;
        canvas.drawLine(viewWidth * endFraction - handleOffset, 10, viewWidth * endFraction + 10, 10, tempPaint);
        canvas.drawLine(viewWidth * endFraction, 10, viewWidth * endFraction, barHeight, tempPaint);
        canvas.drawLine(viewWidth * endFraction - handleOffset, barHeight, viewWidth * endFraction + 10, barHeight, tempPaint);

        // Three grip stripes centred on the selected range
        Paint fillPaint = dragMode == DragMode.ALL ? thumbInactivePaint : thumbActivePaint;
        float thumbCenterX = startFraction * viewWidth + (endFraction - startFraction) * viewWidth / 2;
        float thumbStartX = thumbCenterX - handleWidth / 2;
        for (int x = 0; x < 3; x++) {
            // With thumbHeight 2dp, each stripe sits 3dp above the previous one, leaving a 1dp gap
            // between 2dp-tall stripes.
            float sticky_top = (barHeight - thumbHeight * x * 3) / 2 + 10;
            canvas.drawRect(thumbStartX, sticky_top, thumbStartX + handleWidth, sticky_top + thumbHeight, fillPaint);
        }
    }

    public void drawPlayhead(Canvas canvas) {
        if (playheadTime < rangeStart || playheadTime > rangeEnd) return;
        float thumbWidth = DensityUtils.dpToPx(5, context);
        // Division is done in double so large time values keep their precision before scaling to
        // pixels.
        thumbX = (float) ((double) (playheadTime - rangeStart) / (double) (rangeEnd - rangeStart)) * viewWidth;
        canvas.drawRect(thumbX - thumbWidth / 2, barTop - barHeight / 3, thumbX + thumbWidth / 2, barTop + barHeight / 3, textPaint);
    }

    public void drawTimeline(Canvas canvas) {
        long visibleMicros = rangeEnd - rangeStart;
        // Whole seconds at each window edge; totalSeconds picks the tick density below.
        int visibleStartSeconds = (int) Math.floor(rangeStart / 1000000L);
        int visibleEndSeconds = (int) Math.floor(rangeEnd / 1000000L);
        int totalSeconds = visibleEndSeconds - visibleStartSeconds + 1;
        int maxLabels = viewWidth / 15;
        float tickStep;
        int labelStep;
        // Under 5 s: ticks every 0.25 s with every second labelled; under 10 s: every 0.5 s,
        // labels every 2 s; otherwise every 1 s, labels every 5 s. Example: window 1,000,000 to
        // 4,500,000 gives 4 seconds, so 0.25 s ticks and about 71 px apart at width 1000.
        if (totalSeconds < 5) {
            tickStep = 250000;
            labelStep = 1;
        } else if (totalSeconds < 10) {
            tickStep = 500000;
            labelStep = 2;
        } else {
            tickStep = 1000000;
            labelStep = 5;
        }

        float xStep = tickStep / visibleMicros * viewWidth;
        // Starts at the last tick at or before rangeStart, so the first x is zero or negative and
        // the ruler stays aligned to whole tick times as the window shifts.
        float x = ((float) Math.floor((double) rangeStart / tickStep) * tickStep - rangeStart) / visibleMicros * viewWidth;

        while (x < viewWidth) {
            long micros = rangeStart + (long) ((x / viewWidth) * visibleMicros);
            int seconds = (int) Math.floor((double) micros / 1000000);
            // Fractional part of the tick's second; forced to 1 for second zero so that only an
            // exact zero time gets a label there.
            double diff = seconds > 0 ? Math.abs((double) micros / 1000000 - seconds) : 1;

            // The 0.02 s tolerance absorbs float rounding from mapping x back to time, so a tick
            // meant to fall on a whole second still counts as one.
            boolean shouldLabel = seconds == 0 && micros == 0 || (seconds > 0 && diff < .02 && seconds % labelStep == 0);
            if (shouldLabel) {
                canvas.drawCircle(x, barTop, dotRadius, markerPaint);
                String label = DensityUtils.formatLabel(seconds);
                float labelWidth = textPaint.measureText(label);
                canvas.drawText(label, x - labelWidth / 2, barTop + dotRadius * 7, textPaint);
            } else {
                canvas.drawCircle(x, barTop, dotRadius, textPaint);
            }
            x += xStep;
        }
    }

}
