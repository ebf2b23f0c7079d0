/*
 * Draws a scrollable horizontal timeline for a video: a time ruler with half-second ticks, a
 * playhead, a track of sentence blocks, and the selected sentence framed by two draggable handles.
 * Sentence and player times are in microseconds and become pixels through pixelsPerSecond, while
 * timelineOffset, the timeline pixel at the view's left edge, follows updatePlayhead so the
 * current time stays centred. setEditTarget has to run before drawing or touch input, because it
 * sets the screen width, the scale and the TimeRange that the touch code writes into. A tap
 * selects a sentence, and a drag either scrolls the player by seeking or moves the selected
 * sentence's start, end or both, committing each step as an edit transaction. Sentences and the
 * selection live in the shared DisplayModel singleton, and the selection pixel edges computed
 * while drawing are reused by the touch hit tests.
 */
package com.calbetia.autocapCommon.visual.timelines;

import edit.EditManager;
import edit.EditTransaction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import utils.UiUtils;
import timing.TimeRange;

//this is the timeline under phone video preview where you see/drag the words/sentences

public class HorizontalTimeLineView extends View {

    /**
     * Refreshed from the measured size on every onDraw, so they hold 0 until the first draw.
     */
    int viewWidth, viewHeight;

    /**
     * Set in setEditTarget. Until then it is 0, so pixelsPerSecond is also 0.
     */
    float screenWidth;
    /**
     * Seconds of video that fit across the screen; the playhead sits in the middle, with half of
     * this value on each side.
     */
    int visibleSeconds = 7;
    /**
     * Playhead time in seconds. The initial -1 makes sure the first updatePlayhead call is never
     * skipped as unchanged.
     */
    float currentTime=-1;
    Context context;

    Paint sentencePaint, rulerPaint, tickPaint, textPaint, whitePaint, handlePaint, activeHandlePaint, outlinePaint,greyPaint,selectionPaint,activeSelectionPaint;

    float playheadX,rulerHeight,labelMargin,trackHeight,labelSpacing,pixelsPerSecond;

    public float timelineWidth;
    float dragDelta;
    float lastTouchX; //last finger x
    float touchStartX; //finger start x

    float currentTouchX;
    public DragMode dragMode;
    /**
     * All in timeline pixels (seconds times pixelsPerSecond), except handleWidth. scrollPosition
     * is the virtual playhead during a scroll drag, and selectionLeft/selectionRight are the
     * selected sentence's edges from the last draw, which the touch code hit-tests against.
     */
    float timelineOffset,playheadPosition,scrollPosition,selectionLeft, selectionRight,handleWidth;

    /**
     * Index of the sentence being edited, or -1 for none. While it is -1, onDraw skips the
     * selection overlay.
     */
    int editIndex=-1;

    /**
     * Holds the neighbour bounds that limit handle drags. The tap-to-select code writes into it,
     * so it must not be null by then.
     */
    TimeRange timeRange;

    StyleSelectedSentenceBarView.SentenceStyleListener selectionListener;
    TimingListener timingListener;

    public HorizontalTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public void setSelectionListener(StyleSelectedSentenceBarView.SentenceStyleListener l){
        selectionListener=l;
    }
    /**
     * Draws the selected sentence as an outlined box between a left and a right handle, each with
     * a thin grip bar. The drawn edges are stored in selectionLeft/selectionRight for the touch
     * code. The selection is cleared once it has been scrolled well out of view.
     */
    public void drawSelectedSentence(Canvas canvas) {
        try {
            if(DisplayModel.getInstance().selectedIndex==-1) return;
            /////the highlighted sentence currently selected

            selectionLeft = DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex).startTime / 1000000f * pixelsPerSecond;
            // The end edge is the smaller of the sentence end and durationSeconds*1000.0, and the
            // result is then converted to pixels like the start.
            selectionRight = (float) Math.min(DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex).endTime, DisplayModel.getInstance().durationSeconds*1000.0)  / 1000000f * pixelsPerSecond;

            //display only if it's in view area
            Paint draggingPaint;

            // The selection is drawn when at least one edge lies strictly inside the visible pixel
            // window timelineOffset to timelineOffset+viewWidth.
            if (selectionLeft > timelineOffset && selectionLeft < timelineOffset + viewWidth || selectionRight > timelineOffset && selectionRight < timelineOffset + viewWidth) {

                ///left indentor
                draggingPaint = (dragMode == DragMode.LEFT || dragMode==DragMode.ALL) ? activeHandlePaint : handlePaint;
                // The left handle sits just outside the sentence, covering handleWidth pixels that
                // end at selectionLeft. Its paint is the translucent active one while that edge is
                // being dragged.
                canvas.drawRect(
                        selectionLeft - handleWidth -timelineOffset,
                        10,
                        selectionLeft  - timelineOffset,
                        trackHeight-5,
                        draggingPaint);
                //hashtiburile din left indentor
                canvas.drawRect(
                        (selectionLeft - handleWidth -timelineOffset)+ handleWidth/2 -1,//ponderat cu latimea indentorului
                        (trackHeight-15)/3,
                        (selectionLeft  -handleWidth -timelineOffset)+ handleWidth/2 +1 ,//ponderat cu latimea indentorului
                        ((trackHeight-15)/3)*2,
                        sentencePaint
                );

                // The sentence body is drawn with a stroke paint, so it is an outline two pixels
                // inside the handle height rather than a filled block.
                canvas.drawRect(
                        selectionLeft - timelineOffset,
                        12,
                        selectionRight - timelineOffset,
                        trackHeight-7,
                        dragMode == DragMode.ALL?activeSelectionPaint:selectionPaint);


                //right indentor
                draggingPaint = (dragMode == DragMode.RIGHT || dragMode==DragMode.ALL) ? activeHandlePaint : handlePaint;
                // The right handle mirrors the left one and starts exactly at selectionRight.
                canvas.drawRect(
                        selectionRight - timelineOffset,
                        10,
                        selectionRight+handleWidth  - timelineOffset,
                        trackHeight-5,
                        draggingPaint);
                //hashtiburile din right indentor
                canvas.drawRect(
                        (selectionRight - timelineOffset)+handleWidth/2 -1,//ponderat cu latimea indentorului
                        (trackHeight-15)/3,
                        (selectionRight - timelineOffset)+handleWidth/2 +1,//ponderat cu latimea indentorului
                        ((trackHeight-15)/3)*2,
                        sentencePaint
                );
            }

            //va trebui sa deselectez daca m-am scrolat intr-o parte unde nu se vede sentence-ul
            if(selectionLeft > timelineOffset+viewWidth*1.5 || selectionRight < timelineOffset-viewWidth*.5){
                // The selection is cleared when its start lies more than 1.5 view widths past the
                // left edge, or its end lies more than half a view width before it. The listener
                // is then told so the UI can follow.
                DisplayModel.getInstance().selectedIndex=-1;
                timingListener.onTimingChanged();
            }

        } catch (Exception k) {
            // Any failure is logged and the frame is drawn without the selection.
            AppLogger.getInstance().error("drawselected sentence",k);
        }
    }
    /**
     * Draws every sentence that touches the visible window as a filled block with a black outline
     * and its text clipped to the block width.
     */
    public void drawSentences(Canvas canvas) {
        try {
            for(int r=0;r<DisplayModel.getInstance().getSentences().size();r++) {

                // Microseconds divided by 1e6 give seconds, and seconds times pixelsPerSecond give
                // timeline pixels. Subtracting timelineOffset later turns these into screen x.
                float left = DisplayModel.getInstance().getSentences().get(r).startTime / 1000000f * pixelsPerSecond;

                float right= DisplayModel.getInstance().getSentences().get(r).endTime / 1000000f * pixelsPerSecond;

                //display only if it's in view area
                if (left > timelineOffset && left < timelineOffset + viewWidth || right > timelineOffset && right < timelineOffset + viewWidth) {

                    //background negru
                    String text=DisplayModel.getInstance().getSentences().get(r).getSentenceText();
                    // Before the trimming loop, the full text width is measured so that short
                    // texts are never shortened.
                    float length=textPaint.measureText(text);

                    canvas.drawRect(
                            left - timelineOffset,
                            10,
                            right - timelineOffset,
                            trackHeight-5,
                            sentencePaint);
                    //contur negru
                    canvas.drawRect(left-timelineOffset,10,right-timelineOffset,trackHeight-5,outlinePaint);

                    // Characters are dropped from the end one at a time until the text fits the
                    // block, always keeping at least one. For example, a block 40 px wide holding
                    // a 90 px word is cut down until the remaining prefix measures under 40 px.
                    while(right-left<length && text.length()>1){
                       text= text.substring(0,text.length()-1);
                       length=textPaint.measureText(text);
                    }

                    canvas.drawText(text,left+3-timelineOffset,(trackHeight-15)/2+15,textPaint);
                }else{

                    //nasol little optimization
                    if(right>timelineOffset+viewWidth) r=DisplayModel.getInstance().getSentences().size();
                }
            }

        } catch (Exception k) {
            AppLogger.getInstance().error("drwsentences",k);
        }
    }
    /**
     * Draws a 3 dp wide bar through the ruler height at the playhead. When updatePlayhead has just
     * recentred the view, playheadX comes out at viewWidth/2.
     */
    public void drawPlayhead(Canvas canvas) {
        float width=UiUtils.dpToPx(3,context);
        playheadX=playheadPosition-timelineOffset;

        canvas.drawRect(
                playheadX-width/2,
                0,
                playheadX+width/2,
                rulerHeight,
                tickPaint);

    }
    /**
     * Draws ticks every half second, starting from the whole second just before the left edge. The
     * start x is placed so that currentTime lands at screen centre. For example, with currentTime
     * 10.3 and visibleSeconds 7, start is 6.8, the 6 s tick is drawn at -0.8*pixelsPerSecond, and
     * 10.3 s falls at 3.5*pixelsPerSecond, half the screen width.
     */
    public void drawTimeRuler(Canvas canvas) {
        try{
            float increment=pixelsPerSecond/2,x;
            double time;

            //aici o sa calculez de la currentPlaybackTime
            float start=currentTime -visibleSeconds/2f;

            // The negative fraction of a second before start, in pixels, so the first tick begins
            // slightly off-screen to the left.
            float leftover=  (start-(float)Math.floor(start))*-pixelsPerSecond;
            x=leftover;
            time=Math.floor(start);

            // Near the beginning of the video there is nothing before 0 s, so the ruler starts at
            // time 0, placed currentTime seconds left of centre. With currentTime 1, the 0 s tick
            // sits at viewWidth/2 - pixelsPerSecond. visibleSeconds/2 is integer division here,
            // giving 3.
            if(currentTime<visibleSeconds/2) { x= (int)(viewWidth/2.0 - currentTime*pixelsPerSecond); time=0;}

            AppLogger.getInstance().debug("pt:"+currentTime+" st:"+start+" x:"+x+" dt:"+time+" vx:"+timelineOffset);

            // Ticks stop at the right edge of the view or at the video duration (microseconds
            // converted to seconds), whichever comes first.
            while(x<=viewWidth && time<= VideoProjectManager.getInstance().getVideo().getDuration()/1000000d){

                // Whole seconds get a 15 px tick and an mm:ss label centred under it. Half seconds
                // get a 5 px tick.
                if(time==Math.floor(time)) {
                    canvas.drawLine(x, rulerHeight - 15, x, rulerHeight, rulerPaint);
                    String mmss= UiUtils.formatTime((int) time);
                    canvas.drawText(mmss,x-rulerPaint.measureText(mmss)/2,rulerHeight+labelSpacing*7,rulerPaint);

                }else{
                    canvas.drawLine(x,rulerHeight-5,x,rulerHeight,tickPaint);
                }

                x+=increment;
                time+=.5;
            }

        }catch(Exception k)
        {
            AppLogger.getInstance().error("drawtrack",k);
        }
    }


    /**
     * Sets the sentence to edit and its allowed time range, opens playback over the whole video,
     * and computes the scale. Because it calls setupTouchListener and invalidate again, it is also
     * the point where a caller activates the view.
     */
    public void setEditTarget(int sentenceIndex,TimeRange r){
        editIndex=sentenceIndex;
        timeRange=r;

        if(editIndex==-1)
        {
            r=new TimeRange();
            r.lowerBound=0;
            r.upperBound=VideoProjectManager.getInstance().getVideo().getDuration();
        }

        DisplayModel.getInstance().player.setPlaybackRange(0,VideoProjectManager.getInstance().getVideo().getDuration(),true);

        rulerHeight=UiUtils.dpToPx(80,context);
        labelSpacing=UiUtils.dpToPx(2,context);
        labelMargin=UiUtils.dpToPx(20,context);

        screenWidth=UiUtils.getScreenWidth(context);
        // With visibleSeconds 7 and a 1080 px screen, this gives about 154.3 px per second.
        pixelsPerSecond=screenWidth/visibleSeconds;

        // Total scrollable width in pixels: half a screen of lead-in plus the video duration and
        // another 3.5 seconds.
        timelineWidth=screenWidth/2+pixelsPerSecond*(VideoProjectManager.getInstance().getVideo().duration +3.5f);

        setupTouchListener();
        invalidate();
    }

    /**
     * Routes each touch gesture into one of the drag modes on ACTION_DOWN, applies that mode on
     * each ACTION_MOVE, and resets it on ACTION_UP. Returning true consumes every event, so the
     * gesture keeps coming to this listener.
     */
    public void setupTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentTouchX = event.getX();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        float t = event.getY();
                        lastTouchX = touchStartX;
                        // Converts the finger's screen x to a timeline pixel so it can be compared
                        // with the stored selection edges.
                        float position = lastTouchX + timelineOffset;
                        // A scroll drag starts from the current playhead pixel and moves this
                        // copy, so the playhead itself keeps following the player.
                        scrollPosition = playheadPosition;

                        // Only touches inside the sentence track band (y between 10 and
                        // trackHeight) can grab handles or select sentences. Everything else
                        // becomes a scroll.
                        if (t > 10 && t < trackHeight) {
                            //check if user clicks on indentor
                            if (DisplayModel.getInstance().selectedIndex > -1) {
                                // The handle hit zones are 2*handleWidth wide, twice the drawn
                                // handle, so the thin handles are easier to grab. The handles are
                                // checked before the body, and edges exactly on a boundary match
                                // nothing.
                                if (position > selectionLeft - handleWidth*2 && position < selectionLeft) {
                                    dragMode = DragMode.LEFT;
                                    return true;

                                } else if (position > selectionLeft && position < selectionRight) {
                                    dragMode = DragMode.ALL;
                                    return true;

                                } else if (position > selectionRight && position < selectionRight + handleWidth*2) {
                                    dragMode = DragMode.RIGHT;
                                    return true;
                                }
                            }
                            if(DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.Sentences) {
                                // Turns the touched timeline pixel back into microseconds, and a
                                // linear search picks the first sentence whose start-to-end range
                                // contains it, ends included.
                                long time = (long) (position / pixelsPerSecond * 1000000);
                                //se cauta sentence uri
                                int i = 0;
                                boolean found = false;

                                while (i < DisplayModel.getInstance().getSentences().size() && !found) {
                                    if (time >= DisplayModel.getInstance().getSentences().get(i).startTime && time <= DisplayModel.getInstance().getSentences().get(i).endTime) {
                                        found = true;
                                    } else i++;
                                }
                                if (found) {

                                    editIndex = i;
                                    DisplayModel.getInstance().selectedIndex = i;

                                    // The new selection may move only between the previous
                                    // sentence's end and the next one's start, or 0 and the video
                                    // duration at the ends. The drag checks below compare against
                                    // these bounds.
                                    timeRange.lowerBound = i > 0 ? DisplayModel.getInstance().getSentences().get(i - 1).endTime : 0;
                                    timeRange.upperBound = i + 1 < DisplayModel.getInstance().getSentences().size() ? DisplayModel.getInstance().getSentences().get(i + 1).startTime : VideoProjectManager.getInstance().getVideo().getDuration();


                                    invalidate();
                                    DisplayModel.getInstance().player.refreshSelection();
                                    timingListener.onTimingChanged();
                                    //s-a gasit propozitie
                                    return true;
                                }
                            }
                        }
                        // A touch that grabs no handle and selects no sentence falls through to
                        // scrolling.
                        dragMode = DragMode.SCROLL;
                        break;

                    case MotionEvent.ACTION_UP:

                        // The model is told the drag is over on every release, whatever the mode
                        // was.
                        DisplayModel.getInstance().finishDrag();
                        dragMode = DragMode.NONE;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Delta since the last accepted move. lastTouchX advances only when a step
                        // is applied, so a rejected drag keeps growing the delta until a position
                        // passes the checks.
                        dragDelta =  (event.getX() - lastTouchX) ;
                        if(dragMode==DragMode.SCROLL){

                            float d;
                            // Scroll speeds up for fast flicks: below 100 px the delta is used as
                            // is, from 100 to 300 px it is doubled, and above 300 px it is
                            // multiplied by five. A delta of 150 moves 300 px. Negative deltas are
                            // always below 100, so leftward drags are never scaled.
                            if(dragDelta<100 ) d=dragDelta;
                            else{
                                if(dragDelta>300) d=5*dragDelta;
                                else d=2*dragDelta;
                            }

                            // Subtracting the delta means dragging right moves back in time, as
                            // when pulling a strip of film.
                            float f1=scrollPosition-d;

                            long newPosition=(long)(f1/pixelsPerSecond*1000000);
                            scrollPosition=f1;

                            // Only a preview seek is issued here. The view recentres when the
                            // player reports the new time through updatePlayhead.
                            DisplayModel.getInstance().player.seekPreview(newPosition);

                            lastTouchX+=dragDelta;
                            }else {


                            // Handle drags need a live selection. If it is gone, the event is
                            // consumed and nothing changes.
                            if (DisplayModel.getInstance().selectedIndex == -1 || DisplayModel.getInstance().getSelectedSentence()==null) {
                                AppLogger.getInstance().warn("HorizontalTimeLineView null drag");
                                return true;
                            }
                            if (dragMode == DragMode.LEFT) {
                                // The new start is the stored left edge moved by the delta and
                                // converted to microseconds. It is accepted when it stays above
                                // the lower bound and either moves left or keeps at least
                                // minSentenceDuration before the end.
                                long k=(long)((selectionLeft+dragDelta)/ pixelsPerSecond *1000000);
                                if ((k> timeRange.lowerBound) && (k<DisplayModel.getInstance().getSelectedSentence().startTime ||
                                        k<DisplayModel.getInstance().getSelectedSentence().endTime-VideoProjectManager.getInstance().minSentenceDuration ) )
                                {
                                    // Each accepted step is wrapped in its own edit transaction,
                                    // committed after validate, so every move becomes a separate
                                    // undoable change.
                                    EditTransaction edit = EditManager.getInstance().beginTransaction("timing", DisplayModel.getInstance().getCurrentTarget());
                                    DisplayModel.getInstance().getSelectedSentence().startTime= k;
                                    if(DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence) ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).timeTextUpdated = true;
                                    DisplayModel.getInstance().getSelectedSentence().validate();
                                    edit.commit();

                                    timeRange.startTime= k;

                                    lastTouchX+=dragDelta;

                                    // Seeking to the new start shows the frame at the edited edge.
                                    // invalidate redraws, which recomputes selectionLeft from the
                                    // new startTime for the next step.
                                    DisplayModel.getInstance().player.seekTo(k,true);
                                    invalidate();
                                }

                                // The drag counter increases on every move event in this mode,
                                // including rejected ones.
                                UserStatsNew.getInstance().currentSessionTimeDrag++;

                            } else if (dragMode == DragMode.RIGHT) {

                                // The right edge follows the same pattern as the left: the end
                                // must stay below the upper bound and either move right or stay at
                                // least minSentenceDuration after the start.
                                long k=(long)((selectionRight+dragDelta)/ pixelsPerSecond *1000000);
                                if ((k<timeRange.upperBound) && (k>DisplayModel.getInstance().getSelectedSentence().endTime ||
                                        k>DisplayModel.getInstance().getSelectedSentence().startTime +VideoProjectManager.getInstance().minSentenceDuration) )
                                {

                                    EditTransaction edit = EditManager.getInstance().beginTransaction("timing", DisplayModel.getInstance().getCurrentTarget());
                                    DisplayModel.getInstance().getSelectedSentence().endTime=k;
                                    if(DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence) ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).timeTextUpdated = true;
                                    DisplayModel.getInstance().getSelectedSentence().validate();
                                    edit.commit();

                                    timeRange.endTime=k;
                                    lastTouchX+=dragDelta;
                                    DisplayModel.getInstance().player.seekTo(k,true);
                                    invalidate();
                                }
                                UserStatsNew.getInstance().currentSessionTimeDrag++;

                            } else if(dragMode==DragMode.ALL){

                                // Moving the whole sentence shifts both edges by the same delta,
                                // so its length is kept. Only the neighbour bounds are checked.
                                long left=(long)((selectionLeft+dragDelta)/ pixelsPerSecond *1000000);
                                long right=(long)((selectionRight+dragDelta)/ pixelsPerSecond *1000000);
                                if ((left> timeRange.lowerBound) && (right<timeRange.upperBound) )
                                {

                                    EditTransaction edit = EditManager.getInstance().beginTransaction("timing", DisplayModel.getInstance().getCurrentTarget());
                                    DisplayModel.getInstance().getSelectedSentence().startTime =left;
                                    DisplayModel.getInstance().getSelectedSentence().endTime=right;
                                    if(DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence) ((DisplaySentence) DisplayModel.getInstance().getSelectedSentence()).timeTextUpdated = true;
                                    DisplayModel.getInstance().getSelectedSentence().validate();
                                    edit.commit();

                                    timeRange.startTime=left;
                                    timeRange.endTime=right;
                                    lastTouchX+=dragDelta;
                                    // During a whole move the preview follows the sentence start.
                                    DisplayModel.getInstance().player.seekTo(left,true);
                                    invalidate();
                                }
                                UserStatsNew.getInstance().currentSessionTimeDrag++;

                            }
                            }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * NONE means idle, SCROLL means seeking the player, and LEFT, RIGHT and ALL mean editing the
     * selected sentence's start, end or both.
     */
    private enum DragMode {NONE,ALL,LEFT,RIGHT,SCROLL}

    /**
     * Builds all paints once. The active variants differ only by alpha 160, which makes the
     * dragged handle or selection look lighter. The selection paints draw outlines, while the
     * handle paints fill.
     */
    public void createPaints() {
        // initiate paint:
        sentencePaint = new Paint();
        sentencePaint.setAntiAlias(false);
        sentencePaint.setColor(Color.parseColor("#183e26"));

        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(false);
        rulerPaint.setColor(Color.parseColor("#FFD8D8D8"));
        rulerPaint.setTextSize(30);
        rulerPaint.setStrokeWidth(3.0f);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(false);
        tickPaint.setColor(Color.parseColor("#FF9B9B9B"));
        tickPaint.setStrokeWidth(3.0f);

        greyPaint=new Paint();
        greyPaint.setAntiAlias(false);
        greyPaint.setColor(Color.parseColor("#FF9B9B9B"));
        greyPaint.setStrokeWidth(3.0f);
        greyPaint.setTextSize(20);
        greyPaint.setStyle(Paint.Style.STROKE);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));
        whitePaint.setStrokeWidth(3.0f);
        whitePaint.setTextSize(20);
        whitePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(false);
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30);

        handlePaint = new Paint();
        handlePaint.setAntiAlias(false);
        handlePaint.setColor(Color.parseColor("#8bc34b"));
        handlePaint.setStyle(Paint.Style.FILL);

        activeHandlePaint = new Paint();
        activeHandlePaint.setAntiAlias(false);
        activeHandlePaint.setColor(Color.parseColor("#8bc34b"));
        activeHandlePaint.setStyle(Paint.Style.FILL);
        activeHandlePaint.setAlpha(160);

        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(false);
        selectionPaint.setColor(Color.parseColor("#8bc34b"));
        selectionPaint.setStrokeWidth(3.0f);
        selectionPaint.setTextSize(20);
        selectionPaint.setStyle(Paint.Style.STROKE);

        activeSelectionPaint = new Paint();
        activeSelectionPaint.setAntiAlias(false);
        activeSelectionPaint.setColor(Color.parseColor("#8bc34b"));
        activeSelectionPaint.setStrokeWidth(3.0f);
        activeSelectionPaint.setTextSize(20);
        activeSelectionPaint.setStyle(Paint.Style.STROKE);
        activeSelectionPaint.setAlpha(160);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(false);
        outlinePaint.setColor(Color.parseColor("#000000"));
        outlinePaint.setStrokeWidth(3.0f);
        outlinePaint.setTextSize(20);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }
    /**
     * Sets the track sizes and paints. It does not set the screen width or the scale, so the ruler
     * and sentences have no pixel scale until setEditTarget.
     */
    public void init() {
        rulerHeight=UiUtils.dpToPx(80,context);
        labelSpacing=UiUtils.dpToPx(2,context);
        labelMargin=UiUtils.dpToPx(20,context);

        trackHeight=UiUtils.dpToPx(60,context);
        handleWidth=UiUtils.dpToPx(9,context);

        createPaints();
        setupTouchListener();
        invalidate();
        dragMode=DragMode.NONE;

    }
    /**
     * Takes the player time in microseconds and updates the playhead pixel. It returns early if
     * the time in seconds is unchanged.
     */
    public void updatePlayhead(long time) {
        float s= time / 1000000f;
        if(s==currentTime) return;
        currentTime=s;
        playheadPosition=(s)* pixelsPerSecond;
        // The view recentres on the playhead only when idle or scrolling. During handle drags it
        // stays still, so the stored selection edges and the finger keep matching.
        if(dragMode==DragMode.NONE || dragMode==DragMode.SCROLL){
            timelineOffset = (s)* pixelsPerSecond - viewWidth/2;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //prep work...
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The scale is recomputed every frame from screenWidth, so it stays in line with whatever
        // setEditTarget last stored.
        pixelsPerSecond=screenWidth/visibleSeconds;

        // Drawing order sets the layering: ruler and playhead first, then the sentence blocks,
        // then the selection overlay on top.
        drawPlayhead(canvas);
        drawTimeRuler(canvas);

        drawSentences(canvas);

        if(editIndex!=-1) drawSelectedSentence(canvas);
    }

    public void setTimingListner(TimingListener timingListner) {
        timingListener= timingListner;
    }

    /**
     * Called when the selection is set by a tap or cleared by scrolling away.
     */
    public interface TimingListener {
        public void onTimingChanged();
    }

}
