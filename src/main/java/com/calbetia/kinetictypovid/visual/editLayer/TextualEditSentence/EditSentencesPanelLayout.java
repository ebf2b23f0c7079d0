/*
 * Shows the sentences of the DisplayModel singleton as a vertical timeline. rebuildSentences fills
 * the panel with gap rows, divider lines and sentence rows, and sets isEditing and pendingRecalcs.
 * Later updateHighlight calls run recalculateHeights once the rows have real heights. That pass
 * sizes each row from its duration, publishes the per-row y and time ranges as editItems, and
 * clears isEditing. While isEditing is set, updateHighlight follows playback time to the active
 * sentence bar. Clicking a long enough gap prepares a new pending sentence for that slot, and
 * clicking a row's image button toggles selection of that sentence.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.SentenceFactory;
import com.calbetia.kinetictypovid.visual.DensityUtils;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;
import com.calbetia.kinetictypovid.visual.editLayer.EditLayerItem;

import java.util.ArrayList;
import java.util.List;

public class EditSentencesPanelLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Divider lines added by addDivider; replaced with a new list on each rebuild.
     */
    private List<View> views;
    /**
     * One seek bar per sentence row, in sentence order, so an index here matches the DisplayModel
     * sentence index.
     */
    private List<SenteceSeekBar> sentenceBars;
    /**
     * One segment per gap or sentence row, in child order; recalculateHeights reuses entries and
     * trims the surplus.
     */
    List<TextEditSegment> sentenceTimings;

    /**
     * Pixel heights used in place of the proportional height for gaps above gapLimit and above
     * longGapLimit; set in initLayout from 40 and 80 dp.
     */
    public int smallGapHeight;
    public int largeGapHeight;

    OnBoardingHighlight onBoardingWord;
    /**
     * -1 means no sentence is selected.
     */
    public int selectedIndex = -1;

    /**
     * Sentence bar highlighted by the latest updateHighlight; lastTime lets a backward jump in
     * time restart the search at 0.
     */
    int activeIndex = 0;
    long lastTime = 0;
    /**
     * Count of coming updateHighlight calls that run recalculateHeights; several are queued
     * because rows can still report height 0 before layout.
     */
    public int pendingRecalcs = 0;
    /**
     * Gaps longer than gapLimit get a fixed height and accept clicks; those longer than
     * longGapLimit get the larger fixed height.
     */
    public long gapLimit = 1500000;
    public long longGapLimit = 5000000;


    enum PanelState {
        Regular,
        Seleceted
    }

    private Context context;

    public EditSentencesPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        PanelState state = PanelState.Regular;
        this.context = context;
        // initLayout creates sentenceTimings, so it must run before any recalculation.
        initLayout();
    }


    /**
     * Adds a full-width 1 dp light grey line both to views and as a child.
     */
    public void addDivider(int index) {

        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(1,context)));
        divider.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
        views.add(divider);
        addView(divider);
    }


    /**
     * Sets the height of every gap and sentence row from its duration and records the y range and
     * time range of each row. Returns early while a sentence row has not been laid out yet.
     */
    public void recalculateHeights() {

        // Starts at 200 as a cap; the first loop keeps the smallest row-height-to-duration ratio,
        // e.g. 100 px over 50000 gives 0.002 and 120 px over 200000 gives 0.0006, so 0.0006 is
        // used.
        double biggestGap = 200;
        double gapToHeightRatio;

        int si = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof SentenceRowLayout) {

                 int bh = ((View) sentenceBars.get(si).getParent()).getHeight();
                // A row not yet laid out reports 0, so the pass stops with nothing changed and a
                // later queued call retries.
                if (bh == 0 ) {
                    AppLogger.getInstance().logWarning(EditSentencesPanelLayout.class.getSimpleName() + " calculatHeightRatio  bh: 0");
                    return;
                }


                // A zero-length sentence gives an infinite double ratio, which never beats the
                // cap.
                gapToHeightRatio = (double) bh / (DisplayModel.getInstance().getSentences().get(si).endTime -
                                         DisplayModel.getInstance().getSentences().get(si).startTime) ;

                if (gapToHeightRatio < biggestGap)
                    biggestGap = gapToHeightRatio;

                si++;
            }

        }

        gapToHeightRatio = biggestGap;

        // Running y offset in pixels, running time, segment index and sentence index.
        int ty = 0;
        long bt = 0;
        int i = 0;
        si = 0;
        for (int j = 0; j < getChildCount(); j++) {

            View v = getChildAt(j);
            // Dividers create no segment and do not advance ty.
            boolean newItem = (v instanceof GapLayout || v instanceof SentenceRowLayout);
            if (newItem) {

                TextEditSegment item = timingAt(i);
                item.startY = ty;
                item.startTime = bt;
            }


            if (v instanceof GapLayout) {
                GapLayout gl = (GapLayout) v;
                // Height scales with duration, at least 1 px; e.g. 1000000 × 0.0006 gives 600 px,
                // while a gap over gapLimit takes the fixed height instead, however long it is.
                int hGap = (int) (gl.getGapDuration() * gapToHeightRatio);
                if (hGap == 0)
                    hGap = 1;

                gl.startY = ty;

                if (gl.getGapDuration() > gapLimit) {
                    hGap = smallGapHeight;
                    if (gl.getGapDuration() > longGapLimit)
                        hGap = largeGapHeight;
                }

                gl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hGap));
                ty += hGap;
                gl.endY = (ty);
                gl.updateGap();
                gl.invalidate();

                TextEditSegment item = timingAt(i);
                item.isSentence = false;
                bt += gl.getGapDuration();
                i++;


                // endY is inclusive, the last pixel before the next row.
                item.endY = (ty - 1);
                item.endTime = (bt);

            } else if (v instanceof SentenceRowLayout) {
                SenteceSeekBar s = sentenceBars.get(si);

                // The bar is sized to the width of the second child of its parent row.
                int wh = ((RelativeLayout) s.getParent()).getChildAt(1).getWidth();

                int bh =((View) s.getParent()).getHeight();

                // Bar height is proportional to duration, but ty advances by the whole row height,
                // so the bar can be shorter than its row.
                int sh = (int) ((DisplayModel.getInstance().getSentences().get(si).endTime - DisplayModel.getInstance().getSentences().get(si).startTime) * gapToHeightRatio);
                RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams) s.getLayoutParams();
                prms.height = sh;
                prms.width = wh;

                s.setLayoutParams(prms);
                 s.startY = ty;
                ty += bh;
                s.endY = (ty);
                s.invalidate();

                TextEditSegment item = timingAt(i);
                bt += (DisplayModel.getInstance().getSentences().get(si).endTime - DisplayModel.getInstance().getSentences().get(si).startTime);
                i++;
                item.endY = (ty - 1);
                item.endTime = (bt);
                item.isSentence = true;

                si++;

            }

            // Called after each new segment so segments left over from an earlier, longer layout
            // are dropped.
            if (newItem)
                trimTimings(i);
        }

        for (int z = 0; z < sentenceTimings.size(); z++)
            AppLogger.getInstance().logInfo(EditSentencesPanelLayout.class.getSimpleName() + " calculatHeightRatio start i" + z + " sY:" + sentenceTimings.get(z).startY + " totY:" + sentenceTimings.get(z).getTotalY() + " st:" + sentenceTimings.get(z).startTime + " et:" + sentenceTimings.get(z).endTime);

        // Publishing the segments and clearing isEditing stops updateHighlight's sentence search
        // until the next rebuild.
        DisplayModel.getInstance().editItems = sentenceTimings;
        DisplayModel.getInstance().isEditing = false;

    }

    /**
     * Removes from the end until at most count remain; 0 empties the list.
     */
    public void trimTimings(int count) {
        while (sentenceTimings.size() > count)
            sentenceTimings.remove(sentenceTimings.size() - 1);
    }


    /**
     * Callers pass an index no larger than the size; a missing entry is appended at the end.
     */
    public  TextEditSegment timingAt(int index){
        TextEditSegment item;
        if(sentenceTimings.size() <= index ) {
            item = new TextEditSegment();
            sentenceTimings.add(item);
        }
        else
            item = sentenceTimings.get(index);
        return item;
    }

    public void toggleSelection(int selection, int mode){
        // Choosing the selected index again clears the selection; any other index selects that
        // sentence in Style mode.
        if (selectedIndex == selection) {
            selectedIndex = -1;
            DisplayModel.getInstance().selectSentence(-1,null, null);
        } else {
             selectedIndex = selection;
            DisplayModel.getInstance().selectSentence(selectedIndex,null, DisplayModel.SelectedSentnceMode.Style);
        }
    }


    /**
     * Builds an optional leading gap, then for each sentence a divider, its row, a divider and its
     * trailing gap; e.g. two sentences starting at 0 give divider, row, divider, gap, divider,
     * row, divider, gap.
     */
    public void rebuildSentences() {
        DisplayModel.getInstance().isEditing = true;
        removeAllViews();
        // Heights are computed later from updateHighlight, once the new rows have been laid out.
        pendingRecalcs = 3;
        try {
            selectedIndex = DisplayModel.getInstance().selectedIndex;


            removeAllViews();
            views = new ArrayList<View>();
            sentenceBars = new ArrayList<>();

            int i = 0;

            // With no sentences, a single gap spans the whole duration and is clickable whatever
            // its length.
            if (DisplayModel.getInstance().getSentences().size() == 0) {
                GapLayout gl = new GapLayout(context);
                gl.setGapDuration(((long) DisplayModel.getInstance().durationSeconds) * 1000);
                gl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                gl.setOnClickListener(this);
                gl.sentenceIndex = (0);
                addView(gl);

            } else if (DisplayModel.getInstance().getSentences().size() > 0 && DisplayModel.getInstance().getSentences().get(0).startTime > 0) {
                GapLayout entry = new GapLayout(context);
                entry.setGapDuration((DisplayModel.getInstance().getSentences().get(0).startTime));
                entry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                entry.sentenceIndex = (0);

                if (entry.getGapDuration() > gapLimit)
                    entry.setOnClickListener(this);

                addView(entry);

             }
            while (i < DisplayModel.getInstance().getSentences().size()) {
                addDivider(i);
                SentenceRowLayout senRow = new SentenceRowLayout(context);
                senRow.setLayoutParams(new LinearLayout.LayoutParams(1500, LinearLayout.LayoutParams.WRAP_CONTENT));

                addView(senRow);
                addDivider(i);


                SenteceSeekBar s = senRow.createSeekBar(i, SentencePanelLayout.SentencePanelLayoutType.displaySentence);
                sentenceBars.add(s);

                // Gap after sentence i lasts until the next start, or for the last sentence until
                // the end of the duration; e.g. end 3000000 and next start 4000000 give 1000000,
                // below gapLimit, so it stays unclickable.
                long gapDuration = i + 1 < DisplayModel.getInstance().getSentences().size() ? DisplayModel.getInstance().getSentences().get(i + 1).startTime - DisplayModel.getInstance().getSentences().get(i).endTime :
                        ((long) DisplayModel.getInstance().durationSeconds * 1000) - DisplayModel.getInstance().getSentences().get(i).endTime;

                GapLayout entry = new GapLayout(context);
                entry.setGapDuration(gapDuration);
                // Index at which a sentence created from this gap is inserted.
                entry.sentenceIndex = (i + 1);
                if (entry.getGapDuration() > gapLimit)
                    entry.setOnClickListener(this);
                entry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                i++;
                addView(entry);


            }
            i = 0;

            // Takes the onboarding target from the first sentence row; with no rows the previous
            // value is kept.
            while (i < getChildCount()) {
                View v = getChildAt(i);
                if (v instanceof SentenceRowLayout) {
                    onBoardingWord = ((SentenceRowLayout) v).getfirstwordButton();
                    break;

                }
                i++;
            }
        } catch (Exception e) {
            e.getStackTrace().toString();
            AppLogger.getInstance().logException(EditSentencesPanelLayout.class.getSimpleName(), e);
        }
    }

    /**
     * Only syncs selectedIndex and empties the panel; rebuildSentences must run to show rows
     * again.
     */
    public void refresh() {
        try {
            selectedIndex = DisplayModel.getInstance().selectedIndex;

            removeAllViews();
            return;
        } catch (Exception e) {
            AppLogger.getInstance().logException(EditSentencesPanelLayout.class.getSimpleName(), e);
        }
    }

    public OnBoardingHighlight getOnBoardingWord() {
        return onBoardingWord;
     }


    public void initLayout() {

        FrameLayout.LayoutParams layOutPrms = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Vertical orientation stacks gaps, dividers and rows in time order.
        this.setOrientation(VERTICAL);
        sentenceTimings = new ArrayList<TextEditSegment>();

        smallGapHeight = (int) DensityUtils.dpToPx(40,context);
        largeGapHeight = (int) DensityUtils.dpToPx(80,context);

    }


    public void updateHighlight(long time) {

        // Each call spends one queued recalculation before highlighting.
        if (pendingRecalcs > 0) {
            pendingRecalcs--;
            recalculateHeights();
        }

        try {

            //start from 0 if we go back in time.
            if (lastTime > time) {
                // The bounds check guards an activeIndex left over from a longer list.
                if (activeIndex < sentenceBars.size())
                    sentenceBars.get(activeIndex).resetPercent();
                activeIndex = (0);
            }

            if (DisplayModel.getInstance().isEditing) {
                // The search runs forward from activeIndex, since playback normally moves ahead.
                for (int i = activeIndex; i < DisplayModel.getInstance().getSentences().size(); i++) {
                    if (DisplayModel.getInstance().getSentences().get(i).startTime <= time && DisplayModel.getInstance().getSentences().get(i).endTime >= time) {
                        long startTime = DisplayModel.getInstance().getSentences().get(i).startTime;
                        long duration = DisplayModel.getInstance().getSentences().get(i).endTime;
                        long relTime = DisplayModel.getInstance().getSentences().get(i).startTime;
                        SenteceSeekBar sb = sentenceBars.get(i);
                        // The active bar is stretched to its row's full size, unlike the
                        // proportional height set by recalculateHeights.
                        int fatherWidth = ((RelativeLayout) sb.getParent()).getChildAt(1).getWidth();
                        int fatherHeight = ((View) sb.getParent()).getHeight();
                        RelativeLayout.LayoutParams brp = (RelativeLayout.LayoutParams) sb.getLayoutParams();
                        brp.height = fatherHeight;
                        brp.width = fatherWidth;

                        // Moving to a new sentence resets the progress of the previously active
                        // bar.
                        if (activeIndex != i)
                            sentenceBars.get(activeIndex).resetPercent();
                        activeIndex = (i);
                        // ends the loop
                        i = sentenceBars.size();

                    } else {
                        // Passing a sentence that has already ended, while another index is
                        // active, resets the active bar.
                        if (DisplayModel.getInstance().getSentences().get(i).endTime < time && activeIndex != i) {
                            sentenceBars.get(activeIndex).resetPercent();
                        }
                    }

                }
            }

            lastTime = (time);
        } catch (Exception e) {
            AppLogger.getInstance().logException(EditSentencesPanelLayout.class.getSimpleName(), e);
        }

    }


    @Override
    public void onClick(View v) {
        if (v instanceof GapLayout) {
            GapLayout gl = (GapLayout) v;
            // sentenceIndex is the insert position, so the previous sentence is at i - 1.
            int i = gl.sentenceIndex;

            EditLayerItem item = new EditLayerItem();

            item.startTime = (i>0?DisplayModel.getInstance().getSentences().get(i - 1).endTime:0);
            long nextStart;
            if (i < DisplayModel.getInstance().getSentences().size())
                nextStart = DisplayModel.getInstance().getSentences().get(i).startTime;
            else
                nextStart = (long) DisplayModel.getInstance().durationSeconds * 1000;

            // The new sentence lasts 5000000 if that fits, otherwise up to 500 before the next
            // start; e.g. previous end 2000000 and next start 4000000 give end 3999500.
            long nextEnd = item.startTime +5000000 < nextStart?item.startTime+5000000:nextStart -500;
            item.endTime = ( nextEnd);
            item.maxTime = (nextStart);
            item.minTime = ( item.startTime);

            DisplayModel.getInstance().pendingSentence = SentenceFactory.createSentence("", 100, 250, 500, 500,  item.startTime,  item.endTime, DisplayModel.getInstance().stylePack);
            // Flags the empty sentence as being added, for code that treats new sentences
            // specially.
            DisplayModel.getInstance().pendingSentence.newSentenceMode = true;
            DisplayModel.getInstance().insertIndex =  i;
            // Uses custom placement for the new sentence when a custom text location exists.
            if( BasicTextLocationHelper.getInstance().customTextLocation!= null)
                  DisplayModel.getInstance().pendingSentence.textLocationType = DisplaySentence.TextLocationType.CustomAll;
            // Passes the gap's time bounds as the edit item, with no sentence selected.
            DisplayModel.getInstance().selectSentence(-1, item, null);
            DisplayModel.getInstance().applyWordTiming(null, -1,-1);

         } else if (v instanceof ImageButton) {
            RelativeLayout rl = (RelativeLayout) v.getParent();
            // The second child of the button's parent is either a sentence panel or a word panel;
            // both carry the sentence index to toggle.
            boolean isSentence = rl.getChildAt(1) instanceof SentencePanelLayout;
            View l  = rl.getChildAt(1);
             toggleSelection( isSentence ?((SentencePanelLayout)l).sentenceIndex:((WordPanelLayout)l).sentenceIndex, -1);
        }

    }




}
