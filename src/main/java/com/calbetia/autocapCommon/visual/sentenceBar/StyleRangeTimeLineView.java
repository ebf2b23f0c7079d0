/*
 * Draws a horizontal timeline strip for changing the start and end time of the selected sentence,
 * and turns drags of its two handles into new times. selectCurrentSentence must run first: it
 * builds the movable bounds in selectionRange, calls updateVisibleRange to map microsecond times
 * to fractions of the view width, sets the vertical layout and installs the touch listener. onDraw
 * then draws the selection bracket, the sentence blocks, the time ticks and the playhead from that
 * shared state. Each accepted drag step rewrites selectionRange, recomputes the window, seeks
 * playback to the new edge and redraws. Releasing a handle commits the change through
 * DisplayModel.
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

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import s9.DimensionUtils;
import u9.SentenceTimeRange;

import x9.PlayheadListener;

import z8.Drawables;

public class StyleRangeTimeLineView extends View implements PlayheadListener {

    /**
     * First and last sentence indexes covered by the dragged selection. Both start at the selected
     * sentence, and drags move them one step per move event. drawSentences fills sentences in this
     * inclusive range with the selected color.
     */
    public int selectedStartIndex;
    public int selectedEndIndex;
    Paint borderPaint;
    Paint allBorderPaint;
    Paint fillPaint, grayFillPaint, handlePaint, inactiveHandlePaint, whitePaint, timeTextPaint, tickPaint, dimPaint, blackPaint;
    Paint sentencePaint, selectedSentencePaint, sentenceTextPaint, sentenceOutlinePaint;

    Bitmap leftThumbBitmap;
    Bitmap rightThumbBitmap;

    /**
     * dragOffset is the x position where the last accepted move ended. Rejected moves leave it in
     * place, so their deltas add up until a move is accepted.
     */
    float dragDeltaX, dragOffset;
    float touchDownX;
    /**
     * Visible time window in microseconds. Both are -1 until updateVisibleRange runs, and every
     * time-to-pixel conversion divides by visibleEnd - visibleStart.
     */
    public long visibleStart = -1;
    public long visibleEnd = -1;

    /**
     * Set to LEFT or RIGHT by ACTION_DOWN and reset to NONE on ACTION_UP. Drawing uses it to gray
     * out the handle being dragged.
     */
    public DragTarget dragTarget;
    float playheadX;

    Context context;
    float timelineY, tickSpacing, labelOffset, gapSize;
    // Layout in pixels
    int viewWidth, viewHeight;
    SentenceTimeRange selectionRange;

    float handleWidth, trackHeight;
    /**
     * Positions as fractions of viewWidth within the visible window. 0 is the left edge and 1 is
     * the right edge.
     */
    float minStartPercent;
    float startPercent;
    float endPercent;
    float maxEndPercent;
    int currentSentenceIndex;

    /**
     * Largest margin, in microseconds (10 s), that the window may extend beyond either edge of the
     * selection.
     */
    long maxSpan = 10000000;

    public StyleRangeTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        currentSentenceIndex = -1;
        initPaints();
        setWillNotDraw(false);
    }

    private long playheadTime = -1;
    /**
     * Called by the playhead source. A time outside the window is dropped only while dragTarget is
     * NONE, so during a drag the playhead time is always stored. drawPlayhead still hides a time
     * outside the window.
     */
    @Override
    public void setPlayhead(long time) {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (time < visibleStart || time > visibleEnd) {
            if (dragTarget == DragTarget.NONE) {
                return;
            }
        }
        playheadTime = time;
        invalidate();
    }

    public void updateVisibleRange() {
        // selectionRange must already be set by selectCurrentSentence.
        SentenceTimeRange clickData = selectionRange;
        long endTime = clickData.maxMoveToEnd;
        visibleStart = clickData.minMoveToStart;
        // visibleStart is minMoveToStart floored at 0, but no more than maxSpan before the
        // selected start.
        visibleStart = visibleStart > 0 ? visibleStart : 0;
        if (visibleStart + maxSpan < clickData.selectedStartTime) {
            visibleStart = clickData.selectedStartTime - maxSpan;
        }
        visibleEnd = endTime;
        // visibleEnd is maxMoveToEnd capped at the playable duration, and then capped at maxSpan
        // past the selected end.
        visibleEnd = visibleEnd < VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration() ? visibleEnd : VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration();
        if (visibleEnd > clickData.selectedEndTime + maxSpan) {
            visibleEnd = clickData.selectedEndTime + maxSpan;
        }

        // Example: minMoveToStart 5 s, selection 10 s to 12 s, maxMoveToEnd 17 s and duration 60 s
        // give a window of 5,000,000 to 17,000,000 µs. startPercent is then 5/12 ≈ 0.417 and
        // endPercent 7/12 ≈ 0.583. The percents are finite only while visibleEnd > visibleStart.
        startPercent = (float) (clickData.selectedStartTime - visibleStart) / (float) (visibleEnd - visibleStart);
        endPercent = (float) (clickData.selectedEndTime - visibleStart) / (float) (visibleEnd - visibleStart);

        // A bound of 0 or less maps to 0, and a bound at or beyond the playable duration also maps
        // to 0.
        minStartPercent = clickData.minMoveToStart > 0 ? (float) (clickData.minMoveToStart - visibleStart) / (float) (visibleEnd - visibleStart) : 0;
        maxEndPercent = clickData.maxMoveToEnd < VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration() ? (float) (clickData.maxMoveToEnd - visibleStart) / (float) (visibleEnd - visibleStart) : 0;
        AppLogger.getInstance().log("startSelectedPercent:" + startPercent + " endSelectedPercent:" + endPercent);
    }

    protected void drawSelectionRange(Canvas canvas) {
        // trackHeight and handleWidth are set here on each draw. The touch hit test and
        // drawPlayhead read the values from the latest draw.
        trackHeight = DimensionUtils.dpToPx(60, context);
        Paint paint = (dragTarget == DragTarget.ALL) ? allBorderPaint : borderPaint;
        // The selection border is drawn first so the sentence blocks and the handles are painted
        // over it.
        canvas.drawRect(startPercent * viewWidth, 15, endPercent * viewWidth, trackHeight - 5, paint);

        drawSentences(canvas);

        handleWidth = DimensionUtils.dpToPx(15, context);
        // A handle turns gray while it, or the whole range, is being dragged.
        Paint startHandlePaint = (dragTarget == DragTarget.ALL || dragTarget == DragTarget.LEFT) ? inactiveHandlePaint : handlePaint;
        // Each handle is a bracket: short horizontal bars at y=10 and at trackHeight joined by a
        // vertical line at the edge. The left bracket opens to the right and the right bracket
        // opens to the left, each reaching handleWidth into the selection.
        canvas.drawLine(startPercent * viewWidth - 10, 10, startPercent * viewWidth + handleWidth, 10, startHandlePaint);
        canvas.drawLine(startPercent * viewWidth, 10, startPercent * viewWidth, trackHeight, startHandlePaint);
        canvas.drawLine(startPercent * viewWidth - 10, trackHeight, startPercent * viewWidth + handleWidth, trackHeight, startHandlePaint);

        Paint endHandlePaint = (dragTarget == DragTarget.ALL || dragTarget == DragTarget.RIGHT) ? inactiveHandlePaint : handlePaint;
        canvas.drawLine(endPercent * viewWidth - handleWidth, 10, endPercent * viewWidth + 10, 10, endHandlePaint);
        canvas.drawLine(endPercent * viewWidth, 10, endPercent * viewWidth, trackHeight, endHandlePaint);
        canvas.drawLine(endPercent * viewWidth - handleWidth, trackHeight, endPercent * viewWidth + 10, trackHeight, endHandlePaint);
    }

    public void drawSentences(Canvas canvas) {
        try {
            // visibleSentenceIndex counts only the drawn sentences. It picks one of five staggered
            // text rows so that labels of neighboring blocks do not overlap.
            long visibleTimeSpan = visibleEnd - visibleStart;
            int visibleSentenceIndex = 0;
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                // A sentence is drawn only if its start or its end lies strictly inside the
                // window. A sentence that covers the whole window from edge to edge matches
                // neither test.
                if ((((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).startTime > visibleStart && ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).startTime < visibleEnd) || (((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).endTime > visibleStart && ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).endTime < visibleEnd)) {
                    String sentenceText = ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).getSentenceText();
                    float startX = (float) (((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).startTime - visibleStart) / (float) visibleTimeSpan * viewWidth;
                    float endX = (float) (((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).endTime - visibleStart) / (float) visibleTimeSpan * viewWidth;
                    // Sentences whose index lies inside the inclusive selected range get the light
                    // green fill, and the rest get the dark fill.
                    Paint paint = (i >= selectedStartIndex && i <= selectedEndIndex) ? selectedSentencePaint : sentencePaint;
                    canvas.drawRect(startX, 10, endX, trackHeight - 5, paint);
                    canvas.drawRect(startX, 10, endX, trackHeight - 5, sentenceOutlinePaint);
                    float nameWidth = sentenceTextPaint.measureText(sentenceText);
                    // Drops one trailing character at a time until the text fits the block width
                    // or only one character is left.
                    while(endX - startX < nameWidth && sentenceText.length() > 1){
                        sentenceText = sentenceText.substring(0, sentenceText.length() - 1);
                        nameWidth = sentenceTextPaint.measureText(sentenceText);
                    }
                    // The row y is (trackHeight - 15) / 5 * row + 15. With trackHeight 180 px the
                    // rows sit at 15, 48, 81, 114 and 147 px.
                    canvas.drawText(sentenceText, startX + 3, (trackHeight - 15) / 5 * (visibleSentenceIndex % 5) +15, sentenceTextPaint);
                    visibleSentenceIndex++;
                }

                else if (visibleEnd > visibleEnd) {
                    i = DisplayModel.getInstance().getSentences().size();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException("drwsentences", e);
        }
    }

    public void drawPlayhead(Canvas canvas) {
        // With no time in the window the playhead is not drawn at all.
        if (playheadTime < visibleStart || playheadTime > visibleEnd) {
            return;
        }
        float lineWidth = DimensionUtils.dpToPx(5, context);
        // The ratio is computed in double before scaling, which keeps precision for large
        // microsecond values.
        playheadX = (float)((double)(playheadTime - visibleStart) / (double)(visibleEnd - visibleStart)) * viewWidth;
        // The bar is 5 dp wide, centered on playheadX, and reaches trackHeight / 3 above and below
        // timelineY.
        canvas.drawRect(playheadX - lineWidth / 2, timelineY - (trackHeight / 3), playheadX + lineWidth / 2, timelineY + (trackHeight / 3), timeTextPaint);
    }

    public void drawTimeTicks(Canvas canvas) {
        long timeSpan = visibleEnd - visibleStart;
        // The integer division truncates to whole seconds, so timespanSecond counts the whole
        // seconds touched by the window, both ends included.
        int startSecond = (int) Math.floor(visibleStart / 1000000);
        int timespanSecond = ((int) Math.floor(visibleEnd / 1000000) - startSecond + 1);
        int secondInterval;
        float microsecondInterval;
        double fractionalSecondLabelThresholdInSeconds;

        // Spans under 5 s get quarter-second ticks and spans under 10 s get half-second ticks.
        // Spans from 10 s to 30 s reach the <= 300 branch and get 1 s ticks. Spans over 30 s get
        // 10 s ticks.
        if (timespanSecond < 5) {
            secondInterval = 1;
            microsecondInterval = 250000;
            fractionalSecondLabelThresholdInSeconds  = 0.3;
        }
        else if (timespanSecond < 10) {
            secondInterval = 2;
            microsecondInterval = 500000;

            fractionalSecondLabelThresholdInSeconds  = 0.5f;
        }
        else if (timespanSecond > 30) {
            secondInterval = 5;
            microsecondInterval = 10000000;
            fractionalSecondLabelThresholdInSeconds = 10;
        }
        else if (timespanSecond > 120) {
            secondInterval = 5;
            microsecondInterval = 30000000;
            fractionalSecondLabelThresholdInSeconds = 6;
        }
        else if (timespanSecond <= 300) {
            secondInterval = 5;
            microsecondInterval = 1000000;
            fractionalSecondLabelThresholdInSeconds = 1;
        }
        else {
            secondInterval = 5;
            microsecondInterval = 60000000;
            fractionalSecondLabelThresholdInSeconds = 12;
        }

        // interval is the pixel distance between ticks. For a 12 s window 1000 px wide with 1 s
        // ticks, it is about 83.3 px.
        float interval = microsecondInterval / (float) timeSpan * viewWidth;

        // The first tick sits on the multiple of the tick interval at or before visibleStart, so
        // it lies at or left of x=0. Example: visibleStart 5,300,000 with 250,000 µs ticks rounds
        // down to 5,250,000, about 50,000 µs left of the edge.
        float pixelX = ((float) Math.floor((double) visibleStart / microsecondInterval) * microsecondInterval - visibleStart) / (float) timeSpan * viewWidth;

        int counter = 0;
        long time;
        String timeLineLog = "\u05b5m:" + secondInterval + "@";
        for (; pixelX < viewWidth; pixelX += interval) {
            // Each tick's time is recovered from its pixel position rather than counted up in
            // microseconds.
            time = visibleStart + (long) ((float) pixelX / (float) viewWidth * (float) timeSpan);

            int nearestSecond = (int) Math.floor(time / 1000000);

            double fraction = 1;
            if (time > 0) {
                // fraction is how far past its whole second the tick lies, in seconds. A time of 0
                // or less keeps fraction at 1.
                fraction = Math.abs(time / 1000000.0 - nearestSecond);
            }

            // A label needs counter > 3, so it comes at least five ticks after the previous label
            // and never on the first four ticks. It also needs time exactly 0, or a second past 0
            // that is a multiple of secondInterval with the tick less than the threshold past it.
            // A label can therefore land on a tick slightly after its second.
            if (counter > 3 && ((nearestSecond == 0 && time == 0) || nearestSecond > 0 && fraction < fractionalSecondLabelThresholdInSeconds  && nearestSecond % secondInterval == 0)) {
                // Draw second label
                canvas.drawLine(pixelX, timelineY - 15, pixelX, timelineY, timeTextPaint);

                String timestamp = DimensionUtils.formatSeconds(nearestSecond);
                timeLineLog += timestamp + ":" + (time / 1000000.0) + ",";
                // Labeled ticks are 15 px tall, with text centered under them. Plain ticks are 5
                // px tall.
                canvas.drawText(timestamp, pixelX - timeTextPaint.measureText(timestamp) / 2, timelineY + tickSpacing * 7, timeTextPaint);

                counter = 0;
            }
            else {
                canvas.drawLine(pixelX, timelineY - 5, pixelX, timelineY, tickPaint);
                counter++;
            }
        }
    }

    public void selectCurrentSentence() {
        // Builds the movable bounds as 5 s (5,000,000 µs) on each side of the selected sentence,
        // clamped to 0 and to the playable duration. Example: a sentence from 3 s to 6 s in an 8 s
        // project gives bounds 0 to 8,000,000.
        selectionRange = new SentenceTimeRange();
        selectionRange.minMoveToStart = DisplayModel.getInstance().getSelectedSentence().startTime > 5000000 ? DisplayModel.getInstance().getSelectedSentence().startTime - 5000000 : 0;
        selectionRange.maxMoveToEnd = DisplayModel.getInstance().getSelectedSentence().endTime + 5000000 < VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration() ? DisplayModel.getInstance().getSelectedSentence().endTime + 5000000: VideoProjectManager.getInstance().getCurrentProject().getPlayableDuration();

        // The location in the timeline where the current sentence starts and ends
        selectionRange.selectedStartTime = DisplayModel.getInstance().getSelectedSentence().startTime;
        selectionRange.selectedEndTime = DisplayModel.getInstance().getSelectedSentence().endTime;

        // The selection starts as the single selected sentence.
        selectedStartIndex = DisplayModel.getInstance().selectedSentenceIndex;
        selectedEndIndex = DisplayModel.getInstance().selectedSentenceIndex;
        updateVisibleRange();
        // timelineY and tickSpacing are read by drawTimeTicks and drawPlayhead, so this method
        // must run before the first draw that shows a selection.
        timelineY = DimensionUtils.dpToPx(80, context);
        tickSpacing = DimensionUtils.dpToPx(2, context);
        labelOffset = DimensionUtils.dpToPx(20, context);
        gapSize = DimensionUtils.dpToPx(2, context);

        // Installs a fresh listener on every call, replacing the one set before.
        setupTouchListener();
        invalidate();
    }

    public void setupTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                try {
                    final int action = e.getAction();
                    // ACTION_MASK removes the pointer index bits, so multi-touch down and up
                    // events do not match these cases.
                    final int actionCode = action & MotionEvent.ACTION_MASK;
                    long newStartTime, newEndTime;
                    float newStartX, newEndX;
                    switch (actionCode) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = e.getX();
                            e.getY();
                            dragOffset = touchDownX;
                            // The hit zones scale with position: the left zone runs from 0.9 to
                            // 1.1 times the handle x, plus handleWidth. With a 1000 px view and
                            // startPercent 0.5, it covers 450 to 550 + handleWidth px. The left
                            // zone is tested first and wins where the zones overlap. A touch in
                            // neither zone leaves dragTarget as it was.
                            if (touchDownX > (startPercent * .9) * viewWidth && touchDownX < startPercent * 1.1 * viewWidth + handleWidth) {
                                dragTarget = DragTarget.LEFT;
                            } else if (touchDownX > (endPercent * .9) * viewWidth - handleWidth && touchDownX < endPercent * 1.1 * viewWidth) {
                                dragTarget = DragTarget.RIGHT;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The delta is measured from the last accepted position, not from the
                            // previous event.
                            dragDeltaX = e.getX() - dragOffset;
                            if (dragTarget == DragTarget.THUMB) {
                                e.getX();
                                dragOffset += dragDeltaX;
                            }
                            if (dragTarget == DragTarget.LEFT) {
                                newStartX = startPercent * viewWidth + dragDeltaX;
                                // Converts the proposed pixel x back to microseconds within the
                                // current window.
                                newStartTime = (long) ((visibleEnd - visibleStart) * (newStartX / viewWidth) + visibleStart);

                                AppLogger.getInstance().log("dx:" + dragDeltaX + " newStartX:" + newStartX + " newstartSelectedPercent:" + (newStartX / viewWidth) + " newEndTime:" + newStartTime);
                                // A new start is accepted only strictly between minMoveToStart and
                                // the selected sentence's start time as reported by DisplayModel.
                                if (newStartTime > selectionRange.minMoveToStart && newStartTime < DisplayModel.getInstance().getSelectedSentence().startTime) {
                                    startPercent = newStartX / viewWidth;
                                    selectionRange.selectedStartTime = newStartTime;
                                    dragOffset += dragDeltaX;
                                    // Moves the first selected index back when the start passes
                                    // before the previous sentence's end. It moves forward when
                                    // the start passes the end of the sentence at that index, but
                                    // never beyond the selected sentence. Each move event changes
                                    // it by at most one.
                                    if (selectedStartIndex - 1 >= 0 && newStartTime < ((DisplaySentence) DisplayModel.getInstance().getSentences().get(selectedStartIndex - 1)).endTime) {
                                        selectedStartIndex--;
                                    } else if (selectedStartIndex + 1 <= DisplayModel.getInstance().selectedSentenceIndex && newStartTime > ((DisplaySentence) DisplayModel.getInstance().getSentences().get(selectedStartIndex)).endTime) {
                                        selectedStartIndex++;
                                    }

                                    // Within 0.5 s of the limit, the limit moves 0.5 s earlier on
                                    // each accepted move, floored at 0. This lets the window widen
                                    // to the left.
                                    if (selectionRange.minMoveToStart > 0 && newStartTime < selectionRange.minMoveToStart + 500000) {
                                        selectionRange.minMoveToStart = Math.max(selectionRange.minMoveToStart - 500000, 0);
                                    }
                                    // Recomputes startPercent from the new selectedStartTime and
                                    // the possibly wider window, replacing the value set above.
                                    updateVisibleRange();
                                    // Seeks playback so the preview shows the frame at the new
                                    // edge.
                                    DisplayModel.getInstance().playbackController.seekTo(newStartTime, true);
                                    invalidate();
                                }
                            } else if (dragTarget == DragTarget.RIGHT) {
                                newEndX = endPercent * viewWidth + dragDeltaX;
                                newEndTime = (long) ((visibleEnd - visibleStart) * (newEndX / viewWidth) + visibleStart);
                                AppLogger.getInstance().log("startX:" + touchDownX + " dx:" + (newEndX - touchDownX) + " newEndX:" + newEndX + " newEndSelectedPercent:" + (newEndX / viewWidth) +" newEndTime:" + newEndTime + " selectedEndTime:" + DisplayModel.getInstance().getSelectedSentence().endTime + " clickData.maxMoveToEnd:"  + selectionRange.maxMoveToEnd);
                                // A new end is accepted only below maxMoveToEnd and to the right
                                // of the start handle.
                                if (newEndTime < selectionRange.maxMoveToEnd && (newEndX / viewWidth) > startPercent) {
                                    endPercent = newEndX / viewWidth;
                                    selectionRange.selectedEndTime = newEndTime;
                                    dragOffset += dragDeltaX;
                                    // Mirrors the start index logic: the index steps forward when
                                    // the end passes the next sentence's start. It steps back when
                                    // the end falls before the start of the sentence at that
                                    // index, never below the selected sentence.
                                    if (selectedEndIndex + 1 < DisplayModel.getInstance().getSentences().size() && newEndTime > ((DisplaySentence) DisplayModel.getInstance().getSentences().get(selectedEndIndex + 1)).startTime) {
                                        selectedEndIndex++;
                                    } else if (selectedEndIndex - 1 >= DisplayModel.getInstance().selectedSentenceIndex && newEndTime < ((DisplaySentence) DisplayModel.getInstance().getSentences().get(selectedEndIndex)).startTime) {
                                        selectedEndIndex--;
                                    }
                                    // Auto scroll
                                    if (dragOffset > viewWidth * 0.85 && dragDeltaX > 0 && selectionRange.maxMoveToEnd < DisplayModel.getInstance().getDuration()) {
                                        selectionRange.maxMoveToEnd = Math.min(selectionRange.maxMoveToEnd + (selectionRange.maxMoveToEnd - selectionRange.minMoveToStart) / 10, DisplayModel.getInstance().getDuration());
                                    }
                                    updateVisibleRange();
                                    DisplayModel.getInstance().playbackController.seekTo(newEndTime, true);
                                    invalidate();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // PREV and NEXT act on release and step from currentSentenceIndex,
                            // staying within the sentence list.
                            if (dragTarget == DragTarget.PREV) {
                                if (currentSentenceIndex > 0) {
                                    DisplayModel.getInstance().selectSentence(currentSentenceIndex - 1, null, DisplayModel.SelectedSentnceMode.Timing);
                                }
                            } else if (dragTarget == DragTarget.NEXT) {
                                if (currentSentenceIndex + 1 < DisplayModel.getInstance().getSentences().size()) {
                                    DisplayModel.getInstance().selectSentence(currentSentenceIndex + 1, null, DisplayModel.SelectedSentnceMode.Timing);
                                }
                            }
                            // Only a handle or whole-range drag commits, once per gesture, after
                            // all move steps are done.
                            if(dragTarget == DragTarget.LEFT || dragTarget == DragTarget.RIGHT || dragTarget == DragTarget.ALL){
                                DisplayModel.getInstance().commitTimingChange();
                            }
                            dragTarget = DragTarget.NONE;
                            invalidate();
                            break;
                    }
                } catch (Exception ex) {
                    AppLogger.getInstance().logException("", ex);
                }
                // Returning true consumes every event, so the view keeps receiving the move and up
                // events of each gesture. Exceptions are logged and still consumed.
                return true;
            }
        });
    }

    /**
     * ACTION_DOWN in this listener only ever picks LEFT or RIGHT. THUMB moves only advance
     * dragOffset, and PREV and NEXT are handled on release.
     */
    private enum DragTarget {NONE, ALL, LEFT, RIGHT, PREV, NEXT, THUMB}

    /**
     * The handle paints use a 20 px stroke, so the bracket lines are much thicker than the 3 px
     * borders and ticks.
     */
    public void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#FF0093FF"));
        borderPaint.setStrokeWidth(3);

        allBorderPaint = new Paint();
        allBorderPaint.setAntiAlias(false);
        allBorderPaint.setStyle(Paint.Style.STROKE);
        allBorderPaint.setColor(Color.parseColor("#FFD8D8D8"));
        allBorderPaint.setStrokeWidth(3);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(false);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.parseColor("#FF000000"));
        blackPaint.setStrokeWidth(3);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setColor(Color.parseColor("#FF0093FF"));

        grayFillPaint = new Paint();
        grayFillPaint.setAntiAlias(false);
        grayFillPaint.setColor(Color.parseColor("#FFD8D8D8"));

        handlePaint = new Paint();
        handlePaint.setAntiAlias(false);
        handlePaint.setColor(Color.parseColor("#FF0093FF"));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(20);

        inactiveHandlePaint = new Paint();
        inactiveHandlePaint.setAntiAlias(false);
        inactiveHandlePaint.setColor(Color.parseColor("#FFD8D8D8"));
        inactiveHandlePaint.setStyle(Paint.Style.STROKE);
        inactiveHandlePaint.setStrokeWidth(20);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));

        leftThumbBitmap = DimensionUtils.drawableToBitmap(context.getDrawable(Drawables.left_thumb));
        rightThumbBitmap = DimensionUtils.drawableToBitmap(context.getDrawable(Drawables.right_thumb));


        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(false);
        timeTextPaint.setColor(Color.parseColor("#FFD8D8D8"));
        timeTextPaint.setTextSize(30);
        timeTextPaint.setStrokeWidth(3);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3);


        dimPaint = new Paint();
        dimPaint.setAntiAlias(false);
        dimPaint.setColor(Color.parseColor("#abababFF"));

        sentencePaint = new Paint();
        sentencePaint.setAntiAlias(false);
        sentencePaint.setColor(Color.parseColor("#183e26"));

        sentenceTextPaint = new Paint();
        sentenceTextPaint.setAntiAlias(false);
        sentenceTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        sentenceTextPaint.setStyle(Paint.Style.FILL);
        sentenceTextPaint.setTextSize(30);

        sentenceOutlinePaint = new Paint();
        sentenceOutlinePaint.setAntiAlias(false);
        sentenceOutlinePaint.setColor(Color.parseColor("#000000"));
        sentenceOutlinePaint.setStrokeWidth(3);
        sentenceOutlinePaint.setTextSize(20);
        sentenceOutlinePaint.setStyle(Paint.Style.STROKE);

        selectedSentencePaint = new Paint();
        selectedSentencePaint.setAntiAlias(false);
        selectedSentencePaint.setColor(Color.parseColor("#8bc34b"));
        selectedSentencePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read again on each frame because drawing scales every fraction by viewWidth.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Nothing is drawn while DisplayModel has no selected sentence. The selection range is
        // drawn first because it sets trackHeight, which drawPlayhead uses, and the playhead is
        // drawn last so it stays on top.
        if (DisplayModel.getInstance().selectedSentenceIndex != -1) {
            drawSelectionRange(canvas);
            drawTimeTicks(canvas);
            drawPlayhead(canvas);
        }
    }
}
