/*
 * Draws a horizontally scrolling subtitle timeline and lets the user select a sentence, then drag
 * its start, its end or its whole span by touch. Sentence times from the shared DisplayModel are
 * divided by 1,000,000 to get seconds and multiplied by pixelsPerSecond to give content x
 * positions; subtracting scrollOffset turns those into screen x. setCurrentTime moves the playhead
 * and recentres the view. onDraw paints the playhead, ruler, sentence boxes and selection in that
 * order, and the touch listener writes new times back into the model and seeks the player
 * controller. setSelectedSentence must run before drawing or dragging, because it sets
 * timelineWidth, the scale and timeRange.
 */
package com.calbetia.autocapCommon.visual.sentenceBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import timing.SentenceTimeRange;

import utils.DimensionUtils;

public class HorizontalTimeLineView extends View {

    /**
     * Which part of the timeline the current gesture moves: nothing, the whole selected sentence,
     * its start handle, its end handle, or the view itself.
     */
    private enum TimelineDragMode {
        NONE,
        ALL,
        LEFT,
        RIGHT,
        SCROLL
    }
    int viewWidth;
    int viewHeight;
    public TimelineDragMode dragMode;
    float playheadX;
    /**
     * Horizontal scale that onDraw recomputes as timelineWidth / visibleSeconds, so a 1400 px
     * timeline shows 7 seconds at 200 px per second.
     */
    float pixelsPerSecond;
    float trackHeight;
    /**
     * Content x of the selected sentence's start, and with selectionEndX its end; both are
     * refreshed in drawSelectedSentence and reused by the touch hit tests, so they reflect the
     * last frame drawn.
     */
    float selectionStartX;
    float handleWidth;
    public float contentWidth;
    Paint backgroundPaint;
   Paint linePaint;
    Paint rulerTextPaint;
    Paint whiteOutlinePaint;
    Paint outlinePaint;
    float labelGap;
    float markerSize;
    float sentenceBarHeight;
    float selectionEndX;
    /**
     * Screen x from which the current move delta is measured; it advances after each applied step,
     * so each delta covers only the new movement.
     */
    float dragStartX;
    Paint textStrokePaint;
    float touchX;
    float dragDeltaX;
    /**
     * Selection index for drawing; -1 skips drawSelectedSentence in onDraw.
     */
    int selectedIndex = -1;

    Paint selectedPaint;
    Paint selectedAlphaPaint;
    Paint sentenceTextPaint;
    Paint handlePaint;
    Paint handleAlphaPaint;
    int visibleSeconds = 7;
    /**
     * Starts at -1, so the first setCurrentTime call with a non-negative time is not skipped as
     * unchanged.
     */
    float currentTimeSeconds = -1F;
    Context context;
    float touchDownX;
    float currentTimeX;
    /**
     * Content x shown at the left edge of the view; it goes negative near the start, which shifts
     * time 0 to the right.
     */
    float scrollOffset;
    /**
     * Content x of the scroll position during a SCROLL gesture, seeded from currentTimeX on touch
     * down.
     */
    float scrollStartX;
    /**
     * Editable bounds for the selected sentence: minTime and maxTime limit the drags, while
     * startTime and endTime mirror the values applied.
     */
    SentenceTimeRange timeRange;
    StyleSelectedSentenceBarView.SentenceBarListener seekListener;
    /**
     * Screen width captured in setSelectedSentence; it stays zero until then, which makes
     * pixelsPerSecond zero as well.
     */
    float timelineWidth;

    public HorizontalTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setSeekListener(StyleSelectedSentenceBarView.SentenceBarListener seekListener) {
        this.seekListener = seekListener;
    }


    /**
     * Draws the selected sentence as an outlined box between two solid handles, each with a short
     * grip line, and drops the selection once it scrolls far out of view.
     */
    public void drawSelectedSentence(Canvas c) {


        try {
            if (DisplayModel.getInstance().selectedSentenceIndex == -1)
                return;
            // Sentence times are divided by 1,000,000 to get seconds; for example, a start of
            // 2,500,000 at 200 px per second gives content x 500.
            selectionStartX = DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedSentenceIndex).startTime / 1000000F * pixelsPerSecond;
            // The end is clamped to the video duration, which is scaled by 1000 into the sentence
            // time unit, so the right handle never passes the video's end.
            selectionEndX = (float) Math.min(DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedSentenceIndex).endTime, DisplayModel.getInstance().durationMs * 1000.0) / 1000000F * pixelsPerSecond;


            // Draws only when at least one edge lies strictly between scrollOffset and
            // scrollOffset + viewWidth.
            if ((selectionStartX > scrollOffset && selectionStartX < viewWidth + scrollOffset) || (selectionEndX > scrollOffset && selectionEndX < viewWidth + scrollOffset)) {
                Paint paintCurrent = selectedPaint;
                // While this handle is dragged, or the whole sentence is moved, it switches to the
                // translucent paint as drag feedback.
                if (dragMode == TimelineDragMode.LEFT || dragMode == TimelineDragMode.ALL )
                    paintCurrent = selectedAlphaPaint;

                //left handle
                RectF rectl = new RectF(selectionStartX - handleWidth - scrollOffset, 10, selectionStartX - scrollOffset, sentenceBarHeight - 5);
                c.drawRect(rectl, paintCurrent);

                // Grip line about two pixels wide at the handle's horizontal centre, spanning the
                // middle third of the bar height, cut out with the background paint.
                RectF rectli = new RectF(selectionStartX - scrollOffset - handleWidth + handleWidth / 2 - 1, (sentenceBarHeight - 15) / 3F, selectionStartX - scrollOffset - handleWidth / 2 + 1, (sentenceBarHeight - 15) / 3F * 2);
                c.drawRect(rectli, backgroundPaint);

                //selected area

                paintCurrent = handlePaint;
                if (dragMode == TimelineDragMode.ALL)
                    paintCurrent = handleAlphaPaint;

                // Inset two pixels from the handles at top and bottom; handlePaint is a stroke
                // paint, so only an outline is drawn.
                RectF rectb = new RectF(selectionStartX - scrollOffset, 12, selectionEndX - scrollOffset, sentenceBarHeight - 7);
                c.drawRect(rectb, paintCurrent);


                //right handle


                paintCurrent = selectedPaint;
                 if (dragMode == TimelineDragMode.RIGHT || dragMode == TimelineDragMode.ALL )
                    paintCurrent = selectedAlphaPaint;
                RectF rectr = new RectF(selectionEndX - scrollOffset, 10,  selectionEndX + handleWidth - scrollOffset, sentenceBarHeight - 5);
                c.drawRect(rectr, paintCurrent);

                RectF rectri = new RectF(selectionEndX - scrollOffset + handleWidth / 2 - 1, (sentenceBarHeight - 15) / 3F, selectionEndX - scrollOffset + handleWidth / 2 + 1, (sentenceBarHeight - 15) / 3F * 2);
                c.drawRect(rectri, backgroundPaint);

            }

            // Once the selection lies more than half a view width past either edge, it is cleared
            // and the timing listener is told. For example, with viewWidth 1000 and scrollOffset
            // 0, any start beyond 1500 clears it.
            if (selectionStartX > scrollOffset + viewWidth * 1.5 || selectionEndX < scrollOffset - viewWidth * 0.5) {
                DisplayModel.getInstance().selectedSentenceIndex = -1;
                mTimingListener.onSentenceChanged();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException("drawselected sentence",e);
        }

    }

    /**
     * Draws each visible sentence as a background-filled, black-outlined box with its text,
     * shortened one character at a time to fit.
     */
    public void drawSentences(Canvas c) {

        try {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                float startX = (DisplayModel.getInstance().getSentences().get(i).startTime / 1000000F) * pixelsPerSecond;
                float endX = (DisplayModel.getInstance().getSentences().get(i).endTime / 1000000F) * pixelsPerSecond;


                // Same visibility test as for the selection: an edge must fall strictly inside the
                // view.
                if ((startX > scrollOffset && startX < viewWidth + scrollOffset) || (endX > scrollOffset && endX < viewWidth + scrollOffset)) {
                    Paint paintText = sentenceTextPaint;

                    String line = DisplayModel.getInstance().getSentences().get(i).getSentenceText();
                    float width = paintText.measureText(line);
                    RectF rectb = new RectF(startX - scrollOffset, 10, endX - scrollOffset, sentenceBarHeight - 5);


                    c.drawRect(rectb, backgroundPaint);
                    c.drawRect(rectb, outlinePaint);
                    // Drops trailing characters until the text fits the box width or one character
                    // remains, so a very short sentence still shows one character even if it
                    // overflows.
                    while (endX - startX < width && line.length() > 1) {
                        line = line.substring(0, line.length() - 1);
                        width = paintText.measureText(line);
                    }

                    // Text starts 3 px inside the box, with its baseline halfway down the area
                    // below the top 15 px.
                    c.drawText(line, startX + 3 - scrollOffset, 15 + ((sentenceBarHeight - 15) / 2), paintText);
                } else if (endX > scrollOffset + viewWidth) {
                    // Setting i to the list size ends the loop at the first sentence that lies
                    // wholly right of the view, so later entries are not examined; this relies on
                    // sentences being ordered by time.
                    i = DisplayModel.getInstance().getSentences().size();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException("drwsentences",e);
        }
    }

    /**
     * Draws the playhead as a 3 dp wide bar of full track height, centred on currentTimeX in
     * screen space; setCurrentTime keeps it near the view centre.
     */
    public void drawPlayhead(Canvas c) {
        float playBarWidth = DimensionUtils.dpToPx(3, context);

        playheadX = currentTimeX - scrollOffset;
        c.drawRect(playheadX - playBarWidth / 2, 0, playheadX + playBarWidth / 2, trackHeight, linePaint);
    }

    /**
     * Draws the ruler with a tick every half second, taller ticks with a centred time label on
     * whole seconds, stopping at the right edge or at the video duration.
     */
    public void drawTimeScale(Canvas c) {
        try {
            float pixelsPerTick = pixelsPerSecond / 2;
            float starttime = scrollOffset / pixelsPerSecond;
            // startX is the screen x of the whole second at or before the left edge; for example,
            // scrollOffset 450 at 200 px/s gives starttime 2.25, startX -50 and a first tick at
            // 2.0 s.
            float startX = (float) (starttime - Math.floor(starttime)) * -pixelsPerSecond;
            double tickTime = Math.floor(starttime);
            // Near the start the ruler begins at second 0, moved right so that time 0 sits at its
            // scrolled screen position.
            if (starttime < 0) {
                tickTime = 0;
// For example, scrollOffset -300 draws the 0 s tick at x 300.
startX=(int) (-scrollOffset);
            }
            AppLogger.getInstance().log("pt:" + currentTimeSeconds + " st:" + starttime + " x:" + startX + " dt:" + tickTime + " vx:" + scrollOffset);


            // Each step moves half a second, which is 100 px at 200 px/s; the duration is divided
            // by 1,000,000 so it is compared in seconds.
            for (float x = startX; x <= viewWidth && tickTime <= VideoProjectManager.getInstance().getCurrentVideo().getDuration() / 1000000D; x += pixelsPerTick, tickTime += 0.5D) {
                // The exact comparison works because tickTime starts at a whole number and only
                // adds 0.5, and both are exact in a double.
                if(tickTime==Math.floor(tickTime)) {
                    c.drawLine(x, trackHeight - 15, x, trackHeight, rulerTextPaint);


                    String timeLabel = DimensionUtils.formatSeconds((int) tickTime);
                    c.drawText(timeLabel,
                            x - rulerTextPaint.measureText(timeLabel)/2,
                            trackHeight + labelGap * 7,
                            rulerTextPaint
                    );
                }else {
                    // Half-second ticks are 5 px tall, while whole-second ticks are 15 px.
                    c.drawLine(x, trackHeight - 5, x, trackHeight, linePaint);
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException("drawtrack",e);
        }
    }

    /**
     * Stores the selection and its editable range, resets the player range to the whole video, and
     * recomputes the scale and sizes from the screen width.
     */
    public void setSelectedSentence(int selected,SentenceTimeRange range) {
        selectedIndex = selected;
        timeRange=range;
        if(selected==-1){
            SentenceTimeRange fullRange=new SentenceTimeRange();
            fullRange.minTime=0;
            fullRange.maxTime=VideoProjectManager.getInstance().getCurrentVideo().getDuration();

        }
        DisplayModel.getInstance().playerController.setPlayRange(0, VideoProjectManager.getInstance().getCurrentVideo().getDuration(), true);
        trackHeight = DimensionUtils.dpToPx(80, context);
        labelGap = DimensionUtils.dpToPx(2, context);
        markerSize = DimensionUtils.dpToPx(20, context);
        timelineWidth = DimensionUtils.getScreenWidth(context);
        // Seven seconds fill one screen width.
        pixelsPerSecond = timelineWidth / visibleSeconds;
        // Total scrollable width is the duration padded by 3.5 seconds, plus half a screen; for
        // example, duration 10 at 200 px/s on a 1400 px screen gives 13.5 × 200 + 700 = 3400.
        contentWidth = ((float) VideoProjectManager.getInstance().getCurrentVideo().duration + 3.5F) * pixelsPerSecond + timelineWidth / 2;

        // Replaces any listener set before, since a view keeps only one touch listener.
        setupTouchListener();
        invalidate();

    }

    /**
     * Installs the gesture handler: touch down chooses the drag mode or selects a sentence, move
     * applies scrolling or timing edits, and up ends the edit and resets the mode.
     */
    public void setupTouchListener() {

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                touchX = event.getX();

                // Masking drops the pointer index bits, so multi-touch events map to their base
                // action.
                int action = event.getAction() & MotionEvent.ACTION_MASK;

                switch (action) {

                    case MotionEvent.ACTION_DOWN:


                        touchDownX = event.getX();

                        float y = event.getY();

                        dragStartX = touchDownX;

                        // Hit tests work in content x, so scrollOffset is added to the screen
                        // touch position.
                        float absoluteDownX = dragStartX + scrollOffset;

                        scrollStartX = currentTimeX;


                        // Only touches in the sentence bar band, with y between 10 and
                        // sentenceBarHeight, can grab handles or select a sentence; all other
                        // touches scroll.
                        if (y > 10 && y < sentenceBarHeight) {


                            if (DisplayModel.getInstance().selectedSentenceIndex > -1) {
                                // The handle zones reach 2 × handleWidth outside each edge, wider
                                // than the drawn handles; a point exactly on an edge matches no
                                // zone.
                                if ((absoluteDownX) > selectionStartX - handleWidth * 2 && (absoluteDownX) < selectionStartX) {
                                    dragMode = TimelineDragMode.LEFT;
                                    return true;
                                } else if ((absoluteDownX) > selectionStartX && (absoluteDownX) < selectionEndX) {
                                    dragMode = TimelineDragMode.ALL;
                                    return true;
                                }
                                else if ((absoluteDownX) > selectionEndX && (absoluteDownX) < selectionEndX + handleWidth * 2) {
                                    dragMode = TimelineDragMode.RIGHT;
                                    return true;
                                }
                            }

                            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                                // Converts the touch to sentence time units; for example, content
                                // x 500 at 200 px/s gives 2,500,000.
                                long time = (long) (absoluteDownX / pixelsPerSecond * 1000000F);
                                boolean selectedFound = false;
                                int i = 0;
                                // Linear search that picks the first sentence whose inclusive
                                // range holds the time.
                                while (i < DisplayModel.getInstance().getSentences().size() && !selectedFound) {

                                    if (time >= DisplayModel.getInstance().getSentences().get(i).startTime && time <= DisplayModel.getInstance().getSentences().get(i).endTime) {
                                        selectedFound = true;
                                    } else
                                        i++;

                                }
                                // A hit selects the sentence in both this view and DisplayModel,
                                // pauses playback and returns without entering SCROLL. dragMode
                                // stays as it was, normally NONE after the last release, so the
                                // moves in this gesture change nothing.
                                if (selectedFound) {
                                    selectedIndex = i;
                                    DisplayModel.getInstance().selectedSentenceIndex = selectedIndex;
                                    // Bounds for later drags are the previous sentence's end (or
                                    // 0) and the next sentence's start (or the video duration), so
                                    // edits cannot overlap neighbours.
                                    timeRange.minTime = i > 0 ? DisplayModel.getInstance().getSentences().get(i - 1).endTime : 0;
                                    timeRange.maxTime =i + 1 < DisplayModel.getInstance().getSentences().size() ? DisplayModel.getInstance().getSentences().get(i + 1).startTime : VideoProjectManager.getInstance().getCurrentVideo().getDuration();
                                    invalidate();
                                    DisplayModel.getInstance().playerController.pause();
                                    mTimingListener.onSentenceChanged();
                                    return true;
                                }

                            }

                                dragMode = TimelineDragMode.SCROLL;
                        }
                        // Any other touch down, including a miss inside the bar, scrolls the
                        // timeline.
                        dragMode = TimelineDragMode.SCROLL;
                        break;

                    case MotionEvent.ACTION_UP:


                        // Every release, whatever the mode, asks the model to finish the timing
                        // edit; resetting to NONE then lets setCurrentTime recentre the view
                        // again.
                        DisplayModel.getInstance().finishTimingEdit();
                        dragMode = TimelineDragMode.NONE;


                        break;


                    case MotionEvent.ACTION_MOVE:


                        // The delta is measured from the last applied position, not from touch
                        // down, because applied steps advance dragStartX.
                        dragDeltaX = event.getX() - dragStartX;
                        //drag scroll
                        if (dragMode == TimelineDragMode.SCROLL) {
                            // larger drags scroll further
                            float scrollDelta = dragDeltaX;
                            // For example, a 150 px step scrolls 300 px and a 350 px step scrolls
                            // 1750 px; steps below 100 px, including every leftward one, are used
                            // as they are.
                            if (scrollDelta >= 100) {
                                if (scrollDelta > 300)
                                    scrollDelta *= 5;
                                else
                                    scrollDelta *= 2;
                            }
                            // Dragging right moves to earlier content, like pulling the strip.
                            scrollStartX = scrollStartX - scrollDelta;

                                // The new position is converted to sentence time units and sent to
                                // the player controller rather than written to scrollOffset
                                // directly.
                                long newTime = (long) (scrollStartX / pixelsPerSecond * 1000000F);

                            DisplayModel.getInstance().playerController.scrollTo(newTime);

                            dragStartX += dragDeltaX;
                        }
                        //drag left sentence limit
                        else if (dragMode == TimelineDragMode.LEFT) {


                            // Proposed start time is the handle position from the last frame plus
                            // the finger movement.
                            long startTime = (long) ((selectionStartX + dragDeltaX) / pixelsPerSecond * 1000000F);
                            if (startTime > timeRange.minTime ) {
                                // Allowed when the start stays above the previous sentence's end
                                // and either moves earlier or leaves at least minSentenceDuration
                                // before the end; for example, end 5,000,000 and a minimum of
                                // 500,000 allow starts up to 4,499,999.
                                if ( (startTime < DisplayModel.getInstance().getSelectedItem().startTime || startTime < DisplayModel.getInstance().getSelectedItem().endTime - VideoProjectManager.getInstance().minSentenceDuration) ) {
                                    // An analytics event wraps each applied timing change and is
                                    // sent after validation.
                                    AnalyticsEvent ee=AnalyticsTracker.getInstance().startEvent("timing",DisplayModel.getInstance().getAnalyticsParams());

                                    DisplayModel.getInstance().getSelectedItem().startTime = startTime;
                                    if(DisplayModel.getInstance().getSelectedItem()instanceof DisplaySentence) ((DisplaySentence)DisplayModel.getInstance().getSelectedItem()).timeTextUpdated=true;
                                    DisplayModel.getInstance().getSelectedItem().validate();
                                    ee.send();

                                    timeRange.startTime = startTime;
                                    // dragStartX advances only on applied steps, so a rejected
                                    // movement keeps counting toward the next delta.
                                    dragStartX += dragDeltaX;
                                    // Seeks to the edited edge so the player shows that frame.
                                    DisplayModel.getInstance().playerController.seekTo(startTime, true);
                                    invalidate();
                                }
                            }
                            // Counted on every move event in this mode, whether or not the step
                            // was applied.
                            UserStatsNew.getInstance().currentSessionTimeDrag += 1;

                        }
                        //drag both sentence edges
                        else if (dragMode == TimelineDragMode.ALL) {

                            // Both edges shift by the same delta, which keeps the sentence's
                            // duration.
                            float lImitLeft = selectionStartX + dragDeltaX;
                            float lImitRight = selectionEndX + dragDeltaX;

                            int maxWidth = viewWidth;
                            long startTime = (long) (lImitLeft / pixelsPerSecond * 1000000F);
                            long endTime = (long) (lImitRight / pixelsPerSecond * 1000000F);
                            // Strict bounds: the start must stay above timeRange.minTime and the
                            // end below timeRange.maxTime, otherwise the whole step is dropped.
                            if (startTime > timeRange.minTime && endTime < timeRange.maxTime) {
                                AnalyticsEvent ee=AnalyticsTracker.getInstance().startEvent("timing",DisplayModel.getInstance().getAnalyticsParams());

                                DisplayModel.getInstance().getSelectedItem().startTime = startTime;
                                DisplayModel.getInstance().getSelectedItem().endTime = endTime;
                                if(DisplayModel.getInstance().getSelectedItem()instanceof DisplaySentence) ((DisplaySentence)DisplayModel.getInstance().getSelectedItem()).timeTextUpdated=true;

                                DisplayModel.getInstance().getSelectedItem().validate();
                                ee.send();
                                timeRange.startTime = startTime;
                                timeRange.endTime = endTime;
                                dragStartX += dragDeltaX;
                                DisplayModel.getInstance().playerController.seekTo(startTime, true);
                                invalidate();
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag += 1;

                        }
                        //drag right sentence edge
                        else if (dragMode == TimelineDragMode.RIGHT) {


                            // Mirror of the left handle: the end must stay below the next
                            // sentence's start, and shrinking must keep minSentenceDuration after
                            // the start.
                            long endTime = (long) ((selectionEndX + dragDeltaX) / pixelsPerSecond * 1000000F);
                            if (endTime < timeRange.maxTime ) {
                                if ( (endTime > DisplayModel.getInstance().getSelectedItem().endTime || endTime >  DisplayModel.getInstance().getSelectedItem().startTime+VideoProjectManager.getInstance().minSentenceDuration)) {
                                    AnalyticsEvent ee=AnalyticsTracker.getInstance().startEvent("timing",DisplayModel.getInstance().getAnalyticsParams());

                                    DisplayModel.getInstance().getSelectedItem().endTime = endTime;
                                    if(DisplayModel.getInstance().getSelectedItem()instanceof DisplaySentence) ((DisplaySentence)DisplayModel.getInstance().getSelectedItem()).timeTextUpdated=true;

                                    DisplayModel.getInstance().getSelectedItem().validate();
                                    ee.send();

                                    timeRange.endTime=endTime;
                                    dragStartX += dragDeltaX;
                                    DisplayModel.getInstance().playerController.seekTo(endTime, true);
                                    invalidate();
                                }
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag += 1;
                        }

                        break;
                }


                return true;
            }

        });


    }


    /**
     * Creates every paint once; the alpha variants at 160 of 255 mark what is being dragged.
     */
    public void initPaints() {


        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setColor(Color.parseColor("#183e26"));

        rulerTextPaint = new Paint();
        rulerTextPaint.setAntiAlias(false);
        rulerTextPaint.setColor(Color.parseColor("#FFD8D8D8"));
        rulerTextPaint.setTextSize(30);
        rulerTextPaint.setStrokeWidth(3);


        linePaint = new Paint();
        linePaint.setAntiAlias(false);
        linePaint.setColor(Color.parseColor("#FF9B9B9B"));
        linePaint.setStrokeWidth(3);


        textStrokePaint = new Paint();
        textStrokePaint.setAntiAlias(false);
        textStrokePaint.setColor(Color.parseColor("#FF9B9B9B"));
        textStrokePaint.setStrokeWidth(3);
        textStrokePaint.setTextSize(20);
        textStrokePaint.setStyle(Paint.Style.STROKE);


        whiteOutlinePaint = new Paint();
        whiteOutlinePaint.setAntiAlias(false);
        whiteOutlinePaint.setColor(Color.parseColor("#FFFFFFFF"));
        whiteOutlinePaint.setStrokeWidth(3);
        whiteOutlinePaint.setTextSize(20);
        whiteOutlinePaint.setStyle(Paint.Style.STROKE);

        sentenceTextPaint = new Paint();
        sentenceTextPaint.setAntiAlias(false);
        sentenceTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        sentenceTextPaint.setStyle(Paint.Style.FILL);
        sentenceTextPaint.setTextSize(30);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(Color.parseColor("#8bc34b"));
        selectedPaint.setStyle(Paint.Style.FILL);

        selectedAlphaPaint = new Paint();
        selectedAlphaPaint.setAntiAlias(false);
        selectedAlphaPaint.setColor(Color.parseColor("#8bc34b"));
        selectedAlphaPaint.setStyle(Paint.Style.FILL);
        selectedAlphaPaint.setAlpha(160);


        // Stroke style, so the selected area is drawn as an outline over the sentence box.
        handlePaint = new Paint();
        handlePaint.setAntiAlias(false);
        handlePaint.setColor(Color.parseColor("#8bc34b"));
        handlePaint.setStrokeWidth(3);
        handlePaint.setTextSize(20);
        handlePaint.setStyle(Paint.Style.STROKE);

        handleAlphaPaint = new Paint();
        handleAlphaPaint.setAntiAlias(false);
        handleAlphaPaint.setColor(Color.parseColor("#8bc34b"));
        handleAlphaPaint.setStrokeWidth(3);
        handleAlphaPaint.setTextSize(20);
        handleAlphaPaint.setStyle(Paint.Style.STROKE);
        handleAlphaPaint.setAlpha(160);

        // Black stroke drawn around each sentence box after its background fill.
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(false);
        outlinePaint.setColor(Color.parseColor("#000000"));
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setTextSize(20);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sizes come from dp values, so the bar scales with screen density; sentenceBarHeight bounds
     * both the drawing and the touch band.
     */
    public void initView() {
        trackHeight = DimensionUtils.dpToPx(80, context);
        labelGap = DimensionUtils.dpToPx(2, context);
        markerSize = DimensionUtils.dpToPx(20, context);
        sentenceBarHeight = DimensionUtils.dpToPx(60, context);
        handleWidth = DimensionUtils.dpToPx(9, context);
        initPaints();
        setupTouchListener();
        invalidate();
        dragMode = TimelineDragMode.NONE;



    }

    /**
     * Moves the playhead to a time in the same unit as sentence times; for example, 3,000,000 is 3
     * s, which is x 600 at 200 px/s.
     */
    public void setCurrentTime(long timeMs) {
        float t=(timeMs / 1000000F);
        if (t == currentTimeSeconds)
            return;
        currentTimeSeconds =t ;
        currentTimeX = currentTimeSeconds * pixelsPerSecond;


        // The view recentres on the playhead only when no handle or whole sentence is being
        // dragged, so the strip stays still during edits; for example, x 600 with viewWidth 1000
        // gives scrollOffset 100.
        if (dragMode == TimelineDragMode.NONE || dragMode == TimelineDragMode.SCROLL)
            scrollOffset = currentTimeSeconds * pixelsPerSecond - (viewWidth / 2);
         invalidate();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is read on every frame and used by every visibility test.
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        pixelsPerSecond = timelineWidth / visibleSeconds;


        // Drawing order sets the layering: sentence boxes cover the playhead where they overlap,
        // and the selection is drawn last, on top.
        drawPlayhead(canvas);
        drawTimeScale(canvas);
        drawSentences(canvas);
        if(selectedIndex!=-1){
            drawSelectedSentence(canvas);
        }

    }
    public void setTimingListner(TimingListener listener) {
        mTimingListener = listener;
    }

    TimingListener mTimingListener;

    /**
     * Told when the selected sentence changes, or when it is cleared by scrolling away.
     */
    public interface TimingListener {
        void onSentenceChanged();
    }


}
