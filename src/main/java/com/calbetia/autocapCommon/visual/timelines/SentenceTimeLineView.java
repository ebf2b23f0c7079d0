/*
 * Draws a horizontal timeline of timed sentences, with a time ruler and a centred playhead, and
 * lets the user scroll it or retime the selected sentence by dragging. Times in microseconds
 * become content pixels through pixelsPerSecond (screen width divided by visible seconds), and
 * viewOffset is the content x at the left edge, so every draw subtracts it. setVisibleDuration
 * must run before drawing, because it is the only place screenWidth is set, and onDraw derives the
 * scale from it. setCurrentTime recentres the view on the playhead unless a selection drag is
 * active, and onDraw paints the playhead, ruler, sentence bars and then the selection handles. The
 * touch listener picks a target on press and, on move, either seeks through the DisplayModel
 * callback or edits the selected sentence's times with undo snapshots.
 */
package com.calbetia.autocapCommon.visual.timelines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import app.editor.actions.SentenceChangeAction;
import app.editor.actions.UndoManager;
import util.DensityUtil;
import selection.SelectionEvent;

public class SentenceTimeLineView extends View
{

    Context context;
    Paint darkPaint;
    Paint rulerTextPaint;
    Paint tickPaint;
    Paint sentenceTextPaint;
    Paint whiteStrokePaint;
    Paint greenPaint;
    Paint dimGreenPaint;
    Paint blackStrokePaint;
    Paint strokePaint;
    Paint greenStrokePaint;
    Paint dimGreenStrokePaint;

    float screenWidth;
    float trackHeight;
    float rulerHeight;
    float barHeight;
    int viewWidth;
    int viewHeight;
    float strokeWidth;
    float pixelsPerSecond;

    public float contentWidth;
    float visibleDurationSec = 7f;

    float currentTimeSec = -1f;
    /**
     * Playhead position in content pixels; playheadDrawX keeps the on-screen x from the last
     * drawPlayhead call.
     */
    float playheadX;
    float playheadDrawX;

    /**
     * Content x shown at the view's left edge; screen x = content x - viewOffset.
     */
    float viewOffset;
    /**
     * Finger movement since touchOriginX, recomputed on each move event.
     */
    float dragDeltaX;

    /**
     * Selection edges in content pixels, refreshed on every drawSelectedSentence; ACTION_DOWN hit
     * tests use the values from the last draw.
     */
    float selectionStartX;
    float selectionEndX;
    /**
     * Width of each grab handle; the touch zone beside each selection edge is twice this wide.
     */
    float handleWidth;

    /**
     * Created on the first sentence tap. rangeStart/rangeEnd hold the free gap in microseconds
     * between the neighbouring sentences, and startTime/endTime mirror the latest dragged times.
     */
    SelectionEvent neighborBounds;

    /**
     * Reference x for drag deltas; it is moved forward after each applied step, so each move event
     * applies only the new movement.
     */
    float touchOriginX;
    /**
     * Content x the scroll drag works from: the playhead on press, then updated on every scroll
     * move.
     */
    float scrollStartPos;
    /**
     * Set only when a sentence is tapped; onDraw draws the selection only when this is not -1,
     * while the selection edges themselves come from DisplayModel's index.
     */
    int selectedIndex = -1;

    float downX;
    float lastX;

    public TouchTarget touchTarget;

    /**
     * Which part of the timeline the current gesture drives: a selection handle, the whole
     * selection, scrolling, or nothing.
     */
    private enum TouchTarget
    {
        NONE,
        ALL,
        LEFT,
        RIGHT,
        SCROLL
    }

    StyleSelectedSentenceBarView.SelectionListener selectionListener;

    public void setSelectionListener(StyleSelectedSentenceBarView.SelectionListener listener)
    {
        this.selectionListener = listener;
    }

    /**
     * Reads the selected sentence from DisplayModel and converts its times to content pixels. For
     * example, a startTime of 2,500,000 µs at 200 px/s gives 500 px. The end is capped at the
     * model's duration times 1000. It draws a handle left of the start, an outline, and a handle
     * right of the end, each handle with a small grip, using the dim paints for whatever is being
     * dragged.
     */
    public void drawSelectedSentence(Canvas canvas)
    {
        try
        {

            if (DisplayModel.getInstance().selectedIndex != -1)
            {
                selectionStartX = ((float) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex).startTime / 1000000) * pixelsPerSecond;
                selectionEndX = ((float) Math.min(DisplayModel.getInstance().getSentences().get(
                        DisplayModel.getInstance().selectedIndex).endTime, (DisplayModel.getInstance().duration*1000.0)) / 1000000) * pixelsPerSecond;

                // Draws only when at least one edge lies strictly inside the visible content
                // range.
                if ((selectionStartX > viewOffset && selectionStartX < viewOffset + viewWidth) || (selectionEndX > viewOffset && selectionEndX < viewOffset + viewWidth))
                {
                    // The left handle spans handleWidth to the left of the start edge. It is
                    // dimmed while it or the whole selection is being dragged.
                    canvas.drawRect(selectionStartX - handleWidth - viewOffset, 10, selectionStartX - viewOffset, barHeight - 5, touchTarget == TouchTarget.LEFT || touchTarget == TouchTarget.ALL ? dimGreenPaint : greenPaint);

                    // Grip mark about 2 px wide in the middle of the left handle, covering the
                    // middle third of (barHeight - 15) vertically.
                    canvas.drawRect(selectionStartX - viewOffset - handleWidth + handleWidth / 2f - 1, (barHeight - 15) / 3f, selectionStartX - viewOffset - handleWidth / 2f + 1, ((barHeight - 15) / 3f) * 2f, darkPaint);

                    // Outline of the selected bar, slightly inset from the handles' top and
                    // bottom.
                    canvas.drawRect(selectionStartX - viewOffset, 12, selectionEndX - viewOffset, barHeight - 7, touchTarget == TouchTarget.ALL ? dimGreenStrokePaint : greenStrokePaint);

                    // Right handle spans handleWidth to the right of the end edge, dimmed for
                    // RIGHT or ALL drags.
                    canvas.drawRect(selectionEndX - viewOffset, 10, selectionEndX + handleWidth - viewOffset, barHeight - 5, touchTarget == TouchTarget.RIGHT || touchTarget == TouchTarget.ALL ? dimGreenPaint : greenPaint);

                    canvas.drawRect(selectionEndX - viewOffset + handleWidth / 2f - 1, (barHeight - 15) / 3f, selectionEndX - viewOffset + handleWidth / 2f + 1, ((barHeight - 15) / 3f) * 2f, darkPaint);

                }

                // Deselects once the start is more than half a view past the right edge, or the
                // end is more than half a view before the left edge. With viewOffset 0 and
                // viewWidth 1000, that means start > 1500 or end < -500. timingListener must
                // already be set.
                if(selectionStartX > viewOffset + viewWidth*1.5 || selectionEndX < viewOffset - viewWidth*0.5){

                    // selection is far off screen, deselect it
                    DisplayModel.getInstance().selectedIndex = -1;
                    timingListener.onSelectionChanged();

                }

            }
        }
        catch (Exception ex)
        {
            // Drawing errors are logged and swallowed, so a stale selected index skips only the
            // selection, not the rest of onDraw.
            AnalyticsModel.getInstance().logError("drawselected sentence", ex);
        }
    }

    /**
     * Draws every sentence that overlaps the view as a dark bar with a black outline, and draws
     * its text clipped to the bar's width. The early exit assumes the sentences are stored in
     * ascending time order.
     */
    public void drawSentences(Canvas canvas)
    {
        try
        {
            for (int x = 0; x < DisplayModel.getInstance().getSentences().size(); x++)
            {

                float left = ((float) DisplayModel.getInstance().getSentences().get(x).startTime / 1000000) * pixelsPerSecond;
                float right = ((float) DisplayModel.getInstance().getSentences().get(x).endTime / 1000000) * pixelsPerSecond;

                // Visible if either edge falls inside the view, or if the sentence spans the whole
                // view.
                if ((left > viewOffset && left < viewOffset + viewWidth) || (right > viewOffset && right < viewOffset + viewWidth) || (left < viewOffset && right > viewOffset + viewWidth))
                {

                    String txtToDraw = DisplayModel.getInstance().getSentences().get(x).getSentenceText();
                    float needed_size = sentenceTextPaint.measureText(txtToDraw);

                    canvas.drawRect(left - viewOffset, 10, right - viewOffset, barHeight - 5, darkPaint);
                    canvas.drawRect(left - viewOffset, 10, right - viewOffset, barHeight - 5, blackStrokePaint);

                    // Drops one trailing character at a time until the text fits. A 100 px bar
                    // with 160 px of text shrinks until it measures at most 100 px, and at least
                    // one character always remains.
                    while ((right - left) < needed_size && txtToDraw.length() > 1 )
                    {
                        txtToDraw = txtToDraw.substring(0, txtToDraw.length() - 1);
                        needed_size = sentenceTextPaint.measureText(txtToDraw);

                    }
                    // Text starts 3 px inside the bar's left edge, with its baseline near the
                    // vertical middle of the bar band.
                    canvas.drawText(txtToDraw, left + 3f - viewOffset, ((barHeight - 15) / 2f) + 15, sentenceTextPaint);

                }
                else if (right > (viewOffset + viewWidth))
                {
                    // Setting x to the list size ends the loop after the x++, because every later
                    // sentence would also start off-screen to the right.
                    x = DisplayModel.getInstance().getSentences().size();

                }
            }

        }
        catch (Exception ex)
        {
            AnalyticsModel.getInstance().logError("drwsentences", ex);

        }
    }

    /**
     * Since setCurrentTime sets viewOffset to playheadX minus half the view width, the playhead is
     * normally drawn at the view's centre. It is a 3 dp wide rectangle spanning the full track
     * height.
     */
    public void drawPlayhead(Canvas canvas)
    {

        float lineWidth = DensityUtil.dpToPx(3, context);
        float playheadX = this.playheadX - viewOffset;

        this.playheadDrawX = playheadX;

        canvas.drawRect(playheadX - lineWidth / 2, 0, playheadX + lineWidth / 2, trackHeight, tickPaint);

    }

    /**
     * Draws ticks every half second from the time at the left edge (current time minus half the
     * visible duration). Whole seconds get a taller tick and a centred label; half seconds get a
     * short tick.
     */
    public void drawRuler(Canvas canvas)
    {
        try
        {

            float pixelsPerStep = pixelsPerSecond / 2f;

            float startTime = currentTimeSec - (visibleDurationSec / 2f);
            double floor = Math.floor((double) startTime);
            // Shifts the first tick left by the fractional part of the start time. At current 10.3
            // s with 7 s visible, the start is 6.8 s, floor 6, and startX = -0.8 *
            // pixelsPerSecond, so the 6 s tick sits just off the left edge.
            float startX = -pixelsPerSecond * ((startTime - (float) floor));

            double startStep = Math.floor((double) startTime);

            // Near the beginning the left edge would be a negative time, so the ruler starts at 0
            // s instead. With current 1 s, viewWidth 1000 and 150 px/s, the 0 s tick lands at x =
            // 350.
            if (currentTimeSec < (visibleDurationSec / 2f))
            {
                startStep = 0;
                startX = (int) (viewWidth / 2.0 - (currentTimeSec * pixelsPerSecond));
            }

            // Stops at the view's right edge or at the project duration (microseconds converted to
            // seconds), whichever comes first.
            for (float x = startX; x <= viewWidth && startStep <= ((double) VideoProjectManager.getInstance().getProject().getDuration() / 1000000.0); x += pixelsPerStep)
            {

                // startStep starts at an integer and grows by 0.5, so whole seconds compare
                // exactly against their floor.
                if (startStep == Math.floor(startStep))
                {
                    canvas.drawLine((float) x, trackHeight - 15, (float) x, trackHeight, rulerTextPaint);
                    String txt = DensityUtil.formatTime((int) startStep);
                    canvas.drawText(txt, (float) x - rulerTextPaint.measureText(txt) / 2f, trackHeight + (strokeWidth * 7), rulerTextPaint);
                }
                else
                {
                    canvas.drawLine((float) x, trackHeight - 5, (float) x, trackHeight, tickPaint);
                }
                startStep += 0.5f;

            }
        }
        catch (Exception ex)
        {
            AnalyticsModel.getInstance().logError("drawtrack", ex);
        }
    }

    /**
     * Installs the gesture handling. ACTION_DOWN chooses the touchTarget, ACTION_MOVE scrolls or
     * edits timing, and ACTION_UP resets the target. Every path returns true, so the view keeps
     * receiving the rest of the gesture.
     */
    public void initTouchListener()
    {
        this.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {
                lastX = event.getX();
                final int eventAction = event.getAction();
                switch (eventAction & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:

                        downX = event.getX();
                        float y = event.getY();
                        touchOriginX = downX;
                        // Touch x converted to content pixels so it can be compared with selection
                        // and sentence positions.
                        float offscreenX = touchOriginX + viewOffset;
                        scrollStartPos = playheadX;
                        // Only presses in the bar band (y between 10 and barHeight) can hit a
                        // handle or a sentence; presses anywhere else scroll.
                        if (y > 10 && y < barHeight)
                        {

                            // Handles are tested before sentences, so pressing on an existing
                            // selection edits it instead of reselecting. Each handle zone extends
                            // 2 * handleWidth outward from its edge.
                            if (DisplayModel.getInstance().selectedIndex > -1)
                            {
                                if (offscreenX > selectionStartX - handleWidth * 2f && offscreenX < selectionStartX)
                                {

                                    touchTarget = TouchTarget.LEFT;
                                    return true;
                                }
                                else if (offscreenX > selectionStartX && offscreenX < selectionEndX)
                                {
                                    touchTarget = TouchTarget.ALL;
                                    return true;
                                }
                                else if (offscreenX > selectionEndX && offscreenX < (selectionEndX + handleWidth * 2f))
                                {
                                    touchTarget = TouchTarget.RIGHT;
                                    return true;
                                }
                            }

                            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences)
                            {
                                // Content pixels to microseconds: 600 px at 200 px/s gives
                                // 3,000,000 µs.
                                long sentenceTime = (long) ((offscreenX / pixelsPerSecond) * 1000000);
                                boolean clickedSentence = false;
                                int x = 0;
                                // Linear search for the first sentence whose [startTime, endTime]
                                // contains the time, with both ends inclusive.
                                while (x < DisplayModel.getInstance().getSentences().size() && !clickedSentence)
                                {

                                    if (sentenceTime >= DisplayModel.getInstance().getSentences().get(x).startTime && sentenceTime <= DisplayModel.getInstance().getSentences().get(x).endTime)
                                    {

                                        clickedSentence = true;
                                    }
                                    else
                                    {
                                        x++;
                                    }
                                }
                                if (clickedSentence)
                                {

                                    selectedIndex = x;
                                    DisplayModel.getInstance().selectedIndex = x;
                                    // the selection may move between the previous sentence's end and the next one's start
                                    if (neighborBounds == null) neighborBounds = new SelectionEvent();
                                    // The gap runs from the previous sentence's end (or 0 for the
                                    // first sentence) to the next sentence's start (or the project
                                    // duration for the last one).
                                    neighborBounds.rangeStart = x > 0 ? DisplayModel.getInstance().getSentences().get(x - 1).endTime : 0;
                                    neighborBounds.rangeEnd = x + 1 < DisplayModel.getInstance().getSentences().size() ? DisplayModel.getInstance().getSentences().get(x + 1).startTime : VideoProjectManager.getInstance().getProject().getDuration();

                                    invalidate();

                                    // A selecting tap returns without changing touchTarget, which
                                    // is NONE after the last ACTION_UP, so moves in this gesture
                                    // neither scroll nor edit.
                                    DisplayModel.getInstance().callback.onSelectionCleared();
                                    timingListener.onSelectionChanged();
                                    return true;

                                }

                            }
                            // A press in the bar band that hits no handle or sentence scrolls the
                            // timeline.
                            touchTarget = TouchTarget.SCROLL;
                            return true;
                        }

                        // Presses outside the bar band scroll; the break falls through to the
                        // final return true.
                        touchTarget = TouchTarget.SCROLL;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        dragDeltaX = event.getX() - touchOriginX;

                        if (touchTarget == TouchTarget.SCROLL)
                        {
                            // larger drags scroll faster
                            float scaledDelta = dragDeltaX;
                            // Rightward drags accelerate. Deltas under 100 px are used as is, 100
                            // to 300 px are doubled, and over 300 px are multiplied by 5, so 150
                            // becomes 300. Negative deltas are never scaled.
                            if (scaledDelta >= 100)
                            {
                                if (scaledDelta > 300)
                                {
                                    scaledDelta = 5 * scaledDelta;
                                }
                                else
                                {
                                    scaledDelta = 2 * scaledDelta;
                                }
                            }


                            // Dragging right moves the playhead earlier. newStart is the
                            // playhead's new content x, and dividing by pixelsPerSecond gives the
                            // seek time.
                            float newStart = scrollStartPos - scaledDelta;
                            long playheadMicrosecs = (long) (1000000 * (newStart / pixelsPerSecond));

                            scrollStartPos = newStart;

                            // viewOffset is not changed here; only setCurrentTime and
                            // setVisibleDuration recentre it.
                            DisplayModel.getInstance().callback.seekToPosition(playheadMicrosecs);

                            // Advances the origin so the next move measures only new movement.
                            touchOriginX += dragDeltaX;
                        }
                        else
                        {
                            // An edit drag with no selected object is logged and ignored.
                            if(DisplayModel.getInstance().selectedIndex == -1 || DisplayModel.getInstance().getSelectedObject() == null){

                                AnalyticsModel.getInstance().logMessage("HorizontalTimeLineView null drag");
                                return true;
                            }
                            try
                            {
                                if (touchTarget == TouchTarget.LEFT)
                                {
                                    // New start = last drawn start edge + finger delta. After
                                    // invalidate the edge is redrawn at the new time, so the steps
                                    // add up across move events.
                                    long syllableMicrosecs = (long) (1000000 * ((selectionStartX + dragDeltaX) / pixelsPerSecond));

                                    // Accepted if the new start stays after the previous
                                    // sentence's end, and either moves earlier than the current
                                    // start or still leaves freeWordLimitMillis before the end.
                                    if (syllableMicrosecs > neighborBounds.rangeStart && (syllableMicrosecs < DisplayModel.getInstance().getSelectedObject().startTime || syllableMicrosecs < (DisplayModel.getInstance().getSelectedObject().endTime - VideoProjectManager.getInstance().freeWordLimitMillis)))
                                    {
                                        // The undo action is taken before the times change and the
                                        // redo snapshot after validate, so undo and redo hold the
                                        // state before and after this step.
                                        SentenceChangeAction action = UndoManager.getInstance().wordAction("timing", DisplayModel.getInstance().getSelectedIndex());

                                        DisplayModel.getInstance().getSelectedObject().startTime = syllableMicrosecs;

                                        if (DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence)
                                        {
                                            DisplaySentence sent = (DisplaySentence) DisplayModel.getInstance().getSelectedObject();
                                            sent.timeTextUpdated = true;
                                        }

                                        DisplayModel.getInstance().getSelectedObject().validate();
                                        action.captureRedoSnapshot();

                                        neighborBounds.startTime = syllableMicrosecs;

                                        // The origin moves only when the step is accepted, so a
                                        // rejected drag keeps growing its delta until it lands
                                        // back in the allowed range.
                                        touchOriginX += dragDeltaX;
                                        invalidate();

                                    }

                                    // Counts every move event of a timing drag, whether the change
                                    // was accepted or not.
                                    UserStatsNew.getInstance().currentSessionTimeDrag ++;

                                }
                                else if (touchTarget == TouchTarget.ALL)
                                {

                                    // Both edges shift by the same delta, which keeps the
                                    // sentence's length.
                                    long startMicrosecs = (long) (1000000 * ((selectionStartX + dragDeltaX) / pixelsPerSecond));
                                    long endMicrosecs = (long) (1000000 * ((selectionEndX + dragDeltaX) / pixelsPerSecond));

                                    // The whole moved range must stay strictly inside the gap
                                    // between the neighbouring sentences.
                                    if (startMicrosecs > neighborBounds.rangeStart && endMicrosecs < neighborBounds.rangeEnd)
                                    {
                                        SentenceChangeAction action = UndoManager.getInstance().wordAction("timing", DisplayModel.getInstance().getSelectedIndex());
                                        DisplayModel.getInstance().getSelectedObject().startTime = startMicrosecs;
                                        DisplayModel.getInstance().getSelectedObject().endTime = endMicrosecs;

                                        if (DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence)
                                        {
                                            DisplaySentence sent = (DisplaySentence) DisplayModel.getInstance().getSelectedObject();
                                            sent.timeTextUpdated = true;
                                        }

                                        DisplayModel.getInstance().getSelectedObject().validate();
                                        action.captureRedoSnapshot();

                                        neighborBounds.startTime = startMicrosecs;
                                        neighborBounds.endTime = endMicrosecs;

                                        touchOriginX += dragDeltaX;
                                        invalidate();
                                    }

                                    UserStatsNew.getInstance().currentSessionTimeDrag ++;


                                }
                                else if (touchTarget == TouchTarget.RIGHT)
                                {
                                    // New end = last drawn end edge + finger delta, mirroring the
                                    // left-handle case.
                                    long syllableMicrosecs = (long) (1000000 * ((selectionEndX + dragDeltaX) / pixelsPerSecond));

                                    // Accepted if the new end stays before the next sentence's
                                    // start, and either moves later than the current end or still
                                    // leaves freeWordLimitMillis after the start.
                                    if (syllableMicrosecs < neighborBounds.rangeEnd && (syllableMicrosecs > DisplayModel.getInstance().getSelectedObject().endTime || syllableMicrosecs > (DisplayModel.getInstance().getSelectedObject().startTime + VideoProjectManager.getInstance().freeWordLimitMillis)))
                                    {
                                        SentenceChangeAction action = UndoManager.getInstance().wordAction("timing", DisplayModel.getInstance().getSelectedIndex());

                                        DisplayModel.getInstance().getSelectedObject().endTime = syllableMicrosecs;

                                        if (DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence)
                                        {
                                            DisplaySentence sent = (DisplaySentence) DisplayModel.getInstance().getSelectedObject();
                                            sent.timeTextUpdated = true;
                                        }


                                        DisplayModel.getInstance().getSelectedObject().validate();
                                        action.captureRedoSnapshot();
                                        neighborBounds.endTime = syllableMicrosecs;


                                        touchOriginX += dragDeltaX;
                                        invalidate();
                                    }

                                    UserStatsNew.getInstance().currentSessionTimeDrag ++;

                                }
                            } catch (Exception ex){
                                // Timing edit errors are logged and swallowed, so the gesture
                                // continues.
                                AnalyticsModel.getInstance().logError(" Sentence timing OnTouch", ex);
                            }
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        // Back to NONE, so setCurrentTime recentres the view again and the handles
                        // draw undimmed.
                        touchTarget = TouchTarget.NONE;

                        break;

                }


                return true;
            }

        });
    }

    /**
     * Builds every paint once. Each dim green paint matches its full counterpart except for alpha
     * 160 of 255, which marks the part being dragged.
     */
    public void initPaints()
    {
        darkPaint = new Paint();
        darkPaint.setAntiAlias(false);
        darkPaint.setColor(Color.parseColor("#183e26"));

        rulerTextPaint = new Paint();
        rulerTextPaint.setAntiAlias(false);
        rulerTextPaint.setColor(Color.parseColor("#FFD8D8D8"));
        rulerTextPaint.setTextSize(30);
        rulerTextPaint.setStrokeWidth(3);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setColor(Color.parseColor("#FF9B9B9B"));
        strokePaint.setStrokeWidth(3);
        strokePaint.setTextSize(20);
        strokePaint.setStyle(Paint.Style.STROKE);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setAntiAlias(false);
        whiteStrokePaint.setColor(Color.parseColor("#FFFFFFFF"));
        whiteStrokePaint.setStrokeWidth(3);
        whiteStrokePaint.setTextSize(20);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);

        sentenceTextPaint = new Paint();
        sentenceTextPaint.setAntiAlias(false);
        sentenceTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        sentenceTextPaint.setStyle(Paint.Style.FILL);
        sentenceTextPaint.setTextSize(30);

        greenPaint = new Paint();
        greenPaint.setAntiAlias(false);
        greenPaint.setColor(Color.parseColor("#8bc34b"));
        greenPaint.setStyle(Paint.Style.FILL);

        dimGreenPaint = new Paint();
        dimGreenPaint.setAntiAlias(false);
        dimGreenPaint.setColor(Color.parseColor("#8bc34b"));
        dimGreenPaint.setStyle(Paint.Style.FILL);
        dimGreenPaint.setAlpha(160);

        greenStrokePaint = new Paint();
        greenStrokePaint.setAntiAlias(false);
        greenStrokePaint.setColor(Color.parseColor("#8bc34b"));
        greenStrokePaint.setStrokeWidth(3);
        greenStrokePaint.setTextSize(20);
        greenStrokePaint.setStyle(Paint.Style.STROKE);

        dimGreenStrokePaint = new Paint();
        dimGreenStrokePaint.setAntiAlias(false);
        dimGreenStrokePaint.setColor(Color.parseColor("#8bc34b"));
        dimGreenStrokePaint.setStrokeWidth(3);
        dimGreenStrokePaint.setTextSize(20);
        dimGreenStrokePaint.setStyle(Paint.Style.STROKE);
        dimGreenStrokePaint.setAlpha(160);

        blackStrokePaint = new Paint();
        blackStrokePaint.setAntiAlias(false);
        blackStrokePaint.setColor(Color.parseColor("#000000"));
        blackStrokePaint.setStrokeWidth(3);
        blackStrokePaint.setTextSize(20);
        blackStrokePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Converts fixed dp sizes to pixels for this screen's density; handles are 9 dp wide and the
     * selectable bar band is 60 dp tall.
     */
    public void initView()
    {

        trackHeight = DensityUtil.dpToPx(80, context);
        strokeWidth = DensityUtil.dpToPx(2, context);
        rulerHeight = DensityUtil.dpToPx(20, context);
        barHeight = DensityUtil.dpToPx(60, context);
        handleWidth = DensityUtil.dpToPx(5+4, context);

        initPaints();
        initTouchListener();

        invalidate();
        touchTarget = TouchTarget.NONE;
    }

    /**
     * XML inflation constructor. context must be stored before initView because every dpToPx call
     * reads it.
     */
    public SentenceTimeLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Sets the zoom. For example, a 1080 px wide screen showing 7 s gives about 154.3 px/s. It
     * also recomputes the content width, places the playhead, centres it on the screen width, and
     * cancels any touch target.
     */
    public void setVisibleDuration(float durationSeconds)
    {
        touchTarget = TouchTarget.NONE;
        trackHeight = DensityUtil.dpToPx(80, context);
        strokeWidth = DensityUtil.dpToPx(2, context);
        rulerHeight = DensityUtil.dpToPx(20, context);

        screenWidth = DensityUtil.getScreenWidth(context);
        visibleDurationSec = durationSeconds;
        pixelsPerSecond = screenWidth / visibleDurationSec;
        // Scrollable width: the project duration divided by 1000, plus 3.5 s, times
        // pixelsPerSecond, plus half a screen.
        contentWidth = (pixelsPerSecond * ((float) VideoProjectManager.getInstance().getProject().duration / 1000f + 3.5f)) + (screenWidth/2f);
        playheadX = currentTimeSec * pixelsPerSecond;
        viewOffset = (currentTimeSec * pixelsPerSecond) - (screenWidth / 2f);
        invalidate();
    }

    /**
     * Moves the playhead to a time in microseconds, for example 5,000,000 µs at 200 px/s gives x =
     * 1000. Repeating the current time does nothing. currentTimeSec starts at -1, so the first
     * call, even with 0, always updates.
     */
    public void setCurrentTime(long micros)
    {
        float newTimeTouched = ((float) micros / 1000000);

        if (newTimeTouched == currentTimeSec)
        {
            return;
        }
        currentTimeSec = newTimeTouched;

        playheadX = currentTimeSec * pixelsPerSecond;
        // While a selection handle or the whole selection is being dragged, the view stays where
        // it is, so the bar under the finger does not slide.
        if (touchTarget == TouchTarget.NONE || touchTarget == TouchTarget.SCROLL)
        {
            // viewWidth / 2 is integer division. With the example above and a 1000 px view,
            // viewOffset becomes 500.
            viewOffset = (currentTimeSec * pixelsPerSecond) - (viewWidth / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Size is read on every draw, so the visibility tests follow layout changes.
        viewWidth = this.getMeasuredWidth();

        viewHeight = this.getMeasuredHeight();

        pixelsPerSecond = screenWidth / visibleDurationSec;

        // Later draws cover earlier ones, so the sentence bars paint over the playhead inside the
        // bar band.
        drawPlayhead(canvas);
        drawRuler(canvas);

        drawSentences(canvas);
        if(selectedIndex != -1){
            drawSelectedSentence(canvas);
        }

    }

    /**
     * Receives timeline events; onSelectionChanged is called after a tap selects a sentence and
     * after a far-off selection is cleared.
     */
    public interface TimingListener {
        void onTimingChanged(int newStart, int newEnd);

        void onSelectionChanged();

        void onTimingStart();
    }

    /**
     * Must be set before any tap selects a sentence or a selection scrolls far away, because both
     * call it directly.
     */
    TimingListener timingListener;

    public void setTimingListner(TimingListener listner)
    {
        this.timingListener = listner;
    }

}
