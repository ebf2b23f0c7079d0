/*
 * Draws a horizontally scrolling timeline of every word in DisplayModel's sentences, with a time
 * ruler, a playhead cursor and grab handles around one selected word, and turns touches into
 * seeking or word retiming. Model times are microseconds, which the code divides by 1E06 and
 * multiplies by pixelsPerSecond to get absolute pixel x; scrollOffset, the absolute x at the left
 * edge, is subtracted at draw time. setPlayhead and setZoom set the scale and scroll, and onDraw
 * renders the cursor, ticks, words and then the selection. The touch listener hit-tests against
 * the wordStartX and wordEndX values left by the last drawSelection. Word edits are wrapped in
 * UndoManager actions, and seeks go out through DisplayModel's callback instead of moving the view
 * directly.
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

import selection.SelectionEvent;
import app.editor.actions.SentenceChangeAction;
import app.editor.actions.UndoManager;
import util.DensityUtil;

public class AllWordsTimeLine extends View{
	Context context;
    /**
     * Index of the selected sentence in DisplayModel's list; -1 means none, and onDraw draws
     * handles only when both this and wordIndex are set.
     */
    int sentenceIndex = -1;
    int wordIndex = -1;
    int viewWidth;
    int viewHeight;
    /**
     * Device display width in pixels, set only by selectWord and setZoom; until one of them runs
     * it stays 0, so the pixelsPerSecond computed in onDraw is 0 and every time maps to x = 0.
     */
    float displayWidth;
    // seconds visible on screen
    float zoomLevel = 7.0F;
    /**
     * Full scrollable width in pixels: half a display of lead-in plus the project duration plus
     * 3.5 extra seconds at the current scale.
     */
    public float totalWidth;
    float wordBarHeight;
    Paint wordFillPaint;
    Paint tickPaint;
    Paint cursorPaint;
    Paint whiteStrokePaint;
    Paint wordTextPaint;
    Paint wordBorderPaint;
    Paint handlePaint;
    Paint activeHandlePaint;
    Paint grayStrokePaint;
    Paint selectionPaint;
    Paint activeSelectionPaint;
	float cursorX;
	float trackHeight;
	float padding;
	float dpUnit;
	/**
	 * Time-to-pixel scale, displayWidth / zoomLevel; a 1080 px display at the default 7 s zoom
	 * gives about 154.3 px per second.
	 */
	float pixelsPerSecond;
    /**
     * Playhead time in seconds; it starts at -1 so the first setPlayhead call is not skipped by
     * its equality check.
     */
    float playheadTime = -1;
	
	/**
	 * ALL moves the whole selected word, LEFT and RIGHT move one edge, SCROLL seeks the playhead,
	 * and NONE applies between gestures.
	 */
	private enum DragMode {
        NONE, ALL, LEFT, RIGHT, SCROLL
    }
    public DragMode dragMode;
    /**
     * X of the last applied move position; it only advances when a move is applied, so dragDelta
     * is measured from there.
     */
    float lastTouchX;
    float downX;
    float currentX;
	float dragDelta;
	/**
	 * Absolute pixel x shown at the view's left edge; screen x = absolute x - scrollOffset.
	 */
	float scrollOffset;
	float playheadX;
	/**
	 * Playhead x copied at touch down and moved by each scroll step, so seeks build up from where
	 * the gesture began rather than from playheadX.
	 */
	float dragPlayheadX;
	/**
	 * Absolute pixel x of the selected word's start and end, written by drawSelection and read by
	 * the touch handler both for hit-testing and as the base of drag moves.
	 */
	float wordStartX;
	float wordEndX;
	float handleWidth;
    /**
     * Microsecond bounds of the gap around the selected word, set on touch down; drags must keep
     * the word strictly inside rangeStart..rangeEnd.
     */
    SelectionEvent selectionRange;
    StyleSelectedSentenceBarView.SelectionListener styleListener;
    SentenceTimeLineView.TimingListener timingListener;
    public AllWordsTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context  = context;
        init();


    }

    public void setStyleListener(StyleSelectedSentenceBarView.SelectionListener listener) {
        this.styleListener = listener;
    }

    /**
     * Draws the selected word's two grab handles, each with a small grip mark, and an outline
     * between them; active paints mark the parts being dragged.
     */
    public void drawSelection(Canvas canvas) {

	    try {
		    if(sentenceIndex == -1 && wordIndex == -1) return;

            // Microseconds to seconds to absolute pixels; a word starting at 2,500,000 us at 154.3
            // px/s sits at x ≈ 385.7.
            wordStartX = DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getStartTime() / 1E06F * pixelsPerSecond;
            // The end is capped at DisplayModel's duration times 1000 before conversion, so the
            // right handle stops at that limit.
            wordEndX = (float) Math.min(DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getEndTime(), DisplayModel.getInstance().duration * 1000.0) / 1E06F * pixelsPerSecond;
		    // Handles are drawn only when an edge lies inside the visible span; a word wider than
		    // the view with both edges off screen gets none.
		    if((wordStartX > scrollOffset && wordStartX < scrollOffset + viewWidth) || (wordEndX > scrollOffset && wordEndX < scrollOffset + viewWidth)) {
                // start line.
                Paint paint = (dragMode == DragMode.LEFT || dragMode == DragMode.ALL) ? activeHandlePaint : handlePaint;
                canvas.drawRect(wordStartX - scrollOffset - handleWidth, 10, wordStartX - scrollOffset, wordBarHeight - 5, paint);
                // Grip mark: a bar about 2 px wide centred in the handle, spanning roughly the
                // middle third of the bar height.
                canvas.drawRect((wordStartX - scrollOffset - handleWidth + handleWidth / 2) - 1, (wordBarHeight - 15) / 3, wordStartX - scrollOffset - handleWidth / 2 + 1, (wordBarHeight - 15) / 3 * 2, wordFillPaint);

                paint = (dragMode == DragMode.ALL) ? activeSelectionPaint : selectionPaint;
                canvas.drawRect((wordStartX - scrollOffset), 12, wordEndX - scrollOffset, wordBarHeight - 7, paint);

                // end line.
                paint = (dragMode == DragMode.RIGHT || dragMode == DragMode.ALL) ? activeHandlePaint : handlePaint;
                canvas.drawRect(wordEndX - scrollOffset, 10, wordEndX + handleWidth - scrollOffset, wordBarHeight - 5, paint);
                canvas.drawRect((wordEndX - scrollOffset + handleWidth / 2) - 1, (wordBarHeight - 15) / 3, wordEndX - scrollOffset + handleWidth / 2 + 1, (wordBarHeight - 15) / 3 * 2, wordFillPaint);

			}

            // selection scrolled far off screen
            if(wordStartX > scrollOffset + viewWidth * 1.5 || wordEndX < scrollOffset - viewWidth * 0.5) {
                // Reached when the word lies more than half a screen beyond either edge; only
                // sentenceIndex is reset, and timingListener is told the selection changed.
                sentenceIndex = -1;
                timingListener.onSelectionChanged();
            }
	    }
	    catch (Exception e) {
		    // Any exception here is logged and the rest of onDraw still runs.
		    AnalyticsModel.getInstance().logError("drawselected sentence",e);
	    }
    }
    /**
     * Draws each visible word as a filled, bordered box with its text centred and cut to fit.
     * Sentences and words are scanned in list order, and each scan stops at the first item lying
     * past the right edge, which relies on the lists being in time order.
     */
    public void drawSentences(Canvas canvas) {
		try {
			for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
				float start = DisplayModel.getInstance().getSentences().get(i).startTime / 1E06F * pixelsPerSecond;
				float end = DisplayModel.getInstance().getSentences().get(i).endTime / 1E06F * pixelsPerSecond;

				// A sentence counts as visible if either edge is on screen or it spans the whole
				// view; only then are its words examined.
				if ((start > scrollOffset && start < scrollOffset + viewWidth) || (end > scrollOffset && end < scrollOffset + viewWidth) || (start < scrollOffset && end > scrollOffset + viewWidth)) {

					for (int j = 0; j < DisplayModel.getInstance().getSentences().get(i).wordItems.size(); j++) {
						start = DisplayModel.getInstance().getSentences().get(i).wordItems.get(j).getStartTime() / 1E06F * pixelsPerSecond;
						end = DisplayModel.getInstance().getSentences().get(i).wordItems.get(j).getEndTime() / 1E06F * pixelsPerSecond;
						// Words use only the edge test, so a single word longer than the visible
						// span is not drawn.
						if ((start > scrollOffset && start < scrollOffset + viewWidth) || (end > scrollOffset && end < scrollOffset + viewWidth)) {

							String text = DisplayModel.getInstance().getSentences().get(i).wordItems.get(j).text;

							float width = wordTextPaint.measureText(text);
							canvas.drawRect((float) (start - scrollOffset), 10, (float) (end - scrollOffset), wordBarHeight - 5, this.wordFillPaint);
							canvas.drawRect((float) (start - scrollOffset), 10, (float) (end - scrollOffset), wordBarHeight - 5, wordBorderPaint);


							// Drops trailing characters until the text fits the box, keeping at
							// least one; for example, "hello" measuring 60 px in a 40 px box is
							// cut to "hel" if that measures under 40.
							while (end - start < width) {
                                if (text.length()<=1) break;
								text = text.substring(0, text.length() - 1);
								width = wordTextPaint.measureText(text);
							}
							float offset = ((end-start) - width) / 2;
							// Only when even one character is wider than the box; the text then
							// starts 3 px in and overflows.
							if (offset < 0) offset = 3;
							// The box runs from y 10 to wordBarHeight - 5, so this baseline sits 5
							// px below the box's vertical centre.
							canvas.drawText(text, (float) (start + offset) - scrollOffset, ((wordBarHeight - 15) / 2) + 15, wordTextPaint);
						} else {
							// Setting j to the list size ends the word loop once a word lies past
							// the right edge.
							if(end > scrollOffset + viewWidth)j = DisplayModel.getInstance().getSentences().get(i).wordItems.size();
						}


					}
				}
				else {
					// A sentence that is not visible and ends past the right edge must start past
					// it too, so the loop ends here.
					if(end> scrollOffset + viewWidth) i = DisplayModel.getInstance().getSentences().size();

				}
			}
		} catch (Exception e) {
			AnalyticsModel.getInstance().logError("drwsentences",e);


		}
    }
    /**
     * Draws the playhead as a 3 dp wide bar the full track height and stores its screen x in
     * cursorX.
     */
    public void drawCursor(Canvas canvas) {
        float strokeWidth = DensityUtil.dpToPx(3f, context);

        float position = playheadX - scrollOffset;
        cursorX = position;
		canvas.drawRect(position - strokeWidth / 2, 0, position + strokeWidth / 2,trackHeight, cursorPaint);
	}
    /**
     * Draws a ruler with a long labelled tick each second and a short tick each half second,
     * aligned so that playheadTime falls at the view centre.
     */
    public void drawTicks(Canvas canvas) {
	    try {
		    // Pixel distance between half-second ticks.
		    float offset = pixelsPerSecond / 2f;
		    float xcoord = (float)(playheadTime - zoomLevel/2f);

		    // The left edge is at playheadTime - zoomLevel/2, and ticks start at the whole second
		    // at or before it; at playheadTime 10.3 and zoom 7 the edge is 6.8 s, toCal is 6, and
		    // the first tick is at x = -0.8 * pixelsPerSecond, just off screen.
		    xcoord = (float) (-pixelsPerSecond * (xcoord - Math.floor(xcoord)));
		    double toCal = Math.floor(playheadTime-zoomLevel/2f);
		    if(playheadTime < zoomLevel/2f) {
			    // Near the start the left edge would be a negative time, so ticks begin at the
			    // screen x of time 0.
			    xcoord = (int) ((viewWidth/2.0 - playheadTime * pixelsPerSecond));
			    toCal= 0f;
		    }
		    // Stops at the right edge or at the project end, whose getDuration() value goes
		    // through the same microsecond-to-second division.
		    for(float i = xcoord;   i<= viewWidth && toCal <= VideoProjectManager.getInstance().getProject().getDuration()/1E06;   toCal +=0.5,i+= offset) {
			    // toCal moves in exact 0.5 steps, so this equality reliably picks whole seconds.
			    if(toCal == Math.floor(toCal))	{
			        // 1 sec line
				    canvas.drawLine(i,trackHeight -15, i,trackHeight, tickPaint);
				    //time
				    String text = DensityUtil.formatTime((int) toCal);
				    float width = tickPaint.measureText(text);
				    // The label is centred under the tick, 7 dpUnits (14 dp) below the track
				    // bottom.
				    canvas.drawText(text,i - width/2,this.trackHeight + dpUnit*7, tickPaint);
			    }
			    else {
			        // half-second line
				    canvas.drawLine(i,trackHeight -5, i,trackHeight, this.cursorPaint);
			    }
		    }

	    }
	    catch (Exception e) {
			AnalyticsModel.getInstance().logError( "drawtrack",e);
	    }



    }
    /**
     * Sets the selected sentence and range, asks the host through DisplayModel's callback to show
     * the range 0..duration, then recomputes sizes and scale from the display width and reattaches
     * the touch listener.
     */
    public void selectWord(int index, SelectionEvent range) {
        sentenceIndex= index;
        selectionRange = range;
        if(index == -1) {
            SelectionEvent fullRange = new SelectionEvent();
            fullRange.rangeStart=0;
            fullRange.rangeEnd = VideoProjectManager.getInstance().getProject().getDuration();
        }
        DisplayModel.getInstance().callback.updateRange(0, VideoProjectManager.getInstance().getProject().getDuration(),true );

        trackHeight = DensityUtil.dpToPx(80f , context);
        dpUnit = DensityUtil.dpToPx(2f, context);
        padding = DensityUtil.dpToPx(20f, context);
        displayWidth = DensityUtil.getDisplayWidth(context);
        pixelsPerSecond = displayWidth / zoomLevel;
        totalWidth = (displayWidth/2f) + pixelsPerSecond * ((float)VideoProjectManager.getInstance().getProject().duration+3.5f);



        initTouchListener();
        invalidate();
    }
    /**
     * Installs a listener that picks a drag mode or selects the touched word on down, applies the
     * drag on move and ends it on up; it consumes every event.
     */
    public void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
	            try {

		            currentX = event.getX();
		            switch (event.getAction() & MotionEvent.ACTION_MASK) {
		                case MotionEvent.ACTION_DOWN:
		                    // start scroll and or selection

		                    downX = event.getX();
		                    float y = event.getY();
		                    lastTouchX = downX;
		                    // Holds the absolute pixel x of the touch (screen x plus scroll),
		                    // compared directly with wordStartX and wordEndX.
		                    float touchTime = lastTouchX+scrollOffset;
		                    dragPlayheadX = playheadX;
		                    // inside the word bar
		                    if(y > 10 && y < wordBarHeight ) {
		                         // Hit zones: the left handle runs from one handleWidth outside
		                         // the start to two inside, the body lies between, and the right
		                         // handle mirrors the left. A word narrower than four handle
		                         // widths has no body zone.
		                         if (DisplayModel.getInstance().selectedIndex > -1 && wordIndex != -1){
		                             if(touchTime> (wordStartX-handleWidth) && touchTime< wordStartX + handleWidth*2) {
		                                 dragMode =  DragMode.LEFT;
		                                 return true;
		                             }
		                             else if(touchTime> wordStartX + handleWidth*2  && touchTime< wordEndX - handleWidth * 2) {
		                                 dragMode =  DragMode.ALL;
		                                 return true;
		                             }
		                             else if(touchTime> wordEndX - handleWidth*2 && touchTime< wordEndX + handleWidth) {
		                                 dragMode =  DragMode.RIGHT;
		                                 return true;
		                             }
		                         }
		                        // In Sentences mode, a touch outside every handle zone selects the
		                        // word under the finger.
		                        if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {

			                        // Pixels back to microseconds: x 385.7 at 154.3 px/s gives
			                        // about 2,500,000 us.
			                        long touchuS = (long) (touchTime / pixelsPerSecond * 1E06F);
			                        boolean endLoops = false;
			                        // Skips sentences not containing the time, then takes the
			                        // first word whose closed interval contains it; endLoops stops
			                        // both loops at that match.
			                        for (int i = 0; i < DisplayModel.getInstance().getSentences().size() && !endLoops; i++) {
				                        // search nearest sentence in this position.
				                        if (touchuS < DisplayModel.getInstance().getSentences().get(i).startTime)
					                        continue;
				                        if (touchuS > DisplayModel.getInstance().getSentences().get(i).endTime)
					                        continue;
				                        for (int j = 0; j < DisplayModel.getInstance().getSentences().get(i).wordItems.size() && !endLoops; j++) {

					                        if (touchuS >= DisplayModel.getInstance().getSentences().get(i).wordItems.get(j).getStartTime() && touchuS <= DisplayModel.getInstance().getSentences().get(i).wordItems.get(j).getEndTime()) {
						                        wordIndex = j;
						                        sentenceIndex = i;
						                        timingListener.onTimingChanged(i, j);
						                        endLoops = true;

					                        }
				                        }
			                        }
			                        if (endLoops) {
				                        if (selectionRange == null) selectionRange = new SelectionEvent();
				                        // The left bound is the previous word's end, else the end
				                        // of the previous sentence's last word, else 0; if the
				                        // previous word ends at 1,900,000 us, the selected word
				                        // can only move while its start stays after that.
				                        selectionRange.rangeStart = wordIndex > 0 ? DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex - 1).getEndTime() : (sentenceIndex > 0 ? DisplayModel.getInstance().getSentences().get(sentenceIndex - 1).wordItems.get(DisplayModel.getInstance().getSentences().get(sentenceIndex - 1).wordItems.size() - 1).getEndTime() : 0);
				                        // The right bound is the next word's start, else the next
				                        // sentence's start, else the project duration.
				                        selectionRange.rangeEnd = (wordIndex+1 < DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.size() ? DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex + 1).getStartTime() : (sentenceIndex + 1 < DisplayModel.getInstance().getSentences().size() ? DisplayModel.getInstance().getSentences().get(sentenceIndex + 1).startTime : VideoProjectManager.getInstance().getProject().getDuration()));
		                        invalidate();
		                        DisplayModel.getInstance().callback.onSelectionChanged();

				                        // Returns without setting dragMode, which keeps its value
				                        // from the last up (NONE), so moves in this gesture edit
				                        // nothing; a touch on no word falls through to SCROLL.
				                        return true;
		                        }
		                        }
		                        dragMode = DragMode.SCROLL;
		                    }
		                    else
		                        dragMode = DragMode.SCROLL;



		                    break;
		                case MotionEvent.ACTION_MOVE:
			                    // Movement since lastTouchX; each branch that applies a change
			                    // adds it back, so rejected moves keep accumulating until the
			                    // finger returns to an allowed spot.
			                    dragDelta = event.getX() - lastTouchX;

		                        if (dragMode == DragMode.SCROLL ) {
			                        // PLAYHEAD MOVE.
		                            float acc = dragDelta;
			                        // Only rightward deltas are boosted: under 100 px they are
			                        // unchanged, 100 to 300 px are doubled, over 300 px multiplied
			                        // by five; negative deltas are never boosted.
			                        if(acc < 100){
				                        // normal speed
		                            }
			                        else if (acc > 300) acc *=5;
			                        else  acc *=2;
			                        // Dragging right moves the playhead earlier; a delta of 150
			                        // becomes 300 px, which at 154.3 px/s seeks about 1.94 s back.
			                        float newPosition = dragPlayheadX - acc;
			                        long newPositionUS = (long)(newPosition / pixelsPerSecond * 1E06F);
			                        dragPlayheadX = newPosition;
			                        // Only a seek is requested; the view scrolls when the host
			                        // passes the new time back through setPlayhead, which
			                        // recentres scrollOffset in SCROLL mode.
			                        DisplayModel.getInstance().callback.seekToPosition(newPositionUS);

		                            // scroll view
			                        lastTouchX += dragDelta;
		                        }
		                        else if(DisplayModel.getInstance().selectedIndex != -1 && DisplayModel.getInstance().getSelectedObject() != null){
		                            if( dragMode== DragMode.ALL )
		                            {
		                                // change all word time
		                                float newStart =wordStartX + dragDelta;
		                                float newEnd = wordEndX + dragDelta;

		                                long newStartTime = (long) (newStart/pixelsPerSecond * 1E06F);
		                                long newEndTime = (long) (newEnd/pixelsPerSecond * 1E06F);
										// The moved word must stay strictly inside the gap between
										// its neighbours; steps that fail this change nothing.
										if(newStartTime > selectionRange.rangeStart && newEndTime < selectionRange.rangeEnd) {
			                                DisplayModel.getInstance().selectedIndex = sentenceIndex;
			                                // The undo action is taken before the word changes,
			                                // and captureRedoSnapshot after, so each applied move
			                                // event records its own step.
			                                SentenceChangeAction act = UndoManager.getInstance().wordAction("Wtiming", DisplayModel.getInstance().getSelectedIndex());
			                                 // Word times are stored in seconds, hence the
			                                 // division by 1E06; the word length stays the same
			                                 // because both edges moved by dragDelta.
			                                 DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).starttime = newStartTime / 1E06;
			                                DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).duration = (newEndTime - newStartTime) / 1E06;

			                                // A moved first word also moves the sentence start,
			                                // and a moved last word sets the end of DisplayModel's
			                                // selected object.
			                                if(wordIndex ==  0) {
				                                DisplayModel.getInstance().getSentences().get(sentenceIndex).startTime = newStartTime;

			                                }
			                                if(DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.size() -1 == wordIndex) {
				                                DisplayModel.getInstance().getSelectedObject().endTime = newEndTime;
			                                }
			                                 DisplayModel.getInstance().getSelectedObject().validate();

			                                act.captureRedoSnapshot();
			                                // notify
											selectionRange.startTime = newStartTime;
											selectionRange.endTime = newEndTime;
			                                lastTouchX += dragDelta;
		                                    invalidate();
									}

		                            // Counts every move event of a word drag, applied or not.
		                            UserStatsNew.getInstance().currentSessionTimeDrag++;
		                        }
		                       else if(dragMode == DragMode.RIGHT) {
		                            // change right

		                            float newEnd = wordEndX + dragDelta;

		                            long newEndTime = (long) (newEnd/pixelsPerSecond * 1E06F);
										// Accepted when the new end stays before rangeEnd and
										// either lengthens the word or stays more than
										// shortClipMillis after its start, so shrinking stops at
										// that minimum while growing is always allowed.
										if(newEndTime < selectionRange.rangeEnd && (newEndTime > DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getEndTime() || newEndTime > DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getStartTime() + VideoProjectManager.getInstance().shortClipMillis)) {
											DisplayModel.getInstance().selectedIndex = sentenceIndex;
											SentenceChangeAction act = UndoManager.getInstance().wordAction("timing", DisplayModel.getInstance().getSelectedIndex());
											// Only the duration changes; the start stays fixed.
											DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).duration = (newEndTime - DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getStartTime()) / 1E06;

			                                if(DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.size() -1 == wordIndex) {
				                                DisplayModel.getInstance().getSelectedObject().endTime = newEndTime;
			                                }
			                                 DisplayModel.getInstance().getSelectedObject().validate();
											selectionRange.endTime = newEndTime;

											act.captureRedoSnapshot();
			                                lastTouchX += dragDelta;
											invalidate();
		                            }

			                        UserStatsNew.getInstance().currentSessionTimeDrag++;
		                        }

		                        else if( dragMode ==DragMode.LEFT) {

		                            // change left
		                            float newStart =wordStartX + dragDelta;

		                            long newStartTime = (long) (newStart/pixelsPerSecond * 1E06F);
											// Mirrors the right edge: the start must stay after
											// rangeStart and either move earlier or stay more than
											// shortClipMillis before the end.
											if(newStartTime > selectionRange.rangeStart && (newStartTime < DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getStartTime() || newStartTime < DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).getEndTime() - VideoProjectManager.getInstance().shortClipMillis)) {
												DisplayModel.getInstance().selectedIndex = sentenceIndex;
		                                    	SentenceChangeAction act = UndoManager.getInstance().wordAction("Wtiming", DisplayModel.getInstance().getSelectedIndex());
												double startTime = DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).starttime;
												DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).starttime = newStartTime / 1E06;
												// The duration grows by however far the start moved
												// back, keeping the end in place; a word at 2.0 s
												// lasting 0.5 s moved to 1.8 s gets 0.7 s and still
												// ends at 2.5 s.
												DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).duration = DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).duration + (startTime - DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(wordIndex).starttime);

			                                    if(wordIndex ==  0) {
				                                    DisplayModel.getInstance().getSentences().get(sentenceIndex).startTime = newStartTime;

			                                    }
			                                     // This looks the sentence up by sentenceIndex, the
			                                     // same value just stored as selectedIndex.
			                                     DisplayModel.getInstance().getSentences().get(sentenceIndex).validate();
		                                    	act.captureRedoSnapshot();
												selectionRange.startTime = newStartTime;
			                                    // notify
			                                    lastTouchX += dragDelta;
		                                    	invalidate();
		                                    }
			                        UserStatsNew.getInstance().currentSessionTimeDrag++;

		                                }
		                            }
		                          else {
		                            // Reached when a non-scroll move arrives with no selected
		                            // index or no selected object in DisplayModel.
		                            AnalyticsModel.getInstance().logMessage("HorizontalTimeLineView null drag");
		                          }


		                        // Move events return here, never reaching the outer return.
		                        return true;
		                case MotionEvent.ACTION_UP:
		                    // Resetting the mode also lets setPlayhead recentre the view again.
		                    dragMode = DragMode.NONE;
		                    break;
		                default:
		                    break;
		            }
	            }
	            catch (Exception e) {
                    // Any failure is logged and the event is still consumed.
                    AnalyticsModel.getInstance().logError("ALLWordsonTouch",e);

                }
                return true;
            }
        });
    }
    /**
     * Creates every paint; the active handle and selection variants share the colour at alpha 160
     * so dragged parts look lighter, and the selection paints are strokes so the word shows
     * through the outline.
     */
    public void initPaints() {
        wordFillPaint = new Paint();
        wordFillPaint.setAntiAlias(false);
        wordFillPaint.setColor(Color.parseColor("#183e26"));
        tickPaint =new Paint();
        tickPaint .setAntiAlias(false);
        tickPaint .setColor(Color.parseColor("#FFD8D8D8"));
        tickPaint.setTextSize(30);
        tickPaint.setStrokeWidth(3);
        cursorPaint =new Paint();
        cursorPaint.setAntiAlias(false);
        cursorPaint.setColor(Color.parseColor("#FF9B9B9B"));
        cursorPaint.setStrokeWidth(3);
        grayStrokePaint =new Paint();
        grayStrokePaint.setAntiAlias(false);
        grayStrokePaint.setColor(Color.parseColor("#FF9B9B9B"));
        grayStrokePaint.setStrokeWidth(3);
        grayStrokePaint.setTextSize(20);
        grayStrokePaint .setStyle(Paint.Style.STROKE);
        whiteStrokePaint =new Paint();
        whiteStrokePaint.setAntiAlias(false);
        whiteStrokePaint.setColor(Color.parseColor("#FFFFFFFF"));
        whiteStrokePaint.setStrokeWidth(3);
        whiteStrokePaint.setTextSize(20);
        whiteStrokePaint .setStyle(Paint.Style.STROKE);
        wordTextPaint =new Paint();
        wordTextPaint.setAntiAlias(false);
        wordTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
        wordTextPaint.setStyle(Paint.Style.FILL);
        wordTextPaint.setTextSize(30);
        handlePaint =new Paint();
        handlePaint.setAntiAlias(false);
        handlePaint.setColor(Color.parseColor("#8bc34b"));
        handlePaint.setStyle(Paint.Style.FILL);
        activeHandlePaint =new Paint();
        activeHandlePaint.setAntiAlias(false);
        activeHandlePaint.setColor(Color.parseColor("#8bc34b"));
        activeHandlePaint.setStyle(Paint.Style.FILL);
        activeHandlePaint.setAlpha(160);
        selectionPaint =new Paint();
        selectionPaint.setAntiAlias(false);
        selectionPaint.setColor(Color.parseColor("#8bc34b"));
        selectionPaint.setStrokeWidth(3);
        selectionPaint.setTextSize(20);
        selectionPaint .setStyle(Paint.Style.STROKE);
        activeSelectionPaint =new Paint();
        activeSelectionPaint.setAntiAlias(false);
        activeSelectionPaint.setColor(Color.parseColor("#8bc34b"));
        activeSelectionPaint.setStrokeWidth(3);
        activeSelectionPaint.setTextSize(20);
        activeSelectionPaint .setStyle(Paint.Style.STROKE);
        activeSelectionPaint.setAlpha(160);
        wordBorderPaint =new Paint();
        wordBorderPaint.setAntiAlias(false);
        wordBorderPaint.setColor(Color.parseColor("#000000"));
        wordBorderPaint.setStrokeWidth(3);
	    wordBorderPaint.setTextSize(20);
	    wordBorderPaint .setStyle(Paint.Style.STROKE);

    }
    /**
     * Sets pixel sizes from dp and creates the paints; displayWidth and pixelsPerSecond are left
     * for selectWord or setZoom.
     */
    public void init() {
        trackHeight = DensityUtil.dpToPx(80f, context);
        dpUnit = DensityUtil.dpToPx(2f, context);
        padding = DensityUtil.dpToPx(20f, context);
        wordBarHeight = DensityUtil.dpToPx(60f, context);
        handleWidth = DensityUtil.dpToPx(9f, context);

        initPaints();
        initTouchListener();
        invalidate();
        dragMode = DragMode.NONE;

    }

	/**
	 * Applies a new zoom in seconds across the display, rescales, and recentres so the playhead
	 * sits half a display width from the left; any drag in progress is cancelled, and zoom 14 on a
	 * 1080 px display gives about 77.1 px/s.
	 */
	public void setZoom(float zoomlvl) {
        dragMode =  DragMode.NONE;
		trackHeight = DensityUtil.dpToPx(80f, context);
        dpUnit = DensityUtil.dpToPx(2f, context);
        padding = DensityUtil.dpToPx(20f, context);
		displayWidth = DensityUtil.getDisplayWidth(context);
		zoomLevel = zoomlvl;
		pixelsPerSecond = displayWidth / zoomLevel;
		totalWidth = (displayWidth /2f) + pixelsPerSecond * ((float)VideoProjectManager.getInstance().getProject().duration+3.5f);
		playheadX = playheadTime * pixelsPerSecond;
		// Centres on displayWidth here where setPlayhead uses viewWidth; the two agree when the
		// view spans the display.
		scrollOffset = playheadTime * pixelsPerSecond  - displayWidth/2;
		invalidate();
	}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured sizes feed the visibility tests in the draw methods, and pixelsPerSecond is
        // recomputed every frame from displayWidth and zoomLevel.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
		pixelsPerSecond = displayWidth / zoomLevel;

		// draw the cursor
		drawCursor(canvas);
        // draw the ticks
        drawTicks(canvas);
        // draw the words
        drawSentences(canvas);

        // draw handles
        if(sentenceIndex != -1 && wordIndex != -1) {
             // Handles are drawn last so they sit over the word boxes.
             drawSelection(canvas);
        }

    }

	/**
	 * Converts a microsecond position to seconds and absolute x and, unless a word edge or body is
	 * being dragged, recentres so the playhead sits mid-view; 10 s at 154.3 px/s in a 1080 px view
	 * gives playheadX 1543 and scrollOffset 1003, so the cursor draws at x 540.
	 */
	public void setPlayhead(long pTimeUs) {
        float time = pTimeUs/ 1E06F;
        // An unchanged time triggers no redraw.
        if(time == playheadTime) return;
		playheadTime = time;
		playheadX = playheadTime * pixelsPerSecond;
		// During ALL, LEFT or RIGHT drags the scroll stays frozen, so the word under the finger
		// does not shift.
		if(dragMode == DragMode.NONE || dragMode==DragMode.SCROLL)
			scrollOffset = playheadTime * pixelsPerSecond  - viewWidth/2;

		invalidate();
	}

    /**
     * This listener is told when a touch picks a word (onTimingChanged) and when drawSelection
     * drops the selection.
     */
    public void setTimingListner(SentenceTimeLineView.TimingListener timingListner) {
        this.timingListener = timingListner;
    }
}
