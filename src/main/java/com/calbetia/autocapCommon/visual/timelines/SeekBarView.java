/*
 * Draws a horizontal seek bar for the time range rangeStart to rangeEnd, in microseconds, and
 * turns touches into seek requests sent to a SelectionListener. setRange must run first: it sets
 * the range, derives the track height from 10 dp and installs the touch listener. setPlayhead
 * stores the playback position and invalidates the view. onDraw then records the measured size,
 * and drawProgress paints the played and unplayed track and the thumb. While the project is still
 * processing, it also paints a striped strip past the playable duration. Touch handling shares
 * thumbX and viewWidth with drawing, so hit tests and time conversion use the geometry of the last
 * draw.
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
import com.calbetia.autocapCommon.model.VideoProjectManager;

import util.DensityUtil;

public class SeekBarView extends View {

    // ── Touch state ───────────────────────────────────────────────────────────
    private enum TouchTarget { NONE, THUMB }

    // ── Range model ───────────────────────────────────────────────────────────
    long rangeStart;
    long rangeEnd;

    // ── Bar geometry ──────────────────────────────────────────────────────────
    float trackHeight;

    /**
     * Both stay 0 until the first draw, so a touch before then divides by a zero width and gives
     * an infinite or NaN progress.
     */
    int viewWidth, viewHeight;    // measured view dimensions, set in onDraw


    // ── Paint objects ─────────────────────────────────────────────────────────
    Paint backgroundPaint, playedPaint, processingPaint;
    Paint whitePaint, labelPaint, unplayedPaint;
    Paint tickPaint;

    // ── Progress ──────────────────────────────────────────────────────────────
    float thumbX; // pixel position of thumb center

    /**
     * Starts as null rather than NONE; only the THUMB comparison is ever made, so null behaves
     * like NONE.
     */
    public TouchTarget touchTarget;
    float touchX;
    int activeIndex = -1;
    float downX, dragOffset;
    private long     playheadTime = -1;   // current playback position (µs); -1 = not set
    /**
     * Advanced by one on every progress draw to shift the processing stripes; only its value
     * modulo 15 is used.
     */
    int scrollOffset = 0;


    // ── Callback ──────────────────────────────────────────────────────────────
    StyleSelectedSentenceBarView.SelectionListener listener;

    Context context;

    // ── Construction ──────────────────────────────────────────────────────────

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }


    public void setOnSeekListener(StyleSelectedSentenceBarView.SelectionListener listener) {
        this.listener = listener;
    }

    public void drawProgress(Canvas canvas) {
        // Skips all drawing until a playhead at or after rangeStart has been set, which includes
        // the initial -1 whenever rangeStart is not negative.
        if(playheadTime >= rangeStart) { //draw only within the range

            DensityUtil.dpToPx(5, context);

            long videoDuration = rangeEnd - rangeStart;
            long durationPast = playheadTime - rangeStart;
            // Fraction of the range already played. For example, rangeStart 2,000,000, rangeEnd
            // 6,000,000 and playhead 3,000,000 give 0.25, and with viewWidth 1000 and trackHeight
            // 40 the thumb lands at 0.25 × 990 = 247.5. An empty range divides by zero in double
            // arithmetic and yields NaN or infinity, not an exception.
            float progress = (float) ((double) durationPast / (double) videoDuration);
            //thumb position
            thumbX = progress * (viewWidth - trackHeight / 4);

            // The playable duration is mapped with the same fraction formula but across the full
            // viewWidth. From that x to the right edge, the strip covers the whole track height.
            if(!VideoProjectManager.getInstance().getProject().finishedProccessing)
            {
                //still processing: mark the area beyond the playable duration as in progress

                long pointOfConstruction = VideoProjectManager.getInstance().getProject().getPlayableDuration();

                long pointOfConstructionInProgressBar = pointOfConstruction-rangeStart; //find where it should be when we take into account the start and end locations

                float thumbPositionBasedOnConstruction = (float) ((double) pointOfConstructionInProgressBar / (double) (rangeEnd - rangeStart));
                float xStartOfInprogressArea = thumbPositionBasedOnConstruction*viewWidth;

                // Drawn before the track rectangles, which are then painted over its upper two
                // thirds.
                canvas.drawRect(xStartOfInprogressArea, 0,
                        viewWidth-1, trackHeight,
                        processingPaint);


                //draw moving diagonal tick marks over the in-progress area
                float middleOfInproggesArea = xStartOfInprogressArea + scrollOffset%15;
                float YstartPoint = 0 ;

                float YendPoint =  trackHeight;
                // Stripes start 0 to 14 px right of the strip's left edge and repeat every 30 px.
                // Each slants 10 px to the right from top to bottom, and the start shifts with
                // scrollOffset, so the stripes appear to move on each redraw.
                for (float i = middleOfInproggesArea; i < viewWidth;) { //draw the tick marks
                    canvas.drawLine(i, YstartPoint, (i + 10), YendPoint, tickPaint);
                    i += 30;
                }
            }





            //progress track
            canvas.drawRect(1, 1,
                    thumbX, trackHeight/3f *2,
                    playedPaint);

            // The played part runs from x 1 to thumbX and the unplayed part from thumbX + 1 to the
            // right edge, both two thirds of trackHeight tall. The thumb circle is then centred at
            // y = trackHeight/3 with that same radius, so it spans from the top to the track's
            // bottom edge.
            canvas.drawRect(thumbX + 1, 1,
                    viewWidth -1, trackHeight/3f * 2,
                    backgroundPaint);

            //thumb
            canvas.drawCircle(thumbX , trackHeight/6f * 2, trackHeight / 6f * 2,  playedPaint);

            // Incremented only when progress is drawn, so the stripes move only while a valid
            // playhead is set and the view keeps redrawing.
            scrollOffset += 1;
        }
    }




    /** Touch handling
     */
    public void initTouchListener()
    {
        // Installed by setRange, and each call replaces the previous listener.
        this.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try
                {
                    int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            dragOffset = downX;
                            // A press counts as grabbing the thumb when it lands within
                            // trackHeight pixels either side of thumbX, e.g. 207.5 to 287.5 for a
                            // 40 px track with the thumb at 247.5.
                            if (downX < thumbX + trackHeight && downX > thumbX - trackHeight) { //press near the thumb
                                touchTarget = TouchTarget.THUMB;
                                if (listener != null) listener.onThumbPressed();

                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            touchX = event.getX();
                            if (touchTarget == TouchTarget.THUMB) {
                                dragOffset += touchX;
                                // Convert x position to timestamp
                                float progress = touchX / viewWidth;

                                // Maps x linearly over the full viewWidth, e.g. touchX 250 of 1000
                                // in a 2,000,000 to 6,000,000 range gives 3,000,000. x is not
                                // clamped, so dragging past either edge yields a time outside the
                                // range.
                                long progressLong = (long) (progress * (rangeEnd - rangeStart) + rangeStart);


                                if (listener != null)
                                    listener.seekWithFlag(progressLong, false);
                            }

                            break;
                        }

                        case MotionEvent.ACTION_UP: {

                            // Releasing the thumb only notifies the listener; a tap elsewhere
                            // seeks once, using where the finger went down rather than where it
                            // lifted.
                            if (touchTarget == TouchTarget.THUMB) {

                                if (listener != null) listener.onThumbReleased();
                            } else {
                                float progress = downX / viewWidth;

                                long progressLong = (long) (progress * (rangeEnd - rangeStart) + rangeStart);
                                if (listener != null) listener.seekWithFlag(progressLong, false);
                            }

                            // Reset so the next gesture's moves are ignored unless that gesture
                            // also starts near the thumb.
                            touchTarget = TouchTarget.NONE;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    AnalyticsModel.getInstance().logError(getClass().getSimpleName(),e);
                }

                // Consuming every event, including an ACTION_DOWN off the thumb, keeps the
                // gesture's MOVE and UP events coming to this listener.
                return true;
            }
        } );
    }



    public void initPaints()
    {

        // Background track
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setColor(Color.parseColor("#809B9B9B"));



        //  played track
        playedPaint = new Paint();
        playedPaint.setAntiAlias(false);
        playedPaint.setColor(Color.parseColor("#FF0093FF"));

        //  white track
        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));

        // label
        labelPaint = new Paint();
        labelPaint.setAntiAlias(false);
        labelPaint.setColor(Color.parseColor("#FFD8D8D8"));
        labelPaint.setTextSize(30);


        //  not played track
        unplayedPaint = new Paint();
        unplayedPaint.setAntiAlias(false);
        unplayedPaint.setColor(Color.parseColor("#FF9B9B9B"));

        processingPaint = new Paint();
        processingPaint.setAntiAlias(false);
        processingPaint.setColor(Color.parseColor("#FFFFD341"));

        //tickPaint
        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(6);
        tickPaint.setColor(Color.parseColor("#000000"));

    }

    public void setRange(long rangeStart, long rangeEnd)
    {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;

        // Track height is recomputed from 10 dp on each call; both drawing and the thumb hit test
        // depend on it.
        trackHeight = DensityUtil.dpToPx(10, context) ;
        initTouchListener();
        invalidate();
    }



    public void setPlayhead(long timestamp) {
        try {
            // Accepts positions up to 100,000 µs past rangeEnd. Anything outside that window is
            // dropped without notice, and the previous playhead stays drawn.
            if (timestamp >= rangeStart && timestamp <= (rangeEnd + 100000)) {
                playheadTime = timestamp;
                invalidate();
            }
        }catch (Exception e)
        {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(),e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measured size is read on every draw and kept for the touch handler's x-to-time
        // conversions.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();


        drawProgress(canvas);

    }

}
