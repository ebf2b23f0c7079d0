/*
 * Draws a playback progress line with a round thumb for a position between minTime and maxTime,
 * and turns touches into seek times for the listener. setRange sets the range, the thumb size and
 * the touch handler, so it must come before setPosition and touch use; setPosition stores the
 * position and redraws. While the current video is still processing, the part after its playable
 * duration is filled and overlaid with moving diagonal stripes. A press within thumbRadius of the
 * thumb drags it and reports each move, while a press elsewhere seeks to the press position on
 * release.
 */
package com.calbetia.autocapCommon.visual.sentenceBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.VideoProjectManager;

import utils.DimensionUtils;

public class SeekBarView extends View {

    /**
     * THUMB while a press that began on the thumb is being dragged.
     */
    private enum SeekBarState {
        NONE,
        THUMB
    }
    int viewWidth;
    int viewHeight;
    /**
     * Range spread across the full view width, in the same units as setPosition.
     */
    long minTime;
    long maxTime;
    /**
     * Set in setRange; the thumb circle's diameter and the buffer strip height both equal it, and
     * it is also the horizontal hit radius.
     */
    float thumbRadius;
    Paint backgroundPaint;
   Paint trackPaint;
    public SeekBarState dragMode;
    Paint labelPaint;
    Paint thumbPaint;
    Paint idlePaint;
    Paint bufferPaint;
    Paint tickPaint;
    int index=-1;
    float thumbX;
    float touchX;
    float dragOffset;
    float touchDownX;

    /**
     * Stays -1 until a valid setPosition, so nothing is drawn before then when minTime is not
     * negative.
     */
    private long currentPosition=-1;
    Context context;
    StyleSelectedSentenceBarView.SentenceBarListener seekListener;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void setSeekListener(StyleSelectedSentenceBarView.SentenceBarListener seekListener) {
        this.seekListener = seekListener;
    }
    /**
     * Counts draws; it shifts the stripes a little on each frame.
     */
    int stripeOffset=0;

    public void drawProgress(Canvas c) {
        if(currentPosition>=minTime) {
            float thumbWidth = DimensionUtils.dpToPx(5, context);
            // For example, a range of 0 to 10,000,000, position 2,500,000 and width 800 give
            // thumbX 200.
            thumbX = (float) ((currentPosition - minTime) / (double) (maxTime - minTime)) * viewWidth;
            if (!VideoProjectManager.getInstance().getCurrentVideo().finishedProccessing) {
                // Fraction of the range that is already playable, scaled to pixels on the next
                // line; the strip covers from there to the right edge.
                float bufferX = (float) ((VideoProjectManager.getInstance().getCurrentVideo().getPlayableDuration() - minTime) / (double) (maxTime - minTime));
                bufferX = bufferX* viewWidth;
                c.drawRect(bufferX,0,viewWidth-1,thumbRadius,bufferPaint);
                // animated stripes over the not yet processed part
                float offset=stripeOffset%15;
                bufferX+=offset;
                // Stripes are 10 px slanted lines every 30 px, starting up to 14 px past the
                // buffer edge.
                while(bufferX<viewWidth){
                    c.drawLine(bufferX,0,bufferX+10,thumbRadius,tickPaint);
                    bufferX+=30;
                }
            }
            c.drawLine(0, thumbRadius/2, thumbX , thumbRadius/2, thumbPaint);
            // The line and the circle are both centred vertically at half of thumbRadius.
            c.drawCircle(thumbX, thumbRadius/2, thumbRadius/2, thumbPaint);
            stripeOffset++;
        }
    }


    public void setupTouchListener(){

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {

                    case MotionEvent.ACTION_DOWN:

                        touchDownX =event.getX();
                        dragOffset = touchDownX;

                        // Only x is tested, so a press at any height within thumbRadius of the
                        // thumb counts as a hit.
                        if(touchDownX < thumbX+ thumbRadius && touchDownX > thumbX- thumbRadius) {
                            dragMode = SeekBarState.THUMB;
                            if(seekListener!=null)
                                seekListener.onThumbPressed();
                        }

                        break;

                    case MotionEvent.ACTION_UP:


                        if(dragMode ==  SeekBarState.THUMB ) {
                            if (seekListener != null)
                                seekListener.onThumbReleased();
                        }
                        else{

                            // A tap off the thumb seeks on release to where it went down; for
                            // example, a touch at 200 of 800 px in a range of 0 to 10,000,000
                            // gives 2,500,000.
                            long duartion= (long) (((float)(touchDownX /viewWidth))* (maxTime-minTime)+minTime);
                            if( seekListener != null)
                                seekListener.onTimeChanged(duartion,false);
                        }
                        dragMode = SeekBarState.NONE;

                        break;


                    case MotionEvent.ACTION_MOVE:

                        touchX = event.getX();

                        if(dragMode ==  SeekBarState.THUMB ) {
                            dragOffset+=touchX;
                            // Each move maps the finger x straight to a time, ignoring the
                            // finger's offset from the thumb at the press.
                            long duartion= (long) (((float)(touchX /viewWidth))*(maxTime-minTime)+minTime);
                            if( seekListener != null) {
                                seekListener.onTimeChanged(duartion,false);
                            }
                        }

                        break;
                }
                return true;
            }
        });
    }



    public void initPaints() {
      trackPaint = new Paint();
        trackPaint.setAntiAlias(false);
        trackPaint.setColor(Color.parseColor("#809B9B9B"));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(false);
        thumbPaint.setColor(Color.parseColor("#FF0093FF"));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setColor(Color.parseColor("#FFFFFFFF"));


        labelPaint = new Paint();
        labelPaint.setAntiAlias(false);
        labelPaint.setColor(Color.parseColor("#FFD8D8D8"));
        labelPaint.setTextSize(30);

        idlePaint = new Paint();
        idlePaint.setAntiAlias(false);
        idlePaint.setColor(Color.parseColor("#FF9B9B9B"));

        bufferPaint = new Paint();
        bufferPaint.setAntiAlias(false);
        bufferPaint.setColor(Color.parseColor("#FFFFD341"));


        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(6F);
        tickPaint.setColor(Color.parseColor("#000000"));


    }
    public void setRange(long min,long max){
        this.minTime=min;
        this.maxTime=max;
        thumbRadius =  DimensionUtils.dpToPx(10, context);
        setupTouchListener();
        this.invalidate();
    }

    public void setPosition(long current) {

        try {
            // Times before minTime, or more than 100000 past maxTime, are ignored and the last
            // position is kept.
            if( current < minTime || current > maxTime+100000)
            {
                return;
            }
            this.currentPosition=current;
            this.invalidate();
        }catch(Exception e) {
            AppLogger.getInstance().logException(getClass().getSimpleName(),e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        drawProgress(canvas);

    }


}
