/*
 * Draws an editing strip for the timing of the currently selected sentence. The strip shows a time
 * window around the sentence, with sentence boxes, a bordered selection with two bracket handles,
 * a tick ruler and a playhead. loadSelection must run first: it builds the SelectionEvent from
 * DisplayModel's selected sentence, computes the window and the fractional edge positions through
 * updateSelectionBounds, and installs the touch listener. Dragging a handle moves the selection
 * start or end, may widen the allowed range, recomputes the window and seeks playback; lifting the
 * finger commits the new timing to DisplayModel. onTimestamp moves the playhead, and onDraw draws
 * nothing until DisplayModel has a selected sentence.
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

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;

import selection.SelectionEvent;
import resources.DrawableRes;
import app.ui.DisplaySettingsListener;
import util.DensityUtil;

public class StyleRangeTimeLineView extends View implements DisplaySettingsListener {

    Paint selectedFillPaint, unselectedFillPaint, selectedBorderPaint,unselectedBorderPaint,selectedHandlePaint,unselectedHandlePaint,whitePaint,blackPaint,rulerTextPaint,tickPaint,faintPaint;
    Paint sentenceFillPaint, textPaint,sentenceBorderPaint,highlightPaint;
    Bitmap nextIcon,prevIcon;
    int selectedIndex = -1;
    @Override
    public void onPosition(int position, int totalframes) {

    }

    @Override
    public void onTimestamp(long timestamp) {
        // The size is cached here as well as in onDraw, because playhead placement depends on
        // viewWidth.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A redraw happens only when the time is inside the visible window or a drag is under way.
        // Before the first touch, dragTarget is null, which is not NONE, so every timestamp is
        // accepted until the first ACTION_UP sets NONE.
        if((this.dragTarget != TouchTarget.NONE) || (timestamp>=windowStartTime && timestamp <= windowEndTime)) {
            playheadTime = timestamp;
            this.invalidate();
        }
    }

    @Override
    public void onToggle(boolean flag) {

    }

    /**
     * Holds the working start and end times, plus the allowed range (rangeStart to rangeEnd) that
     * the handles may move within. It is created by loadSelection and changed during drags.
     */
    SelectionEvent selection;

    /**
     * Both window times stay -1 until updateSelectionBounds runs. Times are microseconds, as the
     * ruler divides by 1,000,000 to get whole seconds.
     */
    public long windowStartTime=-1;
    public long windowEndTime=-1;
    /**
     * The selection edges are fractions of the window, 0 at windowStartTime and 1 at
     * windowEndTime. They are multiplied by viewWidth for drawing and hit-testing.
     */
    float startPercent,endPercent, minStartPercent,maxEndPercent;
    /**
     * Inclusive range of sentence indexes covered by the selection; sentences in this range are
     * filled with highlightPaint.
     */
    public int startIndex;
    public int endIndex;
    /**
     * Ten seconds in microseconds. The window never reaches more than this before the selection
     * start or after the selection end.
     */
    long maxWindowSpan = 10*1000000;
    int viewHeight;
    int viewWidth;
    float spacing;
    float labelOffset;
    float rulerY;
    private enum TouchTarget{NONE,ALL,LEFT,RIGHT,PREV,NEXT,THUMB}
    public TouchTarget dragTarget;
    /**
     * touchAnchorX advances only when a move is accepted, so dragOffset is the distance since the
     * last applied move.
     */
    float touchDownX, touchAnchorX;
    float dragOffset;
    float thumbSize;
    float handleWidth;
    private long playheadTime =-1;
    float playheadX;
    float barHeight;
    Context context;
    public StyleRangeTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Context must be assigned before initPaints, which loads the icons through it.
        this.context=context;
        initPaints();
        setWillNotDraw(false);
    }

    public void updateSelectionBounds(){

        SelectionEvent selection = this.selection;
        long rangeEndTime = selection.rangeEnd;
        long rangeStartTime = selection.rangeStart;
        // Worked example: rangeStart 2s and startTime 15s give a window start of 2s at first, but
        // 2s+10s < 15s, so it becomes 5s.
        windowStartTime = (rangeStartTime<=0)? 0:rangeStartTime;
        windowStartTime = (windowStartTime+maxWindowSpan<selection.startTime)? (selection.startTime-maxWindowSpan):windowStartTime;
        // The window end is rangeEnd capped at the playable duration, then capped again at endTime
        // plus ten seconds.
        windowEndTime = (rangeEndTime<VideoProjectManager.getInstance().getProject().getPlayableDuration())? rangeEndTime:VideoProjectManager.getInstance().getProject().getPlayableDuration();
        windowEndTime = (windowEndTime>(selection.endTime+maxWindowSpan))? (selection.endTime+maxWindowSpan):windowEndTime;

        // Example: a window of 5s to 25s with startTime 15s gives (15-5)/20 = 0.5. The divisions
        // assume windowEndTime > windowStartTime; equal values would give infinite or NaN
        // fractions.
        startPercent =  (float)(selection.startTime-windowStartTime) / (float)(windowEndTime-windowStartTime);
        endPercent =  (float)(selection.endTime-windowStartTime) / (float)(windowEndTime-windowStartTime);
        minStartPercent = (selection.rangeStart>0) ? (float)(selection.rangeStart-windowStartTime) / (float)(windowEndTime-windowStartTime) : 0;
        // When rangeEnd has reached the playable duration, this fraction is set to 0 rather than
        // computed.
        maxEndPercent = (selection.rangeEnd<VideoProjectManager.getInstance().getProject().getPlayableDuration())? (float)(selection.rangeEnd-windowStartTime) / (float)(windowEndTime-windowStartTime) : 0;
        AnalyticsModel.getInstance().logMessage("startSelectedPercent:"+startPercent+" endSelectedPercent:"+endPercent);
    }

    protected void drawSelection(Canvas canvas) {

        // barHeight is recomputed on every draw and is also read by drawSentences and
        // drawPlayhead, so this method must run before them.
        barHeight=DensityUtil.dpToPx(60,context);
        // The frame is grey while the whole selection is being dragged and blue otherwise. It is
        // drawn before the sentences, so their boxes paint over its inside.
        Paint framePaint=(dragTarget==TouchTarget.ALL)? unselectedBorderPaint:selectedBorderPaint;
        canvas.drawRect(startPercent* viewWidth, 15, endPercent * viewWidth, barHeight-5, framePaint);
        drawSentences(canvas);

        //Draw left drag handle
        handleWidth = DensityUtil.dpToPx(15,context);
        // Each handle is an open bracket: a vertical line at the edge, plus top and bottom arms
        // reaching handleWidth inward and 10px outward. A handle being dragged turns grey.
        Paint handlePaint= (dragTarget==TouchTarget.ALL ||dragTarget==TouchTarget.LEFT)? unselectedHandlePaint:selectedHandlePaint;
        canvas.drawLine(startPercent* viewWidth-10,10,startPercent * viewWidth+handleWidth,10,handlePaint);
        canvas.drawLine(startPercent* viewWidth,10,startPercent * viewWidth,barHeight,handlePaint);
        canvas.drawLine(startPercent* viewWidth-10,barHeight,startPercent * viewWidth+handleWidth,barHeight,handlePaint);
        //Draw right drag handle
        handlePaint= (dragTarget==TouchTarget.ALL ||dragTarget==TouchTarget.RIGHT)? unselectedHandlePaint:selectedHandlePaint;
        canvas.drawLine(endPercent* viewWidth-handleWidth,10,endPercent * viewWidth+10,10,handlePaint);
        canvas.drawLine(endPercent* viewWidth,10,endPercent * viewWidth,barHeight,handlePaint);
        canvas.drawLine(endPercent* viewWidth-handleWidth,barHeight,endPercent * viewWidth+10,barHeight,handlePaint);
    }


    /**
     * Places sentence boxes with the same fraction formula as the selection. A sentence that
     * covers the whole window, with both ends outside it, is skipped. Any exception is logged, so
     * a faulty sentence only cuts this pass short.
     */
    public void drawSentences(Canvas canvas) {
        try {
            long windowDuration = windowEndTime - windowStartTime;
            int lane = 0;
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                // Only sentences that start or end inside the window
                if ((DisplayModel.getInstance().getSentences().get(i).startTime > windowStartTime && DisplayModel.getInstance().getSentences().get(i).startTime < windowEndTime) || (DisplayModel.getInstance().getSentences().get(i).endTime > windowStartTime && DisplayModel.getInstance().getSentences().get(i).endTime < windowEndTime)) {
                    String sentenceInfo = DisplayModel.getInstance().getSentences().get(i).getSentenceText();

                    float xStart = (DisplayModel.getInstance().getSentences().get(i).startTime - windowStartTime) / (float) windowDuration * viewWidth;
                    float xEnd = (DisplayModel.getInstance().getSentences().get(i).endTime - windowStartTime) / (float) windowDuration * viewWidth;

                    // The fill and the black stroke share one rectangle. The fill is green when
                    // the index lies in startIndex..endIndex and dark otherwise.
                    canvas.drawRect(xStart, 10, xEnd, barHeight - 5, (i >= startIndex && i <= endIndex) ? this.highlightPaint : sentenceFillPaint);
                    canvas.drawRect(xStart, 10, xEnd, barHeight - 5, sentenceBorderPaint);

                    float textWidth = textPaint.measureText(sentenceInfo);

                    // Trim text if it doesn't fit within the bounds of the sentence rectangle
                    while ((xEnd - xStart) < textWidth && sentenceInfo.length() > 1) {
                        sentenceInfo = sentenceInfo.substring(0, sentenceInfo.length() - 1);
                        textWidth = textPaint.measureText(sentenceInfo);
                    }

                    // Draw the text in one of five lanes
                    canvas.drawText(sentenceInfo, xStart + 3, 15 + (((barHeight - 15) / 5) * (lane % 5)), textPaint);
                    lane++;
                } else if (windowEndTime > windowEndTime) {
                    i = DisplayModel.getInstance().getSentences().size(); //dont do further loops.
                }
            }
        }catch (Exception e){
            AnalyticsModel.getInstance().logError("drwsentences",e);
        }
    }
    public void drawPlayhead(Canvas canvas) {
        // The initial playhead of -1 falls here and is skipped whenever windowStartTime is 0 or
        // more.
        if(playheadTime<windowStartTime||playheadTime>windowEndTime)
            return;
        float playSize = DensityUtil.dpToPx(5,context);
        // Computed in double to keep precision on large microsecond values before scaling to
        // pixels.
        playheadX =  (float) ((playheadTime-windowStartTime)/(double)(windowEndTime-windowStartTime)) * viewWidth;
        // A bar 5dp wide, centred on the playhead, reaching barHeight/3 above and below the ruler
        // line.
        canvas.drawRect(playheadX-(playSize/2),rulerY-(barHeight/3),playheadX+(playSize/2),rulerY+(barHeight/3),rulerTextPaint);
    }
    public void drawTimeRuler(Canvas canvas) {

        long duration = windowEndTime-windowStartTime;
        // durationSeconds counts the whole seconds the window touches. Example: a window of 2.4s
        // to 6.1s gives 6-2+1 = 5.
        int startTimeSeconds = (int) Math.floor(windowStartTime / 1000000);
        int durationSeconds = ((int) Math.floor(windowEndTime / 1000000)) - startTimeSeconds;
        durationSeconds++;

        float increment=250000; //X amount between lines
        double decimalPlace = 0.3;
        int mod = 1;

        int viewWidth = this.viewWidth;

        //Find acceptable increments where we draw the lines, draw the lines, then label the lines.
        if(durationSeconds<5) {
            increment=250000;
            decimalPlace = 0.3;
            mod=1;
        }else if(durationSeconds<10) {
            increment=500000;
            decimalPlace = .5;
            mod=2;
        }else if(durationSeconds>30){
            increment = 10000000;
            decimalPlace = 10;
            mod=5;
        }else if(durationSeconds>2*60){ //Half minutes
            increment = 30000000;
            decimalPlace = 6;
            mod=5;
        }else if(durationSeconds>5*60){ //1 minutes
            increment = 60000000;
            decimalPlace = 12;
            mod=5;
        }else{
            increment = 1000000;
            decimalPlace = 1;
            mod=5;
        }

        // Pixel gap between ticks. Example: 0.5s ticks over a 4s window 1000px wide are 125px
        // apart.
        float absIncrement = increment / duration * (float)viewWidth;


        // The first mark is snapped down to a multiple of the increment, so ticks line up with
        // round times. Example: a start of 2.4s with 0.5s steps gives a mark at 2.0s and
        // currMarkAbs = -0.4/4*1000 = -100px; that mark sits off screen.
        float currMark = (float) Math.floor((double) windowStartTime / increment) * increment;
        float currMarkAbs = (currMark - (float) windowStartTime) / duration * (float) viewWidth; // Should be a near zero (close to -) number

        //Draw the lines no matter what
        float bottomMark = rulerY;
        // Counts plain ticks since the last label. The label test needs more than 3, so at least
        // four plain ticks fall between labels.
        int textlessCouner = 0;
        String drawInfo="\u05b5m:"+mod+"@";
        //Stops when the screen is completely full.
        for(float i = currMarkAbs; i<viewWidth; i+=absIncrement) {
            // Converts the pixel position back to a time so labels follow the window rather than
            // the pixel grid.
            long currentTime = (long) ((i / viewWidth) * duration) + windowStartTime;
            int time = (int) Math.floor(currentTime / 1000000);
            // remainder is the fraction of a second at this mark. It is forced to 1 for
            // non-positive times, so zero is labelled only through the exact time==0 &&
            // currentTime==0 case.
            double remainder = (currentTime>0)? Math.abs((currentTime / 1000000.0)-time):1;
            //Label a mark only after at least four unlabeled ones
            if(textlessCouner>3&& ((time==0&&currentTime==0)||(time>0&&remainder<decimalPlace&&time%mod==0))) {
                // Labelled marks get a 15px line in the label colour; plain ticks get 5px in
                // tickPaint.
                canvas.drawLine(i, bottomMark -15, i, bottomMark, rulerTextPaint);
                String timeString = DensityUtil.formatTime(time);
                drawInfo+=timeString+":"+(currentTime/1000000.0)+",";
                float measurement = rulerTextPaint.measureText(timeString);
                // Centres the label horizontally on its mark.
                float textStart = i - (measurement / 2);
                canvas.drawText(timeString,textStart,rulerY+(labelOffset*7),rulerTextPaint);
                textlessCouner=0;
            }else{
                canvas.drawLine(i, bottomMark -5, i, bottomMark, tickPaint);
                textlessCouner++;
            }
        }
    }

    public void loadSelection(){
        selection = new SelectionEvent();
        // The allowed range pads the sentence by up to five seconds on each side, clamped to 0 and
        // to the playable duration. Example: a sentence from 3s to 7s in a 9s video gives
        // rangeStart 0 and rangeEnd 9s.
        long minBuffer = (DisplayModel.getInstance().getSelectedSentence().startTime > 5 * 1000000) ? 5 * 1000000 : DisplayModel.getInstance().getSelectedSentence().startTime;
        selection.rangeStart = DisplayModel.getInstance().getSelectedSentence().startTime - minBuffer;
        long maxBuffer = (DisplayModel.getInstance().getSelectedSentence().endTime + 5 * 1000000 < VideoProjectManager.getInstance().getProject().getPlayableDuration()) ? 5 * 1000000 : VideoProjectManager.getInstance().getProject().getPlayableDuration() - DisplayModel.getInstance().getSelectedSentence().endTime;
        selection.rangeEnd = DisplayModel.getInstance().getSelectedSentence().endTime + maxBuffer;
        selection.startTime = DisplayModel.getInstance().getSelectedSentence().startTime;
        selection.endTime = DisplayModel.getInstance().getSelectedSentence().endTime;
        // The selection starts out covering only the selected sentence.
        startIndex = DisplayModel.getInstance().selectedIndex;
        endIndex = DisplayModel.getInstance().selectedIndex;
        updateSelectionBounds();

        rulerY = DensityUtil.dpToPx(80,context);
        labelOffset = DensityUtil.dpToPx(2,context);
        thumbSize = DensityUtil.dpToPx(20,context);

        spacing = DensityUtil.dpToPx(2,context);
        // Setting the listener replaces any earlier one, so repeated loadSelection calls do not
        // stack handlers.
        setupTouchListener();
        invalidate();
    }
    public void setupTouchListener() {
                this.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            int action = event.getAction();
                            // Masking strips the pointer-index bits, so the action compares
                            // cleanly with the constants.
                            int actionCode = action & MotionEvent.ACTION_MASK;

                            switch (actionCode) {
                                case MotionEvent.ACTION_DOWN:
                                    touchDownX = event.getX();
                                    float touchDownY = event.getY();
                                    touchAnchorX = touchDownX;
                                        // Hit zones scale with position: from 0.9 to 1.1 times the
                                        // handle's x, widened inward by handleWidth. Example:
                                        // startPercent 0.5 at 1000px gives 450 to 550+handleWidth.
                                        // The left handle is tested first, so it wins where the
                                        // zones overlap. A touch on neither keeps the previous
                                        // dragTarget.
                                        if (touchDownX > startPercent* 0.9*viewWidth && touchDownX < startPercent* 1.1*viewWidth+handleWidth ) {
                                        dragTarget = TouchTarget.LEFT;
                                    }else if (touchDownX > (endPercent)* 0.9*viewWidth -handleWidth && touchDownX < (endPercent)* 1.1 * viewWidth) {
                                        dragTarget = TouchTarget.RIGHT;
                                    }
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    // Because the anchor moves only on accepted moves, rejected
                                    // moves add up until the combined offset gives a valid time.
                                    dragOffset = event.getX() - touchAnchorX;
                                    if ((dragTarget == TouchTarget.THUMB)) {
                                        float newX = event.getX();
                                        touchAnchorX += dragOffset;
                                    }
                                    if (dragTarget == TouchTarget.LEFT) {
                                        // Turns the dragged pixel position back into a fraction
                                        // and a time using the current window.
                                        float leftPercent = (startPercent*viewWidth+dragOffset)/viewWidth;
                                        long leftTime = (long)((leftPercent * (windowEndTime-windowStartTime))+ windowStartTime);
                                        AnalyticsModel.getInstance().logMessage("dx:"+dragOffset+" newStartX:"+(startPercent*viewWidth+dragOffset)+" newstartSelectedPercent:"+leftPercent +" newEndTime:"+leftTime);
                                        // The new start must stay after rangeStart and before the
                                        // selected sentence's start, so this handle can only move
                                        // the start earlier than the sentence.
                                        if ((leftTime > selection.rangeStart && leftTime < DisplayModel.getInstance().getSelectedSentence().startTime)) {
                                            startPercent = leftPercent;
                                            selection.startTime = leftTime;
                                            // Steps startIndex by at most one per event: back when
                                            // the new start is before the previous sentence's end,
                                            // and forward, never past the selected index, when it
                                            // passes the current sentence's end.
                                            startIndex = (startIndex-1>=0 && leftTime < DisplayModel.getInstance().getSentences().get(startIndex-1).endTime)?startIndex-1:(startIndex+1<=DisplayModel.getInstance().selectedIndex && leftTime > DisplayModel.getInstance().getSentences().get(startIndex).endTime)?startIndex+1:startIndex;//Direction Sensitive to prev vs next.
                                            touchAnchorX += dragOffset;
                                            //Widen the minimum start by half a second.
                                            if(leftTime <selection.rangeStart+ 500000) {
                                                selection.rangeStart = (selection.rangeStart>0)? Math.max(selection.rangeStart-500000, 0):selection.rangeStart;
                                            }

                                            updateSelectionBounds();
                                            // Seeks to the new edge so the video shows the frame
                                            // under the handle.
                                            DisplayModel.getInstance().callback.seekWithFlag(leftTime, true);
                                            invalidate();
                                        }
                                    } else if (dragTarget == TouchTarget.RIGHT) {
                                        float rightPercent =(endPercent*viewWidth+dragOffset)/viewWidth;
                                        long rightTime = (long)((rightPercent * (windowEndTime-windowStartTime))+ windowStartTime);
                                        AnalyticsModel.getInstance().logMessage("startX:"+touchDownX+" dx:"+((endPercent*viewWidth+dragOffset)-touchDownX)+" newEndX:"+(endPercent*viewWidth+dragOffset)+" newEndSelectedPercent:"+rightPercent +" newEndTime:"+rightTime +" selectedEndTime:"+DisplayModel.getInstance().getSelectedSentence().endTime+" clickData.maxMoveToEnd:"+selection.rangeEnd);
                                        // The end must stay below rangeEnd and to the right of the
                                        // start handle, so this handle can also shorten the
                                        // selection.
                                        if ((rightTime < selection.rangeEnd && rightPercent>startPercent)) {
                                            endPercent = rightPercent;
                                            selection.endTime = rightTime;
                                            touchAnchorX += dragOffset;
                                            // Steps endIndex by at most one per event, never below
                                            // the selected index.
                                            endIndex = (endIndex+1<DisplayModel.getInstance().getSentences().size() && rightTime > DisplayModel.getInstance().getSentences().get(endIndex+1).startTime)?endIndex+1:(endIndex-1>=DisplayModel.getInstance().selectedIndex && rightTime < DisplayModel.getInstance().getSentences().get(endIndex).startTime)?endIndex-1:endIndex;
                                            //Extend the maximum end by 10% of the range when dragging near the right edge.
                                            if(touchAnchorX> viewWidth *.85 && dragOffset>0 && selection.rangeEnd<DisplayModel.getInstance().getDurationMicros()) {
                                                selection.rangeEnd  = Math.min(selection.rangeEnd +((selection.rangeEnd  - selection.rangeStart)/10), DisplayModel.getInstance().getDurationMicros());
                                            }
                                            updateSelectionBounds();
                                            DisplayModel.getInstance().callback.seekWithFlag(rightTime, true);
                                            invalidate();
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_UP:
                                    if(dragTarget==TouchTarget.PREV&&selectedIndex>0){
                                        DisplayModel.getInstance().selectSentenceWithMode(selectedIndex -1, null, DisplayModel.SelectedSentnceMode.Timing);
                                    }else if(dragTarget==TouchTarget.NEXT&& selectedIndex+1<DisplayModel.getInstance().getSentences().size()){
                                        DisplayModel.getInstance().selectSentenceWithMode(selectedIndex +1, null, DisplayModel.SelectedSentnceMode.Timing);
                                    }
                                    // Only handle or whole drags commit their timing. Resetting to
                                    // NONE stops later moves from acting and limits timestamp
                                    // redraws to the window.
                                    if(dragTarget==TouchTarget.LEFT||dragTarget==TouchTarget.RIGHT||dragTarget==TouchTarget.ALL)
                                        DisplayModel.getInstance().updateTiming(selection.startTime, selection.endTime, true);
                                    dragTarget=TouchTarget.NONE;
                                    invalidate();

                                    break;
                            }
                        }
                        catch (Exception e){
                            AnalyticsModel.getInstance().logError("",e);
                        }
                        // Returning true claims the gesture, so this view keeps receiving the MOVE
                        // and UP events after DOWN.
                        return true;
                    }
                });

    }

    /**
     * Blue paints mark the active state and grey ones the dragged or inactive state; handle
     * strokes are 20px wide. The icons are loaded here through the context field.
     */
    public void initPaints(){
        //Setup the Paint, styles, and colours used:
        selectedBorderPaint = new Paint();
        selectedBorderPaint.setAntiAlias(false);
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setColor(Color.parseColor("#FF0093FF"));
        selectedBorderPaint.setStrokeWidth(3);


        unselectedBorderPaint = new Paint();
        unselectedBorderPaint.setAntiAlias(false);
        unselectedBorderPaint.setStyle(Paint.Style.STROKE);
        unselectedBorderPaint.setColor(Color.parseColor("#FFD8D8D8"));
        unselectedBorderPaint.setStrokeWidth(3);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(false);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.parseColor("#FF000000"));
        blackPaint.setStrokeWidth(3);

        selectedFillPaint = new Paint();
        selectedFillPaint.setAntiAlias(false);
        selectedFillPaint.setColor(Color.parseColor("#FF0093FF"));
        unselectedFillPaint = new Paint();
        unselectedFillPaint.setAntiAlias(false);
        unselectedFillPaint.setColor(Color.parseColor("#FFD8D8D8"));

        selectedHandlePaint = new Paint();
        selectedHandlePaint.setAntiAlias(false);
        selectedHandlePaint.setColor(Color.parseColor("#FF0093FF"));
        selectedHandlePaint.setStyle(Paint.Style.STROKE);
        selectedHandlePaint.setStrokeWidth(20);

        unselectedHandlePaint = new Paint();
        unselectedHandlePaint.setAntiAlias(false);
        unselectedHandlePaint.setColor(Color.parseColor("#FFD8D8D8"));
        unselectedHandlePaint.setStyle(Paint.Style.STROKE);
        unselectedHandlePaint.setStrokeWidth(20);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));

        //UI Top Nav Controls
        nextIcon = DensityUtil.drawableToBitmap(context.getDrawable(DrawableRes.nextIcon));
        prevIcon = DensityUtil.drawableToBitmap(context.getDrawable(DrawableRes.prevIcon));

        rulerTextPaint = new Paint();
        rulerTextPaint.setAntiAlias(false);
        rulerTextPaint.setColor(Color.parseColor("#FFD8D8D8"));
        rulerTextPaint.setTextSize(30);
        rulerTextPaint.setStrokeWidth(3);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3);

        faintPaint = new Paint();
        faintPaint.setAntiAlias(false);
        faintPaint.setColor(Color.parseColor(("#abababFF")));

        sentenceFillPaint = new Paint();
        sentenceFillPaint.setAntiAlias(false);
        sentenceFillPaint.setColor(Color.parseColor(("#183e26")));

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30);
        sentenceBorderPaint = new Paint();
        sentenceBorderPaint.setAntiAlias(false);
        sentenceBorderPaint.setColor(Color.parseColor("#000000"));
        sentenceBorderPaint.setStrokeWidth(3);
        sentenceBorderPaint.setTextSize(20);
        sentenceBorderPaint.setStyle(Paint.Style.STROKE);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(false);
        highlightPaint.setColor(Color.parseColor("#8bc34b"));
        highlightPaint.setStyle(Paint.Style.FILL);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Canvas variable can be used inside methods to draw different components.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if(DisplayModel.getInstance().selectedIndex!=-1) {
            drawSelection(canvas);
            drawTimeRuler(canvas);
            drawPlayhead(canvas);
        }

    }


}
