/*
 * Renders a horizontally scrolling timeline of the words in the sentence currently selected in
 * DisplayModel, and lets the user retime one word by dragging it. Word times are microseconds;
 * pixelsPerSecond turns them into absolute pixels, and scrollX, derived from rangeStartUs, shifts
 * those onto the screen. load must run first because it builds visibleRange, the zoom and the drag
 * bounds that onDraw and the touch handler read. onDraw draws the playhead, a coarse or fine
 * ruler, the word boxes and the selected word's handles, and stores the handle positions that the
 * touch listener tests on the next press. Accepted drags write the new timing into the selected
 * sentence inside an EditManager transaction and report the new time through the DisplayModel
 * timeline listener.
 */
package com.calbetia.autocapCommon.visual.timelines;

import edit.EditTransaction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import edit.EditManager;
import utils.UiUtils;
import timing.TimeRange;

public class WordsTimeLine extends View {

    /**
     * Kept for the dp-to-pixel conversions in init, load and drawCursor.
     */
    Context context;
    /**
     * Width in pixels of each grab handle beside the selected word, 20dp, set in both init and
     * load.
     */
    float handleWidth;
    /**
     * Playhead x on screen, playheadX minus scrollX; drawCursor writes it and ACTION_DOWN reads it
     * to hit-test the thumb within 30 pixels.
     */
    float cursorX;
    /**
     * Selected word's start x in absolute timeline pixels, not shifted by scrollX, written by
     * drawSelectedWord; the touch handler compares scrollX plus the touch x against it and adds
     * dragDelta to it, so it holds the value from the last draw.
     */
    float selStartX;
    /**
     * End x of the selected word, in the same absolute pixels as selStartX.
     */
    float selEndX;
    /**
     * Copied from handleWidth each time the selected word is drawn, and used by the ACTION_DOWN
     * handle hit-tests.
     */
    float selHandleWidth;
    /**
     * 2dp; ruler labels sit seven of these below trackHeight.
     */
    float smallGap;
    /**
     * Finger movement in pixels since dragOffset, recomputed on every ACTION_MOVE.
     */
    float dragDelta;
    /**
     * Bottom y of the ruler ticks and of the playhead bar, 80dp.
     */
    float trackHeight;
    /**
     * y boundary between the word boxes above and the ruler below; 60dp, set only in init, and
     * used both for drawing and for routing touches.
     */
    float wordsAreaHeight;
    /**
     * Absolute pixel offset of the left screen edge; onDraw recomputes it from rangeStartUs each
     * frame, and the scroll drag also sets it directly.
     */
    float scrollX;
    /**
     * Receives the thumb-drag start and the seeks while the playhead is dragged; it may be null,
     * and each use checks for that.
     */
    StyleSelectedSentenceBarView.SentenceStyleListener sentenceStyleListener;
    /**
     * Taken from DisplayModel.selectedSentenceIndex in load; the argument passed to load is not
     * stored here.
     */
    int sentenceIndex = -1;

    /**
     * Index into the selected sentence's wordItems, or -1 when no word is selected; load resets it
     * and a tap on a word sets it.
     */
    int selectedWordIndex = -1;
    // views size
    int viewWidth;
    int viewHeight;
    // The number of seconds per screen (zoom level)
    double zoomSeconds = 7;
    // The longest range shown without scrolling
    double maxSeconds = 7;
    // The current playhead time in seconds
    float currentTimeSec = -1;
    // paints
    Paint backgroundPaint;
    /**
     * Black outline drawn around every visible word box.
     */
    Paint wordOutlinePaint;
    Paint handleFillPaint;
    /**
     * Same color as handleFillPaint but with alpha 160; marks the handles that are being dragged.
     */
    Paint activeFillPaint;
    /**
     * Used for the labels and the tall ticks of both rulers.
     */
    Paint rulerPaint;
    /**
     * Used for short ruler ticks and for the playhead bar.
     */
    Paint tickPaint;
    Paint greyStrokePaint;
    Paint whiteStrokePaint;
    Paint wordTextPaint;
    Paint strokePaint;
    /**
     * Translucent outline for the selected word while it is dragged as a whole.
     */
    Paint activeStrokePaint;
    // state enums
    private enum DragMode {NONE, ALL, LEFT, RIGHT, SCROLL, THUMB}
    // state flags
    // the ui drag mode
    public DragMode dragMode;
    /**
     * Time in microseconds at the left screen edge, which onDraw turns into scrollX; load sets it
     * to the sentence start, a scroll drag moves it, and drawFineRuler resets it to
     * visibleRange.start.
     */
    long rangeStartUs;
    /**
     * Set from visibleRange.end by drawFineRuler.
     */
    long rangeEndUs;
    // the saved initial value for dragging calculations
    float dragOffset;
    /**
     * x of the last ACTION_DOWN in view pixels; it is also the point tested against the playhead.
     */
    float touchDownX;
    /**
     * Playhead position in absolute timeline pixels; setCurrentTime sets it and drawCursor
     * subtracts scrollX.
     */
    float playheadX;
    /**
     * The range of time shown by the timeline.
     */
    TimeRange visibleRange;
    // limits for dragging the selected word
    TimeRange wordBoundsRange;
    // scroll position when the drag began
    float scrollStartX;
    // The pixels per second of the timeline. This converts time values to screen pixel coordinates.
    float pixelsPerSecond;
    // The screen width in pixels
    float scrollPx;


    /**
     * Only sizes, paints and the touch listener are set up here; visibleRange stays null until
     * load, so load has to run before the view is first drawn.
     */
    public WordsTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    /**
     * The touch handler checks this listener for null before each call, so it can be left unset.
     */
    public void setSentenceStyleListener(StyleSelectedSentenceBarView.SentenceStyleListener listener) {
        sentenceStyleListener = listener;
    }



    /**
     * Draws the selected word on the canvas.
     *
     * @param canvas The canvas to draw on.
     */
    public void drawSelectedWord(Canvas canvas) {

        // Any failure here, such as selectedWordIndex being past the end of the selected
        // sentence's word list, is logged and the frame is drawn without the selection.
        try {
            // Times in microseconds are divided by a million and multiplied by pixelsPerSecond; a
            // start of 2,500,000 at 100 px/s is 250 absolute pixels, drawn at 250 minus scrollX.
            DisplaySentence displaySentence = (DisplaySentence) DisplayModel.getInstance().getSelectedSentence();

            // draw selected word
            selStartX = (displaySentence.wordItems.get(selectedWordIndex).getStartTime() / 1000000f) * pixelsPerSecond;
            selEndX = (displaySentence.wordItems.get(selectedWordIndex).getEndTime() / 1000000f) * pixelsPerSecond;
            selHandleWidth = handleWidth;

            // left border
            Paint leftPaint = dragMode ==  DragMode.LEFT || dragMode ==  DragMode.ALL ? activeFillPaint : handleFillPaint;
            // The left handle spans handleWidth pixels just left of the word start, from y 10 down
            // to 5 pixels above wordsAreaHeight; it takes the active paint while the left edge or
            // the whole word is being dragged.
            canvas.drawRect(selStartX - selHandleWidth - scrollX, 10, selStartX - scrollX, wordsAreaHeight - 5, leftPaint);
            // A 2-pixel bar in the background color, centered in the handle and covering the
            // middle third of the height, serves as a grip mark.
            canvas.drawRect(selStartX - scrollX - selHandleWidth + selHandleWidth / 2 -1, (wordsAreaHeight - 15) / 3f, selStartX - scrollX - selHandleWidth / 2+1, (wordsAreaHeight - 15) / 3f * 2f, backgroundPaint);
            // container
            Paint selPaint = dragMode == DragMode.ALL ? activeStrokePaint : strokePaint;
            // The outline sits 2 pixels inside the vertical extent of the handles.
            canvas.drawRect(selStartX - scrollX, 12, selEndX - scrollX, wordsAreaHeight - 7, selPaint);

            // right border
            Paint rightPaint = dragMode == DragMode.RIGHT || dragMode == DragMode.ALL ? activeFillPaint : handleFillPaint;
            // The right handle and its grip mirror the left side, starting at the word end.
            canvas.drawRect(selEndX - scrollX, 10, selEndX + selHandleWidth - scrollX, wordsAreaHeight - 5, rightPaint);
            canvas.drawRect(selEndX - scrollX + selHandleWidth / 2 - 1, (wordsAreaHeight - 15) / 3f, selEndX - scrollX + selHandleWidth / 2+1, (wordsAreaHeight - 15) / 3f * 2f, backgroundPaint);

        }
        catch (Exception ex){
            AppLogger.getInstance().logException("drawSelectedWord", ex);
        }

    }

    /**
     * Draws a vertical line at the cursor position on the canvas.
     *
     * @param canvas the canvas to draw on
     */
    public void drawCursor(Canvas canvas) {
        // line
        float thickness = 3;

        // vertical 0
        cursorX = (playheadX - scrollX);

        // The bar is 3dp wide, centered on cursorX, and runs from the top of the view down to
        // trackHeight.
        float hsW = UiUtils.dpToPx(thickness, context);

        canvas.drawRect(cursorX - hsW / 2, 0, cursorX + hsW / 2, trackHeight, tickPaint);

    }

    /**
     * Draws the fine ruler on the canvas, with tick marks and labels for time intervals.
     *
     * @param canvas the canvas to draw on
     */
    public void drawFineRuler(Canvas canvas) {

        // Unlike the coarse ruler, this maps visibleRange straight across viewWidth and ignores
        // scrollX; it also overwrites rangeStartUs, which onDraw turns into scrollX on the next
        // frame.
        rangeStartUs = visibleRange.start;
        rangeEndUs = visibleRange.end;
        long rangePeriodUs = rangeEndUs - rangeStartUs;
        // Whole seconds at each end; the inclusive count picks the tick step. For example 1.1 s to
        // 4.6 s gives 1 and 4, so a count of 4.
        int s = (int) Math.floor(rangeStartUs / 1000000L);
        int e = (int) Math.floor(rangeEndUs / 1000000L);
        int rangePeriodSecs = e - s + 1;

        int maxTicks = viewWidth / 15;
        float sliceSize;
        int skipModula = 1;
        int labelsUntilSkip = 0;
        double putSliceAt = 0;

        // figure out the best label step
        if (rangePeriodSecs < 5) {
            // Under 5 seconds: ticks every 0.25 s, and any second can be labelled if its tick
            // lands within 0.3 s past it. Under 10: 0.5 s ticks and labels on even seconds.
            // Otherwise: 1 s ticks and labels on multiples of 5.
            sliceSize = 250000;
            putSliceAt = 0.3;
        }
        else if (rangePeriodSecs < 10) {
            sliceSize = 500000;
            skipModula = 2;
            putSliceAt = 0.5;
        }
        else {
            sliceSize = 1000000;
            skipModula = 5;
            putSliceAt = 1;
        }

        // Pixels between ticks; a 250,000 µs step over a 3,500,000 µs span on a 700-pixel view
        // gives 50.
        float gapWidth = (sliceSize / rangePeriodUs) * viewWidth;

        // start pos
        float startPos = (float) Math.floor((double) rangeStartUs / sliceSize) * sliceSize - rangeStartUs;
        // startPos is the distance back to the previous multiple of the step, zero or negative, so
        // the first tick falls at or left of x 0. With a start of 1,100,000 it is 1,000,000 minus
        // 1,100,000, so -100,000 µs, which is -20 pixels in the example above.
        float x = (startPos / rangePeriodUs * viewWidth) ;

        // create time index
        String neverPrint = "";
        neverPrint += "\u05b5m:" + skipModula + "@";

        while (x < viewWidth) {

            // Converts the tick's x back to microseconds; ts is its whole second and aftert how
            // far past that second it lies. aftert stays 1 for t at or below zero, so the only
            // label there is at exactly zero.
            long t = (long) (x / viewWidth * rangePeriodUs) + rangeStartUs;

            int ts = (int) Math.floor(t/1000000);
            double aftert = 1;
            if (t > 0) { aftert = Math.abs(t / 1000000d - ts); }

            // label only after at least four plain ticks
            if (labelsUntilSkip > 3 && ((ts == 0 && t == 0) || (ts > 0 && aftert < putSliceAt) && ts % skipModula == 0)) {

                // The counter starts at 0, so the first four ticks on screen are never labelled
                // even when they fall on a second. Labelled ticks are 15 pixels tall, with their
                // text centered on the tick 7 smallGaps below trackHeight.
                canvas.drawLine(x, trackHeight - 15, x, trackHeight, rulerPaint);
                String label = UiUtils.formatSeconds(ts);
                neverPrint += label +":" + t/1000000d + ",";
                canvas.drawText(label, x - rulerPaint.measureText(label) / 2, (trackHeight + (smallGap * 7)), rulerPaint);
                labelsUntilSkip = 0;
            }
            else {
                // default: 5 tick bottom
                canvas.drawLine(x, trackHeight - 5, x, trackHeight, tickPaint);
                labelsUntilSkip++;
            }
            x += gapWidth;
        }
    }

    /**
     * Draws the coarse ruler on the canvas.
     *
     * @param canvas the canvas to draw on.
     */
    public void drawCoarseRuler(Canvas canvas) {

        // Steps in half seconds from the half-second mark at or left of the screen edge.
        // watermarkInterval is the pixel width of half a second truncated to an int; 700 pixels at
        // a 7 s zoom gives 50.
        try {

            // Calculate the interval in pixels between 0.5-second ticks
            int watermarkInterval = (int) (viewWidth / zoomSeconds / 2.0);

            // get first
            float scrollSeconds = scrollX / pixelsPerSecond;
            // scrollSeconds is the time at the left edge; its fraction past the whole second,
            // times pixelsPerSecond, places that second's mark at zero or to the left.
            float secondRemainder = scrollSeconds - (float) Math.floor(scrollSeconds);
            // the offset of the screen of the first whole second
            float offset = -pixelsPerSecond * secondRemainder;
            // the value of the first second
            double sec = Math.floor(scrollSeconds);

            // If that whole second lies more than one step off screen, drawing starts from the
            // following half second. At 100 px/s a left edge at 12.7 s gives offset -70, which
            // moves to -20 for 12.5 s, so 13 s lands at 30 and is labelled.
            if (offset < -watermarkInterval) {
                offset += watermarkInterval;
                sec += 0.5;
            }
            // Stops at the right edge or at the project duration, converted from microseconds, so
            // no marks are drawn past the end of the video.
            while (offset <= viewWidth && sec <= VideoProjectManager.getInstance().getCurrentProject().getDuration() / 1000000d) {

                // sec only grows by 0.5, which is exact in a double, so this equality picks out
                // whole seconds. Those get a 15-pixel tick and a centered label; half seconds get
                // a 5-pixel tick.
                if (sec == Math.floor(sec)) {
                    canvas.drawLine(offset, trackHeight - 15, offset, trackHeight, rulerPaint);

                    String at = UiUtils.formatSeconds((int) sec);
                    float textWidth = rulerPaint.measureText(at);
                    float centeredX = offset - textWidth / 2;
                    canvas.drawText(at, centeredX, trackHeight + (smallGap * 7), rulerPaint);
                } else {
                    canvas.drawLine(offset, trackHeight - 5, offset, trackHeight, tickPaint);
                }
                offset += watermarkInterval;
                sec += 0.5;

            }
        } catch (Exception ex) {
            AppLogger.getInstance().logException("drawtrack", ex);
        }
    }

    /**
     * Draws the words of the selected sentence onto the canvas.
     *
     * @param canvas the canvas on which to draw the words
     */
    public void drawWords(Canvas canvas) {

        // The word boxes use the same absolute-pixel mapping as the selected word, shifted left by
        // scrollX.
        DisplaySentence displaySentence = (DisplaySentence) DisplayModel.getInstance().getSelectedSentence();

        // draw words
        for (int i = 0; i < displaySentence.wordItems.size(); i++) {

            // A zero duration is replaced in the model itself with 0.025 seconds, so the box has
            // some width (2.5 pixels at 100 px/s), and the word text is logged.
            if (displaySentence.wordItems.get(i).duration == 0) { displaySentence.wordItems.get(i).duration = 0.025; AppLogger.getInstance().log("fail dur0 " + displaySentence.wordItems.get(i).text); }
            float startX = (displaySentence.wordItems.get(i).getStartTime() / 1000000f) * pixelsPerSecond;
            float endX = (displaySentence.wordItems.get(i).getEndTime() / 1000000f) * pixelsPerSecond;

            // A word is drawn only when its start or end x lies strictly inside the visible span
            // from scrollX to scrollX plus viewWidth.
            if ((startX > scrollX && startX < scrollX + viewWidth) || (endX > scrollX && endX < scrollX + viewWidth)) {

                // draw rect
                String wordText = displaySentence.wordItems.get(i).text;
                // The label is cut one character at a time from the end until it fits the box,
                // always keeping at least one character even if that still overflows. A 40-pixel
                // box holding a 60-pixel word keeps dropping letters until the measured width is
                // at most 40.
                float width = wordTextPaint.measureText(wordText); // calculate width of the text

                // Each box is filled and then outlined, with the same vertical extent as the
                // selection handles.
                canvas.drawRect(startX - scrollX, 10, endX - scrollX, wordsAreaHeight - 5, backgroundPaint);
                canvas.drawRect(startX - scrollX, 10, endX - scrollX, wordsAreaHeight - 5, wordOutlinePaint);

                // start the truncation loop
                while ((endX - startX) < width && wordText.length() > 1) {
                    // remove the last character
                    wordText = wordText.substring(0, wordText.length() - 1);
                    // recalculate the width
                    width = wordTextPaint.measureText(wordText);
                }

                // Text starts 3 pixels inside the box, with its baseline halfway down the area
                // below a 15-pixel top band.
                canvas.drawText(wordText, startX + 3 - scrollX, (wordsAreaHeight - 15) / 2 + 15, wordTextPaint);
            }
            else if (endX > scrollX + viewWidth) // we are past view, stop
            {
                // Setting i to the size ends the loop at the first word that lies wholly past the
                // right edge, so later words are not measured.
                i = displaySentence.wordItems.size();
            }
            // cont if not in range
        }
    }



    /**
     * Loads the data for rendering the view.
     */
    public void load(int sentenceIndex, TimeRange range) {

        // The sentenceIndex argument is not read; the index comes from DisplayModel, and the
        // passed range is replaced below by the selected sentence's own start and end.
        try
        {
            this.sentenceIndex = DisplayModel.getInstance().selectedSentenceIndex;
            selectedWordIndex = -1;
            visibleRange = range;

            // start at beginning
            currentTimeSec = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).startTime / 1000000f;
            // The playhead sits at 0 until setCurrentTime is called, while rangeStartUs puts the
            // left edge at the sentence start.
            playheadX = 0;
            rangeStartUs = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).startTime;

            visibleRange = new TimeRange();
            visibleRange.start = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).startTime;
            visibleRange.end = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).endTime;
            // Until a word is tapped, drags are bounded by the whole sentence; a tap narrows the
            // bounds to the gap between the neighbouring words.
            wordBoundsRange = new TimeRange();
            wordBoundsRange.start = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).startTime;
            wordBoundsRange.end = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).endTime;
            // set the zoom level
            zoomSeconds = (visibleRange.end - visibleRange.start ) > (long)maxSeconds * 1000000 ? maxSeconds : (visibleRange.end - visibleRange.start ) / 1000000d;
            // set heights and widths for this session
            trackHeight = UiUtils.dpToPx(80, context);
            // The zoom chosen above caps one screen at maxSeconds. A 3.2 s sentence gives 3.2, so
            // it fills the width exactly; a 12 s one gives 7 and must be scrolled.
            smallGap = UiUtils.dpToPx(2, context);
            handleWidth = UiUtils.dpToPx(20, context);
            // This pixelsPerSecond is based on the screen width; onDraw recomputes it from the
            // measured view width on every frame, and touch handling uses whichever value was set
            // last.
            scrollPx = UiUtils.getScreenWidth(context);
            // calculate pixels per second based on width and zoom level
            pixelsPerSecond = scrollPx / (float) zoomSeconds;
            // set the time range
            DisplayModel.getInstance().timelineListener.setTimeRange(visibleRange.start, visibleRange.end, true);

            // add touch listeners
            setupTouchListener();

            invalidate();

        }
        catch (Exception ex)
        {
            AppLogger.getInstance().logException("WordsTimeLine init", ex);
        }
    }

    /**
     * Sets up the touch listener for this timeline view.
     * <p>
     * Pressing down selects a word or one of the handles of the selected word, grabs the playhead
     * or starts scrolling. Dragging moves the playhead, scrolls the timeline or changes the timing
     * of the selected word. Releasing resets the dragMode to NONE.
     */
    public void setupTouchListener() {
        // add touch actions
        this.setOnTouchListener(new OnTouchListener() {
            // Always returns true, so this view consumes every event of a gesture.
            public boolean onTouch(View view, MotionEvent motionEvent) {


                final int action = motionEvent.getAction();
                // Masking keeps only the action code and drops the pointer index carried by
                // multi-touch events.
                switch (action & MotionEvent.ACTION_MASK) {
                    // user has began to touch
                    case MotionEvent.ACTION_DOWN:
                        // save position
                        touchDownX = motionEvent.getX();
                        float touchY = motionEvent.getY();
                        // the offset we save is the position we touched
                        // so you keep your finger at same point where it was first touched
                        dragOffset = touchDownX;
                        // track last scroll
                        scrollStartX = scrollX;
                        // amt is the touch in absolute timeline pixels, the same space as
                        // selStartX, selEndX and word times multiplied by pixelsPerSecond.
                        float amt = (scrollX + touchDownX);

                        // check if on a word
                        if (touchY > 10 && touchY < wordsAreaHeight) {

                            // With a word selected, a press is tested in turn against the left
                            // handle, the word body and the right handle, each with strict bounds,
                            // so a press exactly on an edge falls through to word selection.
                            if (selectedWordIndex > -1) {

                                if (amt > selStartX - selHandleWidth && amt < selStartX) {
                                    dragMode = DragMode.LEFT;
                                    return true;
                                }
                                if (amt > selStartX && amt < selEndX) {
                                    dragMode = DragMode.ALL;
                                    return true;
                                }
                                if (amt > selEndX && amt < selEndX + selHandleWidth) {
                                    dragMode = DragMode.RIGHT;
                                    return true;
                                }
                            }

                            // select new word
                            DisplaySentence displaySentence = (DisplaySentence) DisplayModel.getInstance().getSelectedSentence();
                            // Otherwise the press is converted to microseconds and the first word
                            // whose inclusive start-to-end span contains it is selected; continue
                            // skips the increment, so i stays on that word.
                            long clickedUs = (long) (amt / pixelsPerSecond * 1000000);

                            boolean foundit = false;
                            int i = 0;
                            while (i < displaySentence.wordItems.size() && foundit == false) {

                                if (clickedUs >= displaySentence.wordItems.get(i).getStartTime() &&
                                        clickedUs <= displaySentence.wordItems.get(i).getEndTime()) {
                                    foundit = true;
                                    continue;
                                }
                                i++;
                            }
                            if (foundit) {

                                selectedWordIndex = i;
                                // set up these times so we can limit drags
                                wordBoundsRange.start = i > 0 ? displaySentence.wordItems.get(i - 1).getEndTime() : 0;
                                wordBoundsRange.end = i + 1 < displaySentence.wordItems.size() ? displaySentence.wordItems.get(i + 1).getStartTime() : displaySentence.endTime;
                                invalidate();
                                // set the selected one
                                DisplayModel.getInstance().timelineListener.onWordSelected();
                                return true;
                            }

                        }

                        //
                        // over timebar check player time
                        //
                        if (touchY > wordsAreaHeight) {

                            // The playhead can be grabbed only in the ruler area, within 30 pixels
                            // of cursorX, and only when the visible span is shorter than
                            // maxSeconds, that is, when the view does not scroll.
                            if ((visibleRange.end - visibleRange.start) < (long) maxSeconds * 1000000) {

                                if (touchDownX < cursorX + 30 && touchDownX > cursorX - 30) {
                                    dragMode = DragMode.THUMB;
                                    if (sentenceStyleListener != null) {
                                        sentenceStyleListener.onThumbDragStarted();
                                    }
                                    return true;
                                }
                            }
                        }
                        // Any other press starts a scroll when the span exceeds maxSeconds, and
                        // otherwise does nothing until release.
                        if ((visibleRange.end - visibleRange.start) > (long) maxSeconds * 1000000) {
                            dragMode = DragMode.SCROLL; // position is now the last scrollpx
                        } else {
                            // inactivity
                            dragMode = DragMode.NONE;
                        }

                        break;
                    // a drag has continued
                    case MotionEvent.ACTION_MOVE:
                        // get movement
                        dragDelta = motionEvent.getX() - dragOffset;

                        // moving player head
                        if (dragMode == DragMode.THUMB) {

                            // Thumb drags seek to the absolute time under the finger; adding
                            // dragDelta to dragOffset makes it equal to the current x.
                            float currentX = motionEvent.getX();
                            dragOffset += dragDelta;
                            long pos = (long) ((currentX + scrollX) / pixelsPerSecond * 1000000);
                            if (sentenceStyleListener != null) {
                                sentenceStyleListener.seekTo(pos, false);
                            }
                        }

                        if (dragMode == DragMode.SCROLL) {

                            // speed up on fast drags
                            float dd = Math.abs(dragDelta) < 100 ? dragDelta : Math.abs(dragDelta) > 300 ? dragDelta * 5 : dragDelta * 2;
                            // The scroll step dd above is the raw delta under 100 pixels, doubled
                            // from 100 to 300, and multiplied by 5 beyond 300, so a 150-pixel move
                            // scrolls 300 pixels. Dragging right lowers the scroll position.
                            float neww = scrollStartX - dd;

                            long pos = (long) (neww / pixelsPerSecond * 1000000);
                            // The new left-edge time must stay within visibleRange; otherwise the
                            // move is dropped and dragOffset stays put. When it is accepted,
                            // scrollStartX and dragOffset both advance, so each event applies only
                            // the movement since the last accepted one.
                            if (pos >= visibleRange.start && pos < visibleRange.end) {
                                rangeStartUs = pos;
                                scrollStartX = neww;
                                scrollX = scrollStartX;
                                DisplayModel.getInstance().timelineListener.scrollTo(pos);
                                dragOffset += dragDelta;
                            }
                        }
                        // moving handles or container
                        else if (dragMode == DragMode.LEFT)
                        {
                            // The left edge moves by the drag delta while the end stays fixed. The
                            // move is taken if it stays after wordBoundsRange.start and either
                            // moves left or leaves more than 25,000 µs before the end. A word at
                            // 2,000,000 to 2,300,000 rejects a new start of 2,290,000 because it
                            // is not below 2,275,000.
                            long newStartUs = (long) ((selStartX + dragDelta) / pixelsPerSecond * 1000000);
                            // The end time is read before the edit so that the duration can be
                            // recomputed with the end kept in place.
                            long endtime = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).getEndTime();
                            if (newStartUs > wordBoundsRange.start && (newStartUs < ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).getStartTime() ||
                                    newStartUs < ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).getEndTime() - 25000))
                            {
                                // begin edit
                                EditTransaction editTransaction = EditManager.getInstance().beginTransaction("wordTiming", DisplayModel.getInstance().getSnapshot());
                                // edit
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).starttime = newStartUs / 1000000.0;
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).duration = (endtime - newStartUs) / 1000000.0;

                                // The change is made between beginTransaction, which records
                                // DisplayModel's snapshot, and end. A new TextSentenceItem is
                                // given the same wordItems list by reference and attached to the
                                // sentence before validate runs.
                                TextSentenceItem clone = new TextSentenceItem();
                                clone.wordItems = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems;
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).textSentenceItem = clone;


                                // validate
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).validate();
                                // end transaction
                                editTransaction.end();

                                // dragOffset advances only on an accepted move, so a rejected move
                                // is measured again from the same point on the next event; the
                                // player then seeks to the new start.
                                visibleRange.editStart = newStartUs;
                                dragOffset += dragDelta;
                                // update path from timelines
                                DisplayModel.getInstance().timelineListener.seekTo(newStartUs, true);
                                invalidate();
                            }
                            // The drag counter grows on every move event in this mode, whether or
                            // not the move was accepted.
                            UserStatsNew.getInstance().currentSessionTimeDrag += 1;
                        } else if (dragMode == DragMode.ALL) {
                            // The whole word shifts by dragDelta. Both new ends must stay strictly
                            // inside wordBoundsRange, and the duration is recomputed from the two
                            // converted ends.
                            float newStart = selStartX + dragDelta;
                            float newEnd = selEndX + dragDelta;

                            int width = viewWidth;
                            long newStartUs = (long) (newStart / pixelsPerSecond * 1000000);
                            long newEndUs = (long) (newEnd / pixelsPerSecond * 1000000);


                            if (newStartUs > wordBoundsRange.start && newEndUs < wordBoundsRange.end) {
                                // begin edit
                                EditTransaction editTransaction = EditManager.getInstance().beginTransaction("wordTiming", DisplayModel.getInstance().getSnapshot());
                                // edit
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).starttime = newStartUs / 1000000.0;
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).duration = (newEndUs - newStartUs) / 1000000.0;

                                TextSentenceItem clone = new TextSentenceItem();
                                clone.wordItems = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems;
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).textSentenceItem = clone;


                                // validate
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).validate();
                                // end transaction
                                editTransaction.end();

                                // The edited range is recorded on visibleRange, and the player
                                // seeks to the new start, as for the left handle.
                                visibleRange.editStart = newStartUs;
                                visibleRange.editEnd = newEndUs;
                                dragOffset += dragDelta;
                                // update path from timelines
                                DisplayModel.getInstance().timelineListener.seekTo(newStartUs, true);
                                invalidate();
                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag += 1;
                        } else if (dragMode == DragMode.RIGHT)
                        {
                            // The start is taken from the model and only the duration changes. The
                            // new end must stay before wordBoundsRange.end and either grow or stay
                            // more than 25,000 µs after the start.
                            float newStart = selStartX;
                            float newEnd = selEndX + dragDelta;


                            long newStartUs = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).getStartTime();
                            long newEndUs = (long) (newEnd / pixelsPerSecond * 1000000);

                            if (newEndUs < wordBoundsRange.end && (newEndUs > ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).getEndTime() ||
                                    newEndUs > ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).getStartTime() + 25000)) {

                                // begin edit
                                EditTransaction editTransaction = EditManager.getInstance().beginTransaction("wordTiming", DisplayModel.getInstance().getSnapshot());
                                // edit
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems.get(selectedWordIndex).duration = (newEndUs - newStartUs) / 1000000.0;

                                TextSentenceItem clone = new TextSentenceItem();
                                clone.wordItems = ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).wordItems;
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).textSentenceItem = clone;


                                // validate
                                ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).validate();
                                // end transaction
                                editTransaction.end();

                                // The new end is recorded on wordBoundsRange.editEnd, and the
                                // player seeks to the new end rather than the start.
                                wordBoundsRange.editEnd = newEndUs;
                                dragOffset += dragDelta;
                                // update path from timelines
                                DisplayModel.getInstance().timelineListener.seekTo(newEndUs, true);
                                invalidate();

                            }
                            UserStatsNew.getInstance().currentSessionTimeDrag += 1;
                        }
                        break;
                    // done dragging
                    case MotionEvent.ACTION_UP:

                        // Release tells DisplayModel the touch ended and clears the mode; other
                        // actions, such as a cancel, leave dragMode as it was.
                        DisplayModel.getInstance().onTouchEnded();
                        dragMode = DragMode.NONE;
                        break;

                }
                return true;
            }
        });

    }

    /**
     * Initializes the paint objects for drawing various elements of the ruler.
     */
    public void initPaints() {

        // Text sizes and stroke widths are raw pixels, not dp. Handle and active paints share one
        // color; the active ones add alpha 160, so a part being dragged looks more transparent.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setColor(Color.parseColor("#3e2718"));

        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(false);
        rulerPaint.setColor(Color.parseColor("#FFD8D8D8"));
        rulerPaint.setTextSize(30f);
        rulerPaint.setStrokeWidth(3f);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3f);

        greyStrokePaint = new Paint();
        greyStrokePaint.setAntiAlias(false);
        greyStrokePaint.setColor(Color.parseColor("#FF9B9B9B"));
        greyStrokePaint.setStrokeWidth(3f);
        greyStrokePaint.setTextSize(20f);
        greyStrokePaint.setStyle(Paint.Style.STROKE);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setAntiAlias(false);
        whiteStrokePaint.setColor(Color.parseColor("#FFFFFFFF"));
        whiteStrokePaint.setStrokeWidth(3f);
        whiteStrokePaint.setTextSize(20f);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);

        wordTextPaint = new Paint();
        wordTextPaint.setAntiAlias(false);
        wordTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        wordTextPaint.setStyle(Paint.Style.FILL);
        wordTextPaint.setTextSize(30f);

        handleFillPaint = new Paint();
        handleFillPaint.setAntiAlias(false);
        handleFillPaint.setColor(Color.parseColor("#8bc34b"));
        handleFillPaint.setStyle(Paint.Style.FILL);

        activeFillPaint = new Paint();
        activeFillPaint.setAntiAlias(false);
        activeFillPaint.setColor(Color.parseColor("#8bc34b"));
        activeFillPaint.setStyle(Paint.Style.FILL);
        activeFillPaint.setAlpha(160);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setColor(Color.parseColor("#8bc34b"));
        strokePaint.setStrokeWidth(3f);
        strokePaint.setTextSize(20f);
        strokePaint.setStyle(Paint.Style.STROKE);

        activeStrokePaint = new Paint();
        activeStrokePaint.setAntiAlias(false);
        activeStrokePaint.setColor(Color.parseColor("#8bc34b"));
        activeStrokePaint.setStrokeWidth(3f);
        activeStrokePaint.setTextSize(20f);
        activeStrokePaint.setStyle(Paint.Style.STROKE);
        activeStrokePaint.setAlpha(160);

        wordOutlinePaint = new Paint();
        wordOutlinePaint.setAntiAlias(false);
        wordOutlinePaint.setColor(Color.parseColor("#000000"));
        wordOutlinePaint.setStrokeWidth(3f);
        wordOutlinePaint.setTextSize(20f);
        wordOutlinePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Initializes this timeline by setting up paint objects and touch listeners.
     */
    public void init() {

        // set heights and widths
        trackHeight = UiUtils.dpToPx(80, context);
        smallGap = UiUtils.dpToPx(2, context);
        handleWidth = UiUtils.dpToPx(20, context);
        // wordsAreaHeight is set only here, not in load.
        wordsAreaHeight = UiUtils.dpToPx(60, context);

        // Paints must exist before any draw; the touch listener installed here is replaced when
        // load installs it again, since a View holds a single OnTouchListener.
        initPaints();

        // add touch listeners
        setupTouchListener();


        invalidate();

        // state flags
        // the ui drag mode
        dragMode = DragMode.NONE;


    }

    /**
     * Sets the current time in microseconds and updates the x-coordinate for the time thumb.
     *
     * @param time the current time in microseconds
     */
    public void setCurrentTime(long time) {

        // playheadX is in absolute pixels and drawCursor subtracts scrollX: 2,500,000 µs at 100
        // px/s gives 250, which shows at 50 when scrollX is 200. It uses the pixelsPerSecond
        // current at the call and is not recomputed when onDraw changes the scale.
        currentTimeSec = time / 1000000f;
        float s = currentTimeSec * pixelsPerSecond;
        playheadX = s;
        invalidate();

    }


    /**
     * Overrides the onDraw method of View to draw the timeline on the canvas.
     *
     * @param canvas the canvas on which the view is drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // visibleRange must already have been set by load, since it is read below without a check.
        super.onDraw(canvas);

        // get view size
        viewWidth = getMeasuredWidth();
        // Scale and offset are recomputed each frame from the measured width and rangeStartUs, so
        // every draw method and the next touch use the same mapping.
        viewHeight = getMeasuredHeight();

        // calculate pixels per second based on width and zoom level
        pixelsPerSecond = (float) viewWidth / (float) zoomSeconds;
        // move pixels from the left: convert realtime to stretched
        scrollX = (rangeStartUs / 1000000f) * pixelsPerSecond;

        // draw playhead
        drawCursor(canvas);

        // draw the coarse or fine time
        if ((visibleRange.end - visibleRange.start) > (long)maxSeconds * 1000000) {
            // Draw the Coarse RULER
            drawCoarseRuler(canvas);
        }
        else
        {
            // Spans longer than maxSeconds get the scrolling half-second ruler; shorter ones get
            // the fine ruler laid across visibleRange.
            drawFineRuler(canvas);
        }

        // draw visible words
        drawWords(canvas);
        // The selected word is drawn last, so its handles sit over the word boxes, and drawing it
        // refreshes the handle positions that the next press is tested against.
        if (selectedWordIndex !=-1)
        {
            // draw the selected word
            drawSelectedWord(canvas);
        }
    }






}
