/*
 * Builds a vertical, scrollable-style timeline of subtitle sentences for editing. rebuildViews
 * fills it from DisplayModel's sentence list: an optional leading gap, then for each sentence a
 * divider, an editable row, another divider and a trailing gap view. layoutSentences sizes every
 * gap and seek bar by one shared pixels-per-time ratio and records each segment's pixel and time
 * span in a timings list handed to DisplayModel. updatePlayhead, called with the playback
 * position, runs the layout passes that rebuildViews schedules and moves progress between seek
 * bars. Gap clicks prepare a new sentence for insertion, row button clicks toggle selection, and
 * setDropTargets wires drag listeners that move or add sentences through DisplayModel.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.SentenceFactory;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import utils.DimensionUtils;

import timing.SentenceTimeRange;

import timeline.FirstWordButton;
import timeline.TimeGapView;
import timeline.TimingEntry;

import java.util.ArrayList;
import java.util.List;

public class EditSentencesPanelLayout extends LinearLayout  implements View.OnClickListener {

	    /**
	     * Arms drag-and-drop around the row whose sentenceIndex equals pivot: that row's own drop
	     * target adds a sentence, and the nearest rows before and after it become move targets,
	     * all carrying insertIndex i. If no row matches pivot, nothing is changed.
	     */
	    public void setDropTargets(int pivot, int i)
	    {
	        boolean fdirty = false;
	        int targetIndex = 0;
	        // The continue skips the increment, so once the match is found the loop exits with
	        // targetIndex pointing at that row's child index.
	        while (targetIndex < getChildCount() && !fdirty)
	        {
	            View ev =  getChildAt( targetIndex);
	            if (ev instanceof SentenceEditCallback)
	            {
	                SentenceEditCallback v = (SentenceEditCallback)ev;
	                if(v.sentenceIndex == pivot) {
	                    fdirty = true;
                        continue;
                    }
	            }
	                targetIndex++;
	        }
	        if(fdirty) {
	            // Listeners from any earlier call are cleared first, so only the targets set below
	            // react to the coming drag.
	            for (int c = 0; c < getChildCount(); c++) {
	                if (getChildAt(c) instanceof SentenceEditCallback)
	                    getChildAt(c).setOnDragListener(null);
	            }
	            int divIdx = targetIndex;
                SentenceEditCallback target = (SentenceEditCallback)getChildAt(divIdx);

                // The pivot row's own drop target is shown and gets position -1, which
                // SentenceDropListener treats as "add a sentence" rather than "move".
                target.dropTarget.setVisibility(View.VISIBLE);
                SentenceDropListener data = new SentenceDropListener();;
                data.sentenceIndex = pivot;
                data.insertIndex = i;
                data.above = true;
                data.position =-1;
                target.dropTarget.setOnDragListener(data);

                //above
                if( divIdx > 3) {
                    boolean found = false;
                    // Walks back to the nearest earlier row; idx stays above 0, so its position is
                    // positive and the listener treats it as a move target.
                    for (int idx = divIdx - 1; idx > 0 && !found; idx--) {
                        if (getChildAt(idx) instanceof SentenceEditCallback) {
                            View dropview = (View) getChildAt(idx);
                            SentenceDropListener dropdata = new SentenceDropListener();;
                            dropdata.sentenceIndex = pivot;
                            dropdata.insertIndex = i;
                            dropdata.above = true;
                            dropdata.position = idx;

                            dropview.setOnDragListener(dropdata);
                            found = true;
                        }
                    }
                }

                if( divIdx+2 < getChildCount()) {
                    //below
                    boolean found = false;
                    // Walks forward to the nearest later row; if the pivot is the last row, none
                    // is found and no below target is set.
                    for (int idx = divIdx + 1; idx < getChildCount() && !found; idx++) {
                        if (getChildAt(idx) instanceof SentenceEditCallback) {
                            SentenceEditCallback dropview = (SentenceEditCallback)getChildAt(idx);
                            SentenceDropListener dropdata = new SentenceDropListener();;
                            dropdata.sentenceIndex = pivot;
                            dropdata.insertIndex = i;
                            dropdata.above = false;
                            dropdata.position = idx;


                            dropview.setOnDragListener(dropdata);
                            found = true;
                        }
                    }

                }
            }
	    }
	
	/**
	 * Drag listener for one drop zone; its fields are filled by setDropTargets before it is
	 * attached.
	 */
	protected class SentenceDropListener implements OnDragListener {
		
		/**
		 * True for targets above the pivot row; passed to moveSentence to say which side to move
		 * toward.
		 */
		public boolean above = true;
		public int sentenceIndex = -1;
		public int insertIndex = -1;
		/**
		 * Child index of a neighbor row, or -1 for the pivot's own drop target; a positive value
		 * selects the move path, the dark highlight and the background reset.
		 */
		public int position;
		
	    @Override
	    public boolean onDrag(View v, DragEvent event) {
	        int action = event.getAction();

	        switch (action) {
	        // Only plain-text drags are accepted; returning false here means this view gets no
	        // further events for this drag.
	        case DragEvent.ACTION_DRAG_STARTED:

	            // Determine if view can rx drop.
	            if (!event.getClipDescription()
	                    .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
	                return false;
	            else {
                    if(position > 0)
                        v.setBackgroundColor(Color.DKGRAY);
                    v.invalidate();


	            	return true;


	            }

	        case DragEvent.ACTION_DRAG_ENTERED: {

	            v.invalidate();
	            return true;
	        }

	        case DragEvent.ACTION_DRAG_LOCATION:


	            return true;

	        case DragEvent.ACTION_DRAG_EXITED:

	            v.invalidate();
	            return true;

	        // The pivot sentence becomes the model's selection first, so moveSentence and
	        // addSentenceAt act on it.
	        case DragEvent.ACTION_DROP:

	            // Gets the item containing the dragged data
	            ClipData.Item item = event.getClipData().getItemAt(0);

	            // Gets the text data from the item.
	            String dragData = (String) item.getText();

	            DisplayModel.getInstance().selectedSentenceIndex = sentenceIndex;
                if(position > 0)
                    DisplayModel.getInstance().moveSentence(insertIndex, above );
	            else
	                DisplayModel.getInstance().addSentenceAt(insertIndex );
                v.invalidate();

	            return true;

	        // Undoes what ACTION_DRAG_STARTED and setDropTargets did: move targets lose the
	        // highlight, the add target is hidden again.
	        case DragEvent.ACTION_DRAG_ENDED:
	        	if(position > 0)
                    v.setBackgroundColor(Color.TRANSPARENT);
                else
                    v.setVisibility(View.INVISIBLE);



	            v.invalidate();

	            event.getResult();

	            // returns true; the value is ignored.
	            return true;

	        default:
	            break;
	            // An unknown action type was received.

	        }

	        return false;
	    }
	};

	
     enum SentenceSelectionState {
		Regular, Seleceted

	};
	
	 SentenceSelectionState selectionState = SentenceSelectionState.Regular;
     /**
      * Index of the selected sentence, or -1 for none; copied from DisplayModel on rebuild and
      * flipped by toggleSelection.
      */
     public int selectedSentenceIndex = -1;
 
     /**
      * Holds the tag last passed to toggleSelection.
      */
     public int selectedIndex;
     private Context context;
      private FrameLayout.LayoutParams matchLayoutParams;
  	private FrameLayout.LayoutParams wrapLayoutParams;
     /**
      * One TimingEntry per gap or sentence segment, in child order; entries are reused across
      * layouts.
      */
     List timings;
    /**
     * Number of layoutSentences runs still owed to updatePlayhead; set to 3 by rebuildViews
     * because row heights may still be zero until Android has measured them.
     */
    public int pendingLayoutPasses = 0;
      /**
       * First-word button of the first sentence row, found by markFirst.
       */
      FirstWordButton onBoardingWord;
	    /**
	     * initLayout must run here so timings and the gap heights exist before rebuildViews or
	     * layoutSentences.
	     */
	    public EditSentencesPanelLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	        initLayout();

	    }
	    
	    
	    /**
	     * Appends a full-width, 1 dp gray line and records it in dividers; the index argument is
	     * not used.
	     */
	    public  void addDivider(int idx) {
	    	
	    	View divider = new View(context);
	    	LayoutParams pr = new LayoutParams((int)LinearLayout.LayoutParams.MATCH_PARENT, (int)DimensionUtils.dpToPx(1, context));
	    	divider.setLayoutParams(pr);
	    	divider.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
	    	dividers.add(divider);
	    	addView(divider);
	    	
			
		}
	    
	    /**
	     * Two passes: the first finds the smallest pixels-per-time ratio over all sentence rows,
	     * the second sizes gaps and seek bars with it and fills timings with cumulative positions
	     * and times.
	     */
	    public void layoutSentences() {
	    	long otime = 0;
	    	int position = 0;
	    	int segidx = 0;
	    	int sentenceIndex = 0;



	    	// Starts at 200 and only ever decreases, so 200 is the largest ratio ever used.
	    	double sentenceHeightRatio =  200;// upper bound for the height ratio

	    	  for(int j =0; j< getChildCount(); j++) {
	    			View vs = getChildAt(j);
	    			
	    			
	    			if(vs instanceof SentenceEditCallback) {
					SenteceSeekBar seeker = seekBars.get(sentenceIndex);
					View seekparent =(View) seeker.getParent();
	    			int sheight = (int) seekparent.getHeight();

	    			// A zero height means rows are not measured yet; the layout stops without
	    			// clearing layoutDirty, and a later pending pass retries.
	    			if(sheight == 0) {
	    				AppLogger.getInstance().warn(getClass().getSimpleName() + " calculatHeightRatio  bh: 0");
	    				return;
	    			}

	    			// Example: a row 100 px tall spanning 2,000,000 time units gives 0.00005;
	    			// another 100 px over 1,000,000 gives 0.0001; the minimum, 0.00005, wins.
	    			double heightratio = (double) sheight/(DisplayModel.getInstance().getSentences().get(sentenceIndex).endTime - DisplayModel.getInstance().getSentences().get(sentenceIndex).startTime);
	    			if(heightratio < sentenceHeightRatio)
	    				sentenceHeightRatio = heightratio;
	    			sentenceIndex ++;
	    		  }
	    	  }


	    	sentenceIndex = 0;
	    	for( int i =0; i< getChildCount(); i++) {
	    			View v = getChildAt(i);

	    		if(v instanceof TimeGapView || v instanceof SentenceEditCallback) {
	    			// Both gaps and sentences take the next entry, so timings index matches
	    			// segment order, not child index.
	    			TimingEntry timing = getTiming(segidx);
	    			timing.startPosition = position;
	    			timing.startTime = otime;
	    			if(v instanceof TimeGapView) {
	    				TimeGapView space = (TimeGapView)v;
	    				// Example: at 0.00005 a 1,000,000 gap gets 50 px; a zero result is raised
	    				// to 1 px.
	    				int height = (int)(sentenceHeightRatio *(space.getGapDuration()));
	    				if(height == 0)
	    					height =1;
	    				space.startPosition = position;
	    				// Longer gaps ignore the ratio: above mediumGapThreshold they get
	    				// mediumGapHeight, above largeGapThreshold largeGapHeight, keeping long
	    				// silences from dominating the column.
	    				if(space.getGapDuration() > mediumGapThreshold) {
		    				height =mediumGapHeight;
		    				if(space.getGapDuration() > largeGapThreshold )
		    					height = largeGapHeight;
		    				}
	    				
	    				space.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
	    				
	    				position += height;
	    				space.endPosition = position;
	    				space.refresh();
	    				space.invalidate();
	    				
	    				otime += space.getGapDuration();
	    				timing.isSentence = false;
	    				timing.endPosition = position -1;
	    				timing.endTime = otime;
	    				
	    				segidx ++;
	    				
	    			}
	    			else if(v instanceof SentenceEditCallback) {
	    				SenteceSeekBar seeker = seekBars.get(sentenceIndex);
	    				ViewGroup seekparent =(RelativeLayout) seeker.getParent();
	    				int swidth =seekparent.getChildAt(1).getWidth();
	    				int sheight = (int) seekparent.getHeight();
	    				// Seek bar height is duration times the shared ratio, so the row with the
	    				// smallest ratio fills its parent exactly and others are shorter.
	    				int sentenceHeight = (int) ((DisplayModel.getInstance().getSentences().get(sentenceIndex).endTime - DisplayModel.getInstance().getSentences().get(sentenceIndex).startTime) * sentenceHeightRatio);
	    				RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) seeker.getLayoutParams();
	    			 
	    				pr.height = sentenceHeight;
	    				pr.width = (int)swidth;
	    			    
	    				seeker.setLayoutParams(pr);
	    				// These fields are reused to hold the row's start and end pixel; position
	    				// advances by the parent's full height, not by the seek bar height.
	    				seeker.sentenceIndex = position;
	    				position += sheight;
	    				seeker.wordIndex = position;
	    				seeker.invalidate();
	    				
	    				otime += DisplayModel.getInstance().getSentences().get(sentenceIndex).endTime - DisplayModel.getInstance().getSentences().get(sentenceIndex).startTime;
	    				// End position is inclusive, hence the minus one.
	    				timing.endPosition = position-1;
	    				timing.endTime = otime;
	    				timing.isSentence = true;
	    				
	    				segidx ++;
	    				sentenceIndex++;

	    			}
	    			// Drops entries beyond the segments counted so far; after the loop the list
	    			// length equals the number of segments walked.
	    			truncateTimings(segidx);
	    		}

	    	}
	    	// The shared list is published and layoutDirty cleared, which lets updatePlayhead
	    	// start tracking sentences.
	    	DisplayModel.getInstance().timings = timings;
	    	DisplayModel.getInstance().layoutDirty = false;
	    }
	    
		public void truncateTimings( int len) {
			while(timings.size()> len)
			timings.remove(timings.size()-1);
			
		}
		
	    /**
	     * Returns entry i, appending a new one only when i equals the current size;
	     * layoutSentences calls it with consecutive indexes so no gap can form.
	     */
	    public TimingEntry getTiming(int i) {
	    	TimingEntry entry;
	    	if(timings.size() <= i) {
	    		entry = new TimingEntry();
	    		timings.add(entry);
	    	}
	    	else
	    		entry = (TimingEntry)timings.get(i);
			
			return entry;
		}
	    
		/**
		 * Selecting the already selected sentence clears selection; any other sentence is selected
		 * in Style mode. The tag is stored either way.
		 */
		public void toggleSelection(int dv, int tag){
	    	if(selectedSentenceIndex == dv  )//toggle
	    	{
	    		selectedSentenceIndex = -1;
	    		DisplayModel.getInstance().setSelection(-1,  null, null );
	    	}
            else{
	    		selectedSentenceIndex = dv;
	    	DisplayModel.getInstance().setSelection(dv, null, DisplayModel.SelectedSentnceMode.Style);
	    	}
	    	selectedIndex = tag;
	    }

        /**
         * Index of the sentence whose seek bar currently shows progress.
         */
        int activeSentenceIndex = 0;

        /**
         * Previous playhead position, used to detect a backward seek.
         */
        long lastPlayTime = 0;
	    /**
	     * Recreates all children from the model. layoutDirty is set so updatePlayhead skips
	     * sentence tracking until a layout pass succeeds. Errors are logged and leave whatever
	     * views were already added.
	     */
	    public void rebuildViews() {
	    	DisplayModel.getInstance().layoutDirty = true;
	    	removeAllViews();
            pendingLayoutPasses = 3;
	    	try {
	    		selectedSentenceIndex = DisplayModel.getInstance().selectedSentenceIndex;
	    		removeAllViews();
	  
                dividers = new ArrayList<View>();

	    		seekBars = new ArrayList<SenteceSeekBar>();
	    		
	    		
	    		// With no sentences, one clickable gap of defaultGapSeconds * 1000 stands in for
	    		// the timeline, so a click can insert the first sentence.
	    		if( DisplayModel.getInstance().getSentences().size() == 0)  {
                    TimeGapView i = new TimeGapView(context);
                    i.setGapDuration((long) DisplayModel.getInstance().defaultGapSeconds * 1000L);
                    i.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    i.setOnClickListener(this);
                    i.sentenceIndex = 0;
                    addView(i);
                }
                //Gap at head
                else if(DisplayModel.getInstance().getSentences().size()> 0)
                    if(DisplayModel.getInstance().getSentences().get(0).startTime > 0) {

                        TimeGapView i = new TimeGapView(context);
                        i.setGapDuration(DisplayModel.getInstance().getSentences().get(0).startTime );
                        i.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        i.sentenceIndex = 0;
                        // Gaps are clickable only above mediumGapThreshold, so short pauses cannot
                        // start an insertion.
                        if(i.getGapDuration() > mediumGapThreshold)
                            i.setOnClickListener(this);
                        addView(i);
                    }
	    		
	    		for(int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++)
	    		{
	    			addDivider(i);

	    			SentenceEditCallback pv = new SentenceEditCallback(context);
	    			// Rows get a fixed width of 1500 px.
	    			pv.setLayoutParams(new LayoutParams(1500, LayoutParams.WRAP_CONTENT ));

	    			addView(pv);

	    			addDivider(i);
	    			// The seek bar is added to seekBars in sentence order, so seekBars index
	    			// equals sentence index.
	    			SenteceSeekBar seeker = pv.attachSeekBar(i, SentencePanelLayout.SentencePanelLayoutType.displaySentence);
	    			seekBars.add(seeker);

	    			// The trailing gap runs to the next sentence's start, or for the last sentence
	    			// to the player's playable duration.
	    			long postend = 0;
	    			if((i+1) < DisplayModel.getInstance().getSentences().size() )
	    				postend =  DisplayModel.getInstance().getSentences().get(i+1).startTime;
	    			else
	    				postend = VideoProjectManager.getInstance().getPlayer().getPlayableDuration();
	    			long gap = postend -(DisplayModel.getInstance().getSentences().get(i).endTime);
	    			TimeGapView space = new TimeGapView(context);
	    			space.setGapDuration(gap);
	    			// A new sentence inserted from this gap lands after sentence i.
	    			space.sentenceIndex = i +1;
	    			if(space.getGapDuration() > mediumGapThreshold)
	    				space.setOnClickListener(this);
	    			space.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    			addView(space);
	    		}
				markFirst();
	    	} catch (Exception ex) {
                ex.getStackTrace().toString();
	    		AppLogger.getInstance().error(getClass().getSimpleName(), ex);
			}

			    
			
	    }
	    

		/**
		 * Stores the first row's first-word button; with no rows onBoardingWord keeps its previous
		 * value.
		 */
		private void markFirst() {

            int i;
            for( i =0; i< getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof SentenceEditCallback) {
                    break;
                }
            }
            if(i < getChildCount())
                onBoardingWord = ((SentenceEditCallback)getChildAt(i)).getfirstwordButton();
		}

	    /**
	     * Empties the panel and resyncs selection without scheduling layout passes or rebuilding
	     * seekBars.
	     */
	    public void resetViews() {
	    	try {
	    		selectedSentenceIndex = DisplayModel.getInstance().selectedSentenceIndex;
                removeAllViews();
				
			} catch (Exception ex) {
				AppLogger.getInstance().error(getClass().getSimpleName(), ex);
			}
	    }

		public FirstWordButton getOnBoardingWord() {

			return onBoardingWord;
		}
	    
	    /**
	     * Sets vertical orientation, creates the timings list and converts the gap heights from dp
	     * (40 and 80) to pixels.
	     */
	    public void initLayout() {
	    	
	    	
	    	wrapLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	matchLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	    	
	    	 // Defines a LayoutParams for this LinearLayout when this LinearLayout is embedded in another View Group
	    	setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	// Set the orientation of this LinearLayout
	    	setOrientation(VERTICAL);

	    	timings  = new ArrayList<TimingEntry>();

	    	mediumGapHeight = (int)DimensionUtils.dpToPx(40,context);
	    	largeGapHeight = (int)DimensionUtils.dpToPx(80,context);
	    	
		} 
	    
	    private List dividers;
	    private List<SenteceSeekBar> seekBars;
        /**
         * Gap durations above these switch from ratio-based height to the fixed medium or large
         * height and, for mediumGapThreshold, make a gap clickable.
         */
        public long mediumGapThreshold = 1500000;
        public long largeGapThreshold = 5000000;
        public int mediumGapHeight;
        public int largeGapHeight;

        /**
         * Each call uses one pending layout pass, then finds the sentence containing pos and moves
         * progress to its seek bar.
         */
        public void updatePlayhead(long pos) {
			 if(pendingLayoutPasses > 0){
			     pendingLayoutPasses --;
                 layoutSentences();
             }
            try {

                // On a backward seek the active bar is reset and the scan restarts from the first
                // sentence.
                if (lastPlayTime > pos) {// playhead moved backwards
                    if (activeSentenceIndex < seekBars.size())
                        (seekBars.get(activeSentenceIndex)).resetProgress();

                    activeSentenceIndex = 0;
                }

                if (!DisplayModel.getInstance().layoutDirty) {


                    // Scans forward from the active sentence. Example: sentences 0–100 and
                    // 200–300, active 0, pos 250: sentence 0 has ended but is still active so
                    // nothing resets; sentence 1 contains 250, so bar 0 is reset and 1 becomes
                    // active.
                    for (int j = activeSentenceIndex; j < DisplayModel.getInstance().getSentences().size(); j++) {
                        if (DisplayModel.getInstance().getSentences().get(j).startTime <= pos &&
                                DisplayModel.getInstance().getSentences().get(j).endTime >= pos) {
                            long begin = DisplayModel.getInstance().getSentences().get(j).startTime;
                            long end = DisplayModel.getInstance().getSentences().get(j).endTime;
                            long sbegin = DisplayModel.getInstance().getSentences().get(j).startTime;

                            SenteceSeekBar seeker = seekBars.get(j);
                            ViewGroup seekparent = (RelativeLayout) seeker.getParent();
                            int swidth = seekparent.getChildAt(1).getWidth();
                            int sentenceHeight = (int) seekparent.getHeight();

                            // Copies the parent's size into the seek bar's existing layout params
                            // object.
                            RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) seeker.getLayoutParams();
                            pr.height = sentenceHeight;
                            pr.width = swidth;

                            if (activeSentenceIndex != j)
                                (seekBars.get(activeSentenceIndex)).resetProgress();

                            activeSentenceIndex = j;
                            // Setting j to the bar count ends the scan at the first containing
                            // sentence.
                            j = seekBars.size();
                        } else if (DisplayModel.getInstance().getSentences().get(j).endTime < pos)
                        {

                            // A sentence that already ended clears the active bar only when a
                            // different sentence is active.
                            if (activeSentenceIndex != j)
                                (seekBars.get(activeSentenceIndex)).resetProgress();
                        }
                    }

                }
                // Updated only when no exception occurred, so a failed call does not count as a
                // seek.
                lastPlayTime = pos;
            }
                catch (Exception ex) {
	    		AppLogger.getInstance().error(getClass().getSimpleName(), ex);
	    	}

	    }

	    /**
	     * Handles clicks from gap views and row image buttons registered with this listener.
	     */
	    @Override//container clicks
		public void onClick(View v) {
			
			if(v instanceof TimeGapView) { //GAP between sentences
				TimeGapView gapv =(TimeGapView) v;
				int index = gapv.sentenceIndex;

        		SentenceTimeRange range = new SentenceTimeRange();
        		// The new sentence may span from the previous sentence's end (or 0) to the next
        		// one's start (or playable duration).
        		range.startTime = index > 0 ? DisplayModel.getInstance().getSentences().get(index-1).endTime :0;
        		long poststart = 0;
        		if(index <  DisplayModel.getInstance().getSentences().size())
        			poststart = DisplayModel.getInstance().getSentences().get(index).startTime;
        		else
        			poststart = VideoProjectManager.getInstance().getPlayer().getPlayableDuration();
        		
        		// Default length is 2,500,000, capped 500 before the next start. Example: previous
        		// end 1,000,000, next start 2,000,000: 3,500,000 exceeds it, so endTime is
        		// 1,999,500.
        		long x = range.startTime+ 2500000;
        		 range.endTime=  x < poststart ? x : poststart  - 500;
        		 range.maxTime = poststart;
        		 range.minTime = range.startTime;
        		// The new empty sentence uses the default style and is marked for insertion at the
        		// gap's index.
        		DisplayModel.getInstance().newSentence = SentenceFactory.create("",100, 250, 500,500,range.startTime,range.endTime,DisplayModel.getInstance().defaultStyle);
        		
        		DisplayModel.getInstance().newSentence.newSentenceMode = true;
        		DisplayModel.getInstance().insertIndex = index;
        		// Custom placement is used only when a custom text location exists.
        		if(BasicTextLocationHelper.getInstance().customTextLocation != null)//do custom only if custom text location is set
        		DisplayModel.getInstance().newSentence.textLocationType = DisplaySentence.TextLocationType.CustomAll;
        		
        		// Selection with index -1 and a time range signals editing the pending new
        		// sentence rather than an existing one.
        		DisplayModel.getInstance().setSelection(-1, range, null);
        		DisplayModel.getInstance().updateSelection(null, -1,-1);

			}
			else if(v instanceof ImageButton){//sentenceCallback row
				// The button's RelativeLayout parent holds the SentencePanelLayout at child 1,
				// whose sentenceIndex identifies the row.
				ViewGroup panel = (RelativeLayout)v.getParent();
				int dv =	 ((SentencePanelLayout)panel.getChildAt(1)).sentenceIndex;
					
				toggleSelection(dv, -1);
					
			}
			
		}
	}
