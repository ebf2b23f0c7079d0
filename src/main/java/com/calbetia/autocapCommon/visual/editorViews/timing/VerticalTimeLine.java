/*
 * Draws a vertical timeline beside a scrolling list of sentence rows. It puts a dot on each
 * sentence row and a thumb bar whose height shows the current time within its row. Row geometry
 * and times come from DisplayModel's pendingList (top, bottom, height, startTime, endTime), and
 * scrollOffset moves them into view coordinates. Time comes in through setCurrentTime or
 * setRangeWithPosition and becomes a thumb position on each draw. Touches go the other way,
 * turning a y position back into a time for the listener's seekWithFlag. Only setTimeRange
 * installs the touch handler.
 */
package com.calbetia.autocapCommon.visual.editorViews.timing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.timelines.StyleSelectedSentenceBarView;

import util.DensityUtil;

public class VerticalTimeLine extends View
{

    private long currentTime = -1;
    private long lastTime = 100;

    float markerX;
    float rightEdge;
    int viewWidth;
    public int viewHeight;
    int measuredHeight;

    float touchY;
    float touchDownY;
    float dragDelta;
    long startTime;
    long endTime;

    Context context;

    private enum DragState {
        NONE, THUMB
    }

    Paint trackPaint,textPaint,labelPaint,markerPaint,thumbPaint,borderPaint;

    float thumbRadius;
    float thumbY;
    // Drag state
    public DragState dragState;

    /**
     * This is the pendingList row the thumb was last found in. drawThumb resumes its forward scan
     * from here, and touch handling sets it to the touched row.
     */
    private int currentIndex=0;
    public float scrollOffset=0;
    /**
     * Turns a row index into the starting scroll offset. For example, rowIndex 100 gives about
     * 96.38 px.
     */
    private float pixelsPerUnit=0.96383727f;
    public int topPadding=5;
    public int scrollHeight;
    StyleSelectedSentenceBarView.SelectionListener listener;


    public VerticalTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initPaints();
    }

    public void setListener(StyleSelectedSentenceBarView.SelectionListener l) {
        listener = l;
    }

    public void drawMarkers(Canvas canvas){
        float selectedCircleRadius = DensityUtil.dpToPx(30,context);
        float circleRadius = DensityUtil.dpToPx(2,context);
        float squareHeight = DensityUtil.dpToPx(8,context);

        // This is a provisional thumb position over the whole range, which drawThumb replaces when
        // it can place the thumb inside a row. If endTime equals startTime, the floating-point
        // division gives infinity or NaN instead of throwing.
        float top =  ((float)((double)(currentTime - startTime)/ (endTime - startTime))) * viewHeight;
        thumbY=top;
        try{
            if(DisplayModel.getInstance().pendingList!=null) {
                for(int i=0;i<DisplayModel.getInstance().pendingList.size();i++){
                    if(DisplayModel.getInstance().pendingList.get(i).isSentence){
                        // Each dot is centred on its sentence row, offset by topPadding and
                        // scrollOffset. Non-sentence items get no dot.
                        canvas.drawCircle(markerX,topPadding+DisplayModel.getInstance().pendingList.get(i).top+ DisplayModel.getInstance().pendingList.get(i).getHeight()/2-scrollOffset,circleRadius,markerPaint);

                    }
                }

            }
        }catch (Exception ex){
            // A failure while reading the list is logged and the remaining dots are skipped, but
            // drawing goes on.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(),ex);
        }

    }

    public void drawThumb(Canvas canvas){
        // Outside the range no thumb is drawn, so a time that setCurrentTime accepts beyond
        // endTime is stored but not shown.
        if ( (currentTime < startTime) || (currentTime > endTime) ) return;
        float squareHeight = DensityUtil.dpToPx(8,context);
        try{
            // Time has moved backwards. The scan below only moves forward, so it must restart from
            // row 0.
            if (lastTime>currentTime){
                currentIndex=0;
            }
            int tmpCurrentIndex=currentIndex;
            if(DisplayModel.getInstance().pendingList!=null && dragState==DragState.NONE) {
                // Advances to the first row whose endTime is not before currentTime. The last row
                // acts as a cap.
                while(tmpCurrentIndex+1<DisplayModel.getInstance().pendingList.size() && currentTime>DisplayModel.getInstance().pendingList.get(tmpCurrentIndex).endTime ){
                    tmpCurrentIndex++;
                }
                currentIndex=tmpCurrentIndex;
                // This is the elapsed fraction of the row, clamped to 0..1. For example, start
                // 1000, duration 2000, top 300, height 100 and time 2000 give 0.5, so thumbY is
                // 350 minus scrollOffset.
                double row_pos_dr=( (double)  (currentTime-DisplayModel.getInstance().pendingList.get(tmpCurrentIndex).startTime)/ (double)DisplayModel.getInstance().pendingList.get(tmpCurrentIndex).getDuration());
                if(row_pos_dr>1)
                    row_pos_dr=1;
                if(row_pos_dr<0)
                    row_pos_dr=0;
                thumbY=  (float)(row_pos_dr *DisplayModel.getInstance().pendingList.get(tmpCurrentIndex).getHeight())+DisplayModel.getInstance().pendingList.get(tmpCurrentIndex).top-scrollOffset;
            }
            lastTime=currentTime;
            if(DisplayModel.getInstance().isShuffling ) {
                canvas.drawText(String.valueOf(scrollOffset+thumbY),10,50,textPaint);
                canvas.drawText("s:"+String.valueOf(scrollOffset),10,75,textPaint);
            }
    }catch (Exception ex){
        // An empty pendingList makes get(0) throw. The error is logged and the thumb is still
        // drawn at the previous thumbY.
        AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(),ex);
    }
        // The bar is 8 dp tall, centred on topPadding plus thumbY, and spans x 4 to rightEdge.
        canvas.drawRoundRect(4,(topPadding+thumbY-(squareHeight/2)),rightEdge, topPadding+thumbY+(squareHeight/2),10,10,thumbPaint);
    }


    /**
     * Each call replaces the previous listener. The handler reads pendingList and scrollOffset
     * live.
     */
    public void initTouchListener(){
        OnTouchListener otl2 = new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                final int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        touchY = event.getY();
                        touchDownY = touchY;
                        dragDelta = 0;
                        // The hit test is vertical only: a press within thumbRadius above or below
                        // thumbY grabs the thumb at any x.
                        if (touchY < thumbY + thumbRadius && touchY > thumbY - thumbRadius) {
                            dragState = DragState.THUMB;
                            if (listener != null) listener.onThumbPressed();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // During a thumb drag, touchDownY moves to the latest y below, so
                        // dragDelta becomes the step since the last move. Otherwise it stays the
                        // total offset since the press.
                        dragDelta = event.getY() - touchDownY;
                        if (dragState == DragState.THUMB) {

                            // Converts to list coordinates, then picks the first row whose bottom
                            // is not above fY, capped at the last row.
                            float fY = event.getY() + scrollOffset;

                            touchDownY += dragDelta;
                            int tIndex = 0;

                            while ((tIndex+1 < DisplayModel.getInstance().pendingList.size() ) &&  (fY > DisplayModel.getInstance().pendingList.get(tIndex).bottom ))
                            {
                                tIndex++;
                            }
                            currentIndex=tIndex;
                            // Interpolates linearly inside the row, without clamping. For example,
                            // top 300, height 100, duration 2000, start 1000 and fY 325 give 1500.
                            long newTime = (long) ((double) (fY - DisplayModel.getInstance().pendingList.get(tIndex).top)/ (double) DisplayModel.getInstance().pendingList.get(tIndex).getHeight() * (double) DisplayModel.getInstance().pendingList.get(tIndex).getDuration()) + DisplayModel.getInstance().pendingList.get(tIndex).startTime;

                            if (listener != null) listener.seekWithFlag(newTime, false);
                            thumbY = fY;
                            return true;
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // A press that missed the thumb seeks on release. The press y plus the
                        // last total offset equals the finger's last moved-to y, or the press
                        // point if the finger never moved.
                        if(dragState!=DragState.THUMB) {
                            // With no rows there is nothing to map to, so the gesture only resets
                            // the drag state.
                            if (DisplayModel.getInstance().pendingList == null || DisplayModel.getInstance().pendingList.size() == 0) {
                                dragState = DragState.NONE;
                                break;
                            }
                            int tIndex = 0;
                            float fY = touchY + dragDelta + scrollOffset;
                            while ((tIndex + 1 < DisplayModel.getInstance().pendingList.size()) && (fY > DisplayModel.getInstance().pendingList.get(tIndex).bottom)) {
                                tIndex++;
                            }
                            currentIndex = tIndex;

                            long newTime = (long) ((double) (fY - DisplayModel.getInstance().pendingList.get(tIndex).top) / (double) DisplayModel.getInstance().pendingList.get(tIndex).getHeight() * (double) DisplayModel.getInstance().pendingList.get(tIndex).getDuration()) + DisplayModel.getInstance().pendingList.get(tIndex).startTime;

                            if (listener != null) listener.seekWithFlag(newTime, false);
                        }else{
                            if(listener!=null)
                                listener.onThumbReleased();
                        }
                        dragState = DragState.NONE;
                        break;
                    }
                }
                return true;
            }
        };
        setOnTouchListener(otl2);
    }

    public void initPaints(){
        trackPaint = new Paint();
        trackPaint.setAntiAlias(false);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#FF0093FF"));
        trackPaint.setStrokeWidth(3);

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

        labelPaint = new Paint();
        labelPaint.setAntiAlias(false);
        labelPaint.setColor(Color.parseColor("#FFD8D8D8"));
        labelPaint.setTextSize(30);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(false);
        markerPaint.setColor(Color.parseColor("#FF9B9B9B"));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#000000"));

        thumbRadius = DensityUtil.dpToPx(20,context);
        dragState = DragState.NONE;
    }

    /**
     * setRangeWithPosition sets the same range and offset and also the current time, but it leaves
     * the touch handler alone.
     */
    public void setTimeRange(long min, long max, int rowIndex){
        startTime = min;
        endTime = max;
        scrollOffset=rowIndex * pixelsPerUnit;
        initTouchListener();
        invalidate();
    }

    public void setRangeWithPosition(long min, long max, long sentencePosition,int rowIndex){
        startTime = min;
        endTime = max;
        currentTime = sentencePosition;
        scrollOffset=rowIndex * pixelsPerUnit;
        invalidate();
    }

    public void setCurrentTime(long dTime){
        try{
            // Times before startTime, or more than 100 000 past endTime, are ignored and the
            // previous time is kept.
            if ((dTime <startTime)  || (dTime>endTime+100_000L)) return;

            currentTime = dTime;
            invalidate();
        } catch (Exception ex){
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(),ex);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size and dp-based positions are refreshed on every draw. Markers are drawn first so the
        // thumb paints over them and can replace their provisional thumbY.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        measuredHeight = viewHeight;
        markerX = DensityUtil.dpToPx(15,context);
        rightEdge=DensityUtil.dpToPx(30,context);
        drawMarkers(canvas);
        drawThumb(canvas);
    }

    public void setSentencesScrollHeight(int v) {
        scrollHeight=v;
    }

}
