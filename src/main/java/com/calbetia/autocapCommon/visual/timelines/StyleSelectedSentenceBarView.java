/*
 * Draws a timing editor for the selected sentence. It shows a bordered bar over the sentence's
 * start and end, shaded neighbour areas with previous and next icons, a time ruler and a playhead
 * marker. setSentence stores a SelectionEvent and calls updateBounds, which turns the times into a
 * visible microsecond window and 0–1 fractions of the view width. onDraw renders from those
 * fractions. A touch-down picks a DragTarget. Each move turns the pixel delta back into time,
 * writes it to DisplayModel's selected object between undo calls, recomputes the bounds and
 * notifies the SelectionListener. Up or cancel resets the drag.
 */
package com.calbetia.autocapCommon.visual.timelines;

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

import app.editor.actions.SentenceChangeAction;
import app.editor.actions.UndoManager;

import res.DrawableRes;

import util.DensityUtil;

import selection.SelectionEvent;

/**
 * Width and height are not fixed here; they are read from getMeasuredWidth and getMeasuredHeight
 * on every draw.
 */
public class StyleSelectedSentenceBarView  extends View {

    // ─────────────────  External data ─────────────────
    int selectedIndex = -1;                 // index into DisplayModel.getSentences()
    /**
     * The same object passed to setSentence, not a copy: drags write startTime and endTime
     * straight into it, so the caller's instance sees each edit.
     */
    SelectionEvent timing;                  // neighbour bounds and start / end
    /**
     * 10,000,000 µs is 10 s; updateBounds keeps the window from reaching more than this before the
     * start time or after the end time.
     */
    long minDuration = 10_000_000L;         // max µs shown around the selection
    SelectionListener listener;

    // ─────────────────  View meta ────────────────────
    private enum DragTarget { NONE, ALL, LEFT, RIGHT, PREV, NEXT, THUMB }

    /**
     * Chosen by dragMode in drawSelection: selectedPaint normally, idlePaint while the whole bar
     * is dragged.
     */
    Paint selectedPaint;        // stroke
    Paint idlePaint;            // stroke
    Paint thumbPaint;
    Paint thumbActivePaint;
    Paint edgePaint;
    Paint edgeIdlePaint;
    Paint whitePaint;
    Paint textPaint;
    Paint tickPaint;
    /**
     * Also fills the neighbour areas, not only the icons.
     */
    Paint bitmapPaint;
    Paint blackPaint;

    /**
     * Stays 0 until the first onDraw, so touch maths before the first frame divides by zero.
     */
    int viewWidth, viewHeight;
    /**
     * Set to 80 dp in setSentence; touches with y greater than this hit the ruler, handles and
     * thumb, and touches above it hit the bar edges.
     */
    float barTop;
    float barHeight;            // height of selection bar (px)
    float tickGap;              // label offset unit (px)

    Bitmap prevIcon, nextIcon;   // vector icons pre-rasterised
    float handleWidth;
    /**
     * Assigned 15 dp inside drawSelection, so it is 0 until the first draw; edge hit-testing
     * depends on that value.
     */
    float hitMargin;              // px tolerance for clicking edges

    /**
     * Recomputed by updateBounds after every accepted drag, so the window can shift while the
     * finger moves.
     */
    long viewStart, viewEnd;           // µs window shown
    /**
     * Example: window 0–10 s with start at 2 s gives leftFraction 0.2; times outside the window
     * give values below 0 or above 1.
     */
    float leftFraction, rightFraction; // 0-1 based on current window
    /**
     * A value of 0 means no neighbour; both drawing and hit-testing treat 0 as absent.
     */
    float prevFraction, nextFraction;  // 0 if none
    /**
     * Keeps -1 until setPlayhead accepts a time inside the window; drawPlayhead then skips
     * drawing.
     */
    private long playheadTime = -1;  // in µs
    /**
     * Written only by drawPlayhead, so the draggable thumb is the playhead marker and is
     * hit-tested within ±30 px of its last drawn position.
     */
    float thumbX; // Current thumb x-position
    // ─────────────────  Touch / drag state ────────────
    public DragTarget dragMode = DragTarget.NONE;
    /**
     * lastX advances only when a move is accepted, so after a rejected move the next delta is
     * still measured from the last applied position.
     */
    float downX, lastX, dragDelta;
    float stripeWidth;  // grip stripe thickness

    /**
     * seekWithFlag receives true during edge drags and false during thumb drags; onThumbPressed
     * and onThumbReleased enclose a thumb drag.
     */
    public interface SelectionListener {
        void seekWithFlag(long micro, boolean isDragAtSwitch);
        void onThumbPressed();
        void onThumbReleased();
    }

    // ──────────────────  Public API ───────────────────
    public void setListener(SelectionListener l) { listener = l; }

    Context context;


    /**
     * Paints and icons are built here from the context; timing stays null until setSentence, so
     * updateBounds must not run before it.
     */
    public StyleSelectedSentenceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Example: range 4–8 s, sentence 5–7 s. The pad is 0.4 s, so the window starts at 3.6 s. The
     * end becomes 8.4 s, capped at the playable duration and at end + 10 s. leftFraction is then
     * 1.4/4.8 ≈ 0.29. A zero-length window would make these divisions infinite or NaN.
     */
    public void updateBounds() {
        // The pad is 10 % of the neighbour range, so neighbour boundaries sit inside the view.
        long pad = (long)((timing.rangeEnd - timing.rangeStart) * 0.10);  // 10 % padding
        // Clamped at 0, then moved forward if more than minDuration of empty time would show
        // before the start.
        viewStart = Math.max(0, timing.rangeStart - pad);
        if(viewStart + minDuration < timing.startTime)
            viewStart = timing.startTime - minDuration;

        // End is padded, then capped at the project's playable duration and at minDuration past
        // the sentence end.
        viewEnd   = timing.rangeEnd + pad;
        if (viewEnd < VideoProjectManager.getInstance().getProject().getPlayableDuration())
        {
            viewEnd = viewEnd;
        }
        else
            viewEnd = VideoProjectManager.getInstance().getProject().getPlayableDuration();

        if (viewEnd > timing.endTime + minDuration)
            viewEnd = timing.endTime + minDuration;



        // The cast makes the division floating point; the long difference in the denominator is
        // promoted to float.
        leftFraction  = (float)(timing.startTime - viewStart) / (viewEnd - viewStart);
        rightFraction = (float)(timing.endTime - viewStart) / (viewEnd - viewStart);

        // A range starting at 0 counts as having no previous neighbour, so no shaded area or prev
        // handle appears.
        prevFraction  = timing.rangeStart > 0 ?
                (float)(timing.rangeStart - viewStart) / (viewEnd - viewStart) : 0f;
        // A range reaching the playable duration counts as having no next neighbour.
        nextFraction  = timing.rangeEnd < VideoProjectManager.getInstance().getProject().getPlayableDuration() ?
                (float)(timing.rangeEnd - viewStart) / (viewEnd - viewStart) : 0f;

    }
    // ─────────────────  Selection drawing ────────────────
    protected void drawSelection(Canvas canvas) {

        // Recomputed every frame; drawPlayhead reads barHeight, so drawSelection must run first in
        // onDraw.
        barHeight = DensityUtil.dpToPx(60, context);   // bar height (px)


        Paint activeStroke = dragMode == DragTarget.ALL ? idlePaint : selectedPaint;
        float leftX = leftFraction * viewWidth;
        float rightX = rightFraction * viewWidth;
        // Stroke runs from 15 px below the top to 5 px above barHeight, inside the edge brackets.
        canvas.drawRect(leftX, 15, rightX, barHeight - 5, activeStroke);

        // previous / next sentence areas
        if (prevFraction > 0)
        {
            // Previous icon
            canvas.drawBitmap(prevIcon, 5,
                    barTop + handleWidth, bitmapPaint);
            // Shades from the view's left edge to the previous boundary, over the prev icon drawn
            // just before.
            canvas.drawRect(0, 10, (prevFraction) * viewWidth, barHeight - 5, bitmapPaint);
        }
        if (nextFraction > 0)
        {
                // Icon sits 10 px right of the next boundary; the shade then covers from the
                // boundary to the right edge.
                canvas.drawBitmap(nextIcon, nextFraction * viewWidth+10,
                        barTop + handleWidth, bitmapPaint);
                canvas.drawRect(nextFraction * viewWidth, 10,  viewWidth , barHeight - 5, bitmapPaint);
        }

        //edges
        hitMargin = DensityUtil.dpToPx(15, context); // tolerance for “near line”

        // Each edge is a bracket: a vertical line plus top and bottom strokes reaching 10 px
        // outward and hitMargin inward. An edge turns grey while it or the whole bar is dragged.
        Paint leftPaint = (dragMode == DragTarget.ALL || dragMode == DragTarget.LEFT)
                ? edgeIdlePaint : edgePaint;

        // top bar
        canvas.drawLine(leftFraction * viewWidth - 10, 10,
                leftFraction * viewWidth + hitMargin, 10, leftPaint);

        // vertical edge
        canvas.drawLine(leftFraction * viewWidth, 10,
                leftFraction * viewWidth, barHeight, leftPaint);

        // ----- bottom segment -----
        canvas.drawLine(leftFraction * viewWidth - 10, barHeight,
                leftFraction * viewWidth + hitMargin, barHeight, leftPaint);

        //right
        Paint rightPaint = (dragMode == DragTarget.ALL || dragMode == DragTarget.RIGHT)
                ? edgeIdlePaint : edgePaint;

        // top bar
        canvas.drawLine(rightFraction * viewWidth - hitMargin, 10,
                rightFraction * viewWidth + 10, 10, rightPaint);

        // vertical edge
        canvas.drawLine(rightFraction * viewWidth, 10,
                rightFraction * viewWidth, barHeight, rightPaint);

        // ----- bottom segment -----
        canvas.drawLine(rightFraction * viewWidth - hitMargin, barHeight,
                rightFraction * viewWidth + 10, barHeight, rightPaint);


        // thumb
        Paint t = (dragMode == DragTarget.ALL) ? thumbActivePaint : thumbPaint;
        // Midpoint between the two edges in pixels; the grip is centred here regardless of the
        // playhead.
        float centerX = leftFraction * viewWidth +
                (rightFraction - leftFraction) * viewWidth / 2f;

        float thumbW = handleWidth;                // 20 dp
        // Spacing unit is three stripe widths, so each stripe sits half that spacing above the
        // previous one.
        float thumbH = stripeWidth * 3;
        // three grip stripes in the middle of the selection
        for (int i = 0; i < 3; i++)
        {
            // Example with barHeight 180 px and stripeWidth 6 px: thumbH is 18 and the stripe tops
            // fall at 100, 91 and 82 px.
            canvas.drawRect(centerX - thumbW / 2,
                (barHeight - thumbH * i) / 2 + 10,
                centerX + thumbW / 2,
                (barHeight - thumbH * i) / 2 + stripeWidth + 10,
                t);
        }
    }    // Draw indicator when changing timing in style screen

    /**
     * Draws the marker at playheadTime, which setPlayhead already limited to the window.
     */
    public void drawPlayhead(Canvas canvas) {


        // A window that has since moved past the stored time hides the marker; thumbX then keeps
        // its old value.
        if (playheadTime < viewStart || playheadTime > viewEnd) return;
        float Fheight = DensityUtil.dpToPx(5, context);
        // Divides in double so large microsecond values keep precision before scaling to pixels.
        float playheadX = (float) ((playheadTime - viewStart) / (double)(viewEnd - viewStart)) * viewWidth;
        thumbX = playheadX;


        // A 5 dp wide bar centred on the time, spanning a third of barHeight above and below
        // barTop.
        canvas.drawRect(
                playheadX - Fheight/2,
                barTop -barHeight/3,
                playheadX + Fheight/2,
                barTop + barHeight/3,
                this.textPaint
        );
    }

    /** Draws the time ruler ticks and second labels */
    public void drawTicks (Canvas canvas)
    {
        // All ruler positions scale by this span; it must be non-zero.
        long span = viewEnd - viewStart;
        // Integer division already floors for non-negative times; Math.floor only converts the
        // result.
        int startSec = (int)Math.floor(viewStart / 1_000_000L);
        int endSec   = (int)Math.floor(viewEnd   / 1_000_000L);
        // Counts whole seconds touched inclusively, e.g. 3.6–8.4 s gives 3..8, six seconds.
        int secRange = endSec - startSec + 1;

        // -------- adaptive steps ------------------
        int microParts;
        double secMod;
        float stepMicros;
        int width = viewWidth;

        // The first matching branch sets tick spacing (stepMicros), the second divisor for
        // labelled seconds (microParts) and the fractional tolerance (secMod).
        if (secRange < 5)
        {                         // <5 s shown
            // Under 5 s: a tick every 0.25 s; any whole second can be labelled.
            stepMicros = 250_000f;
            microParts = 1;
            secMod = 0.10;
        }
        else if (secRange < 10)
        {                  // 5-9 s shown
            // 5–9 s: a tick every 0.5 s; labels only on even seconds.
            stepMicros = 500_000f;
            microParts = 2;      // label every 2nd second
            secMod = 0.50;
        }
        else if (secRange > 30)
        {              // more than 30 s shown
            // Over 30 s: a tick every 10 s; labels on seconds divisible by 5.
            stepMicros = 10_000_000f;
            microParts = 5;
            secMod = 10;
        }
        else if (secRange > 120)
        {
            stepMicros = 30_000_000f;
            microParts = 5;
            secMod = 6;
        }
        else if (secRange <= 300)
        {                      // 10-30 s shown
            // 10–30 s: a tick per second; labels on seconds divisible by 5.
            stepMicros = 1_000_000f;
            microParts = 5;
            secMod = 1.0;
        }
        else
        {
            stepMicros = 60_000_000f;
            microParts = 5;
            secMod = 12.0;
        }

        // Pixels per microsecond; multiplied by stepMicros it gives the pixel step of the loop.
        float pxPerMicro = width / (float)span;
        // Puts the first tick on the step boundary at or before viewStart. Example: start 3.6 s,
        // step 0.5 s gives 3.5 s, so firstX is slightly negative.
        float firstX = ((float)Math.floor(viewStart / (double)stepMicros)
                * stepMicros - viewStart) / span * width;
        String microTime = "\u05b5m:"+microParts+"@";

        // Counts minor ticks since the last label. A label needs this above 3, so at least four
        // minor ticks separate labels.
        int labelEvery = 0;
        for (float x = firstX; x < viewWidth; x += stepMicros * pxPerMicro)
        {
            // Converts the pixel back to time instead of accumulating time, so tick times follow
            // pixel positions.
            long t = viewStart + (long)((x / (float)viewWidth) * span);


            int sec = (int)Math.floor(t / 1_000_000L);
            // Times at or before 0 keep mod 1, so only the exact t == 0 case can label zero.
            double mod = 1;
            if (t > 0)
                mod = Math.abs(t / 1_000_000d - sec);

            // Example with 0.5 s steps, secMod 0.5 and microParts 2: t = 4.0 s gives sec 4 and mod
            // 0, so big; t = 4.5 s gives mod 0.5, not below 0.5, so minor.
            boolean big = (sec == 0 && t == 0) || (sec > 0 && mod < secMod && sec%microParts ==0)  ;
            if (labelEvery > 3 && big)
            {
                // Labelled ticks are 15 px tall.
                canvas.drawLine(x, barTop - 15F,
                        x, barTop, textPaint);

                String timeStamp = DensityUtil.formatTime(sec);
                microTime += timeStamp+":"+t/1_000_000d+",";
                float textWidth = textPaint.measureText(timeStamp);

                // Text is centred on the tick and placed seven tickGap units below barTop.
                canvas.drawText(
                        timeStamp,
                        x - textWidth / 2,
                        barTop + tickGap * 7,
                        textPaint
                );


                labelEvery = 0;

            }
            else
            {
                // Minor ticks are 5 px tall, drawn with tickPaint.
                canvas.drawLine(x, barTop - 5,
                        x, barTop, tickPaint);

                labelEvery++;
            }

        }
    }



    /**
     * Entry point before any drawing: stores the index and shared timing, derives the window, sets
     * dp sizes, then installs the touch listener, replacing any previous one.
     */
    public void setSentence(int index, SelectionEvent timing)
    {
        selectedIndex = index;
        this.timing = timing;
        // Must follow the timing assignment, because updateBounds reads it.
        updateBounds();
        barTop = DensityUtil.dpToPx(80, context);
        this.tickGap      = DensityUtil.dpToPx(2, context);
        this.handleWidth  = DensityUtil.dpToPx(20, context);
        stripeWidth = DensityUtil.dpToPx(2, context);
        initTouchListener();
        invalidate();
    }

    // ──────────────────  Touch handling  ────────────────
    public void initTouchListener() {


        // Always returns true, so the view consumes every touch event it receives.
        setOnTouchListener((v, event) -> {
            // Masking drops the pointer index, so multi-touch actions compare as their base
            // action.
            int action = event.getAction() & MotionEvent.ACTION_MASK;


            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();

                    float y = event.getY();
                    lastX = downX;
                    // Below barTop the checks run in order: prev handle in the leftmost
                    // handleWidth px, next handle in the rightmost, then the thumb within ±30 px
                    // of the playhead. Otherwise dragMode stays as it was.
                    if (y > barTop)
                    {
                        if (prevFraction > 0 && downX < handleWidth)
                        { // prev handle
                            if (prevFraction > 0) dragMode = DragTarget.PREV;
                        }
                        else if (nextFraction != 0 && downX > viewWidth - handleWidth)
                        {//next handle
                            dragMode = DragTarget.NEXT;
                        }
                        else if(downX < this.thumbX + 30 && downX > this.thumbX -30)
                        {
                            // thumb
                            dragMode = DragTarget.THUMB;
                            if (listener != null) listener.onThumbPressed();
                            // Thumb press notifies the listener so playback can react before
                            // seeking starts.
                            break;
                        }
                        break;
                    }
                    // Touch on the left edge
                    else if (downX > leftFraction * 0.9 * viewWidth  && downX < leftFraction * 1.1 * viewWidth + hitMargin)
                    {

                        // Left band runs from 0.9 to 1.1 times the edge x plus hitMargin. Example:
                        // edge 200 px, margin 45 gives 180–265 px, so it wins the overlap with the
                        // middle zone, which starts at 245.
                        dragMode = DragTarget.LEFT;
                    }
                    // Touch in the middle
                    else if (downX > leftFraction * viewWidth + hitMargin  && downX < rightFraction * viewWidth - hitMargin)
                        dragMode = DragTarget.ALL;
                    // Touch on the right edge
                    else if (downX > rightFraction * 0.9 * viewWidth - hitMargin && downX <  rightFraction * 1.1 * viewWidth)
                        dragMode = DragTarget.RIGHT;


                    break;

                // dragMode decides which branch runs; NONE, PREV and NEXT change nothing here.
                case MotionEvent.ACTION_MOVE: {
                    dragDelta = event.getX() - lastX;

                    // ---------- write timings ----------------
                    if (dragMode == DragTarget.THUMB)
                    {
                        // Thumb seeking uses the absolute finger x, not the delta.
                        float xThumb = event.getX();
                        lastX+=dragDelta;
                        // Drag handler
                        float fraction = xThumb / viewWidth;
                        // Example: x at half the width of a 2–12 s window seeks to 7 s.
                        long newTime = (long)(viewStart + fraction * (viewEnd - viewStart));

                        if (listener != null) listener.seekWithFlag(newTime, false);
                    }
                    if (dragMode == DragTarget.LEFT)
                    {
                        // Moves the left edge by the finger delta in pixels, then maps it back to
                        // a time.
                        float frac = (leftFraction * viewWidth + dragDelta) / viewWidth;
                        long newA = (long)(viewStart + frac * (viewEnd - viewStart));
                        long newB = (long)(viewStart + rightFraction * (viewEnd - viewStart));
                        // Accepts only if the start stays after the range start and either moves
                        // earlier than the current start or stays more than freeWordLimitMillis
                        // before the end.
                        if(newA > timing.rangeStart
                                && (newA < DisplayModel.getInstance().getSelectedObject().startTime
                                || newA < newB - VideoProjectManager.getInstance().freeWordLimitMillis))
                        {
                            leftFraction = frac;
                            // wordAction is called before the start is written, and
                            // captureRedoSnapshot after validate; keep every change to the object
                            // between the two calls.
                            SentenceChangeAction stateItem = UndoManager.getInstance().wordAction("styleTiming", DisplayModel.getInstance()
                                    .getSelectedIndex());

                            DisplayModel.getInstance().getSelectedObject().startTime = newA;
                            if(DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence)
                            {
                                ((DisplaySentence)DisplayModel.getInstance().getSelectedObject()).timeTextUpdated = true;
                            }
                            DisplayModel.getInstance().getSelectedObject().validate();
                            stateItem.captureRedoSnapshot();
                            DisplayModel.getInstance().updateTiming(newA, timing.endTime,true);
                            // Keeps the shared timing in step so updateBounds and later checks use
                            // the new start.
                            timing.startTime = newA;
                            lastX+=dragDelta;
                            // Rebuilding the window recomputes leftFraction from the new time,
                            // replacing the value set above.
                            updateBounds();

                            if (listener != null) listener.seekWithFlag(newA, true);

                            invalidate();
                        }
                        // Counted on every move event of an edge drag, accepted or not.
                        UserStatsNew.getInstance().currentSessionTimeDrag++;
                    }
                    else if (dragMode == DragTarget.ALL)
                    {
                        // Both edges shift by the same delta, so the duration stays fixed apart
                        // from rounding.
                        float f1 = (leftFraction * viewWidth + dragDelta) / viewWidth;
                        float f2 = (rightFraction  * viewWidth + dragDelta) / viewWidth;
                        long newA = (long)(viewStart + f1 * (viewEnd - viewStart));
                        long newB = (long)(viewStart + f2 * (viewEnd - viewStart));
                        // Both ends must stay inside the neighbour range; unlike edge drags, no
                        // seek is sent.
                        if(newA > timing.rangeStart && newB < timing.rangeEnd)
                        {
                            leftFraction  = f1;
                            rightFraction = f2;

                            SentenceChangeAction stateItem = UndoManager.getInstance().wordAction("styleTiming", DisplayModel.getInstance()
                                    .getSelectedIndex());
                            DisplayModel.getInstance().getSelectedObject().startTime = newA;
                            DisplayModel.getInstance().getSelectedObject().endTime = newB;
                            if(DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence)
                            {
                                ((DisplaySentence)DisplayModel.getInstance().getSelectedObject()).timeTextUpdated = true;
                            }
                            DisplayModel.getInstance().getSelectedObject().validate();
                            stateItem.captureRedoSnapshot();
                            DisplayModel.getInstance().updateTiming(newA, newB,true);
                            timing.startTime = newA;
                            timing.endTime = newB;
                            lastX+=dragDelta;
                            updateBounds();
                            invalidate();
                        }
                        UserStatsNew.getInstance().currentSessionTimeDrag++;
                    } else if (dragMode == DragTarget.RIGHT)
                    {
                        // Mirror of the left-edge case: only the end moves, and the start is read
                        // back from leftFraction.
                        float f2 = (rightFraction  * viewWidth + dragDelta) / viewWidth;

                        long newB = (long)(viewStart + f2 * (viewEnd - viewStart));
                        long newA = (long)(viewStart + leftFraction * (viewEnd - viewStart));

                        // Accepts only if the end stays before the range end and either moves
                        // later than the current end or stays more than freeWordLimitMillis after
                        // the start.
                        if(newB < timing.rangeEnd
                                && (newB > DisplayModel.getInstance().getSelectedObject()
                                .endTime
                                || newB > newA + VideoProjectManager.getInstance().freeWordLimitMillis))
                        {
                            SentenceChangeAction stateItem = UndoManager.getInstance().wordAction("styleTiming", DisplayModel.getInstance()
                                    .getSelectedIndex());

                            rightFraction = f2;

                            DisplayModel.getInstance().getSelectedObject().endTime = newB;
                            if(DisplayModel.getInstance()
                                    .getSelectedObject() instanceof DisplaySentence) {
                                ((DisplaySentence) DisplayModel.getInstance()
                                        .getSelectedObject()).timeTextUpdated = true;
                            }




                            DisplayModel.getInstance().getSelectedObject().validate();
                            stateItem.captureRedoSnapshot();


                            // Passes the stored start, not the recomputed newA, so rounding from
                            // the fraction does not alter it.
                            DisplayModel.getInstance().updateTiming(timing.startTime, newB,true);
                            timing.endTime = newB;
                            lastX+=dragDelta;
                            updateBounds();

                            if (listener != null) listener.seekWithFlag(newB, true);

                            invalidate();


                        }
                        UserStatsNew.getInstance().currentSessionTimeDrag++;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Released on cancel too, so the thumb press is always matched.
                    if (dragMode == DragTarget.THUMB &&  listener != null)
                        listener.onThumbReleased();
                    // Prev / next button press
                    if (action == MotionEvent.ACTION_UP && dragMode == DragTarget.PREV && selectedIndex > 0)
                    {
                        // Selecting the neighbour in Timing mode presumably leads back to
                        // setSentence with new timing; this view does not call it itself.
                        DisplayModel.getInstance().selectSentenceWithMode(selectedIndex - 1, null, DisplayModel.SelectedSentnceMode.Timing);
                    }
                    else if (action == MotionEvent.ACTION_UP && dragMode == DragTarget.NEXT && selectedIndex + 1 < DisplayModel.getInstance().getSentences().size())
                    {
                        DisplayModel.getInstance().selectSentenceWithMode(selectedIndex + 1, null, DisplayModel.SelectedSentnceMode.Timing);
                    }
                    // Stop the player when end dragging
                    if (dragMode == DragTarget.LEFT || dragMode == DragTarget.RIGHT || dragMode == DragTarget.ALL)
                    {
                        DisplayModel.getInstance().pausePlayerIfNotPaused();
                    }
                    // Reset so the next gesture starts with no target.
                    dragMode = DragTarget.NONE;

                    break;
            }
            return true;
        });
    }

    // ──────────────────  Paint init  ────────────────────
    public void initPaints() {
        // Anti-aliasing is off on every paint, so strokes and text draw with hard pixel edges.
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.parseColor("#FF0093FF")); // blue border
        selectedPaint.setStrokeWidth(3);

        idlePaint = new Paint();
        idlePaint.setAntiAlias(false);
        idlePaint.setStyle(Paint.Style.STROKE);
        idlePaint.setColor(Color.parseColor("#FFD8D8D8")); // light-gray
        idlePaint.setStrokeWidth(3);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(false);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.parseColor("#FF000000")); // black
        blackPaint.setStrokeWidth(3);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(false);
        thumbPaint.setColor(Color.parseColor("#FF0093FF")); // blue fill

        thumbActivePaint = new Paint();
        thumbActivePaint.setAntiAlias(false);
        thumbActivePaint.setColor(Color.parseColor("#FFD8D8D8")); // light-gray fill

        edgePaint = new Paint();
        edgePaint.setAntiAlias(false);
        edgePaint.setColor(Color.parseColor("#FF0093FF"));  // edge colour
        edgePaint.setStyle(Paint.Style.STROKE);
        // Edge strokes are 20 px thick, much wider than the 3 px bar border.
        edgePaint.setStrokeWidth(20f);

        edgeIdlePaint = new Paint();
        edgeIdlePaint.setAntiAlias(false);
        edgeIdlePaint.setColor(Color.parseColor("#FFD8D8D8"));   // light-gray
        edgeIdlePaint.setStyle(Paint.Style.STROKE);
        edgeIdlePaint.setStrokeWidth(20f);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF")); // white

        // arrows rasterised once
        prevIcon = DensityUtil.drawableToBitmap(context
                .getDrawable(DrawableRes.ic_prev));
        nextIcon = DensityUtil.drawableToBitmap(context
                .getDrawable(DrawableRes.ic_next));


        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setColor(Color.parseColor("#FFD8D8D8"));
        // Text size is 30 raw pixels, not scaled by density like the other sizes.
        textPaint.setTextSize(30);
        textPaint.setStrokeWidth(3);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(false);
        bitmapPaint.setColor(Color.parseColor("#abababFF"));
    }

    // Moves the playhead indicator to the current playback position
    public void setPlayhead(long time) {
        // Times outside the current window are ignored, so playheadTime keeps its previous value.
        if (time < viewStart || time > viewEnd) return;

        playheadTime = time;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Refreshed every frame; touch handling and fractions use these last drawn sizes.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();


        // Nothing is drawn until setSentence sets an index.
        if (selectedIndex == -1) return;
        // Order matters: drawSelection sets barHeight and hitMargin, which drawPlayhead and the
        // touch code then read.
        drawSelection(canvas);
        drawTicks(canvas);
        drawPlayhead(canvas);

    }
}
