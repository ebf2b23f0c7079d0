/*
 * Builds and maintains a vertical timeline of subtitle sentences for an editor, where each
 * sentence row sits between thin separators and is followed by a gap marker sized from the time
 * until the next sentence. reload clears the views and adds a leading gap when the first sentence
 * starts after zero. It then hands row-data building to a shared background executor and adds the
 * rows back on the UI thread. Later calls to updateHighlight run layoutRows a few times to size
 * rows and gaps in proportion to their durations and to publish per-row timing to DisplayModel.
 * Clicking a gap starts a new sentence inside it, and setDragTargets wires drag listeners for
 * splitting a sentence or moving its words to a neighbouring sentence.
 */
package com.calbetia.autocapCommon.visual.editorViews.script;

import android.app.Activity;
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

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.timing.SenteceSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import timing.RowTiming;
import selection.SelectionEvent;
import util.DensityUtil;
import app.editor.views.GapMarkerView;
import app.editor.views.WordView;

/**
 * Serves as click listener for gap markers and row image buttons; the child order built by reload
 * and addRows (an optional leading gap, then separator, row, separator, gap for each sentence) is
 * what layoutRows, updateOnBoardingWord and setDragTargets walk.
 */
public class EditSentencesPanelLayout extends LinearLayout implements View.OnClickListener {
    /**
     * First word button of the first sentence row, set after rows are added and exposed through
     * getOnBoardingWord.
     */
    WordView onBoardingWord;
    /**
     * RowTiming entries, one per gap marker or sentence row in child order; layoutRows fills it
     * and hands it to DisplayModel.pendingList.
     */
    List rowInfos;
    /**
     * Pixel heights (40dp and 80dp, set in init) used in place of proportional heights for long
     * and very long gaps.
     */
    public int minGapHeight;
    public int maxGapHeight;


    enum ViewMode {Regular, Seleceted}

    private FrameLayout.LayoutParams wrapParams;
    private FrameLayout.LayoutParams fillParams;
    ViewMode state = ViewMode.Regular;

    /**
     * Set by toggleSelection; the one call in this class passes -1.
     */
    public int selectedGapIndex;
    /**
     * -1 means no sentence is selected; reload and resetSelection copy DisplayModel.selectedIndex
     * into it.
     */
    public int selectedSentenceIndex = -1;
    /**
     * Seek bar currently highlighted by updateHighlight; the search for the playing sentence
     * starts here and goes back to 0 when playback moves backwards.
     */
    int currentIndex = 0;
    long lastPlayTime = 0;
    /**
     * Remaining layoutRows passes: reload sets 3 and each updateHighlight call made while not
     * loading spends one, which gives the rows time to be measured, since layoutRows returns early
     * while any row height is still 0.
     */
    public int pendingRefreshes = 0;


    /**
     * Gap durations, in the same units as sentence times, above which a gap accepts clicks and
     * gets minGapHeight; above veryLongGapThreshold it gets maxGapHeight instead.
     */
    public long longGapThreshold = 1500000;
    public long veryLongGapThreshold = 5000000;

    /**
     * Static, so every instance shares one background thread and row-data builds run one after
     * another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by reload and cleared once rows are on screen, on failure, or when nothing needs
     * building; it blocks overlapping reloads and stops updateHighlight from laying out half-built
     * rows.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Per-sentence data computed off the UI thread: position, the sentence, and the time until the
     * next sentence or the end of the project.
     */
    private static class RowData {
        int index;
        long gapDuration;
        DisplaySentence sentence;
    }


    private Context context;
    private List seekBars;
    private List separators;

    public EditSentencesPanelLayout(Context paramContext,
                                    AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context = paramContext;
        init();
    }

    private void resetLoading() {
        loading.set(false);
    }

    /**
     * Runs on the UI thread after buildRowData; loading is cleared last, so the next reload and
     * the layout passes in updateHighlight only proceed once every row exists.
     */
    private void populateRows(List<RowData> rows) {
        addRows(rows);
        updateOnBoardingWord();
        loading.set(false);
    }

    /**
     * Runs on the executor thread and only computes data; views are touched solely inside the
     * posted runnable. Example: a sentence ending at 4,000,000 followed by one starting at
     * 6,000,000 gives a gap of 2,000,000, and the last sentence's gap runs to the project's
     * playable duration.
     */
    private void buildRowData(List<DisplaySentence> list, DisplayModel model) {
        try {
            List<RowData> rows = new ArrayList<>();
            long duration = VideoProjectManager.getInstance().getProject().getPlayableDuration();

            for (int i = 0; i < list.size(); i++) {
                DisplaySentence sentence = list.get(i);

                long gapDuration;
                if (i + 1 < list.size()) {
                    gapDuration = list.get(i + 1).startTime - sentence.endTime;
                } else {
                    gapDuration = duration - sentence.endTime;
                }

                RowData row = new RowData();
                row.index = i;
                row.sentence = sentence;
                row.gapDuration = gapDuration;

                rows.add(row);
            }

            // The model's callback is cast to Activity to reach the UI thread, and nothing is
            // posted once that activity is finishing or destroyed.
            Activity activity = (Activity) model.getCallback();

            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(() -> populateRows(rows));
            }
        } catch (Exception e) {
            // On failure the error is logged and loading is still cleared on the UI thread, so a
            // later reload can run.
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);

            Activity activity = (Activity) model.getCallback();

            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(this::resetLoading);
            }
        }
    }

    private void buildRowsAsync(List<DisplaySentence> list, DisplayModel model) {
        executor.execute(() -> buildRowData(list, model));
    }


    /**
     * Skips any leading gap marker or separator to reach the first SentenceRow, then takes its
     * first word button.
     */
    private void updateOnBoardingWord() {
        int index = 0;

        while (index < this.getChildCount() && !(this.getChildAt(index) instanceof SentenceRow)) {
            index = index + 1;
        }

        if (this.getChildCount() > 0) {
            SentenceRow firstSentence = (SentenceRow) this.getChildAt(index);
            onBoardingWord = firstSentence.getfirstwordButton();
        }
    }

    /**
     * Each sentence adds four children in the order separator, row, separator, gap marker.
     * seekBars gains one entry per sentence in sentence order, so its indexes line up with
     * DisplayModel's sentence list, which layoutRows and updateHighlight rely on.
     */
    private void addRows(List<RowData> rows) {
        for (RowData row : rows) {
            addSeparator(row.index);
            SentenceRow sentenceRow = new SentenceRow(this.context);
            // Rows get a fixed width of 1500 pixels; their height is left to their content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1500, ViewGroup.LayoutParams.WRAP_CONTENT);

            sentenceRow.setLayoutParams(params);

            addView(sentenceRow);
            addSeparator(row.index);

            SenteceSeekBar seekBar = sentenceRow.bindSentence(row.index, SentencePanelLayout.SentencePanelLayoutType.displaySentence);

            seekBars.add(seekBar);

            GapMarkerView gapView = new GapMarkerView(context);
            gapView.setGapDuration(row.gapDuration);
            // activeIndex is the position a new sentence would take, so the gap after sentence i
            // inserts at i + 1; onClick uses it to find the sentences on either side.
            gapView.activeIndex = row.index + 1;

            // Only gaps longer than longGapThreshold accept clicks that create a sentence.
            if (gapView.getGapDuration() > longGapThreshold) {
                gapView.setOnClickListener(this);
            }

            LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            gapView.setLayoutParams(gapParams);

            addView(gapView);
        }


    }

    public void addSeparator(int paramInt) {
        View localView = new View(this.context);
        int dp = (int) DensityUtil.dpToPx(1, context);
        LayoutParams localLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
        localView.setLayoutParams(localLayoutParams);
        localView.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
        this.separators.add(localView);
        addView(localView);
    }

    /**
     * Two passes. The first finds the smallest pixels-per-time ratio over all sentence rows. The
     * second walks the children in order to size the gaps and seek bars, stack their pixel
     * offsets, and fill one RowTiming per gap or sentence.
     */
    public void layoutRows() {
        // Starting at 200 caps the ratio at 200 pixels per time unit when rows are very short in
        // time.
        double heightRatio = 200.0;
        int row = 0;

        // Use the smallest height-per-time ratio over all sentence rows.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SentenceRow) {
                View parent = (View) ((SenteceSeekBar) this.seekBars.get(row)).getParent();
                int bh = parent.getHeight();

                // A zero height means the rows are not measured yet; returning leaves layout to a
                // later updateHighlight pass while pendingRefreshes lasts.
                if (bh == 0) {
                    AnalyticsModel.getInstance().logLongMessage(this.getClass().getSimpleName() + " calculatHeightRatio  bh: " + bh);
                    return;
                }

                // Example: a 120-pixel row for a sentence lasting 2,000,000 gives 0.00006. Using
                // the minimum ratio keeps duration times ratio no larger than each row's own
                // height, so every seek bar fits inside its row.
                double ratio = (double) bh / (DisplayModel.getInstance().getSentences().get(row).endTime
                        - DisplayModel.getInstance().getSentences().get(row).startTime);
                if (ratio < heightRatio) {
                    heightRatio = ratio;
                }
                row++;
            }
        }

        // waveformIndex counts sentence rows only, while row counts RowTiming entries over gaps
        // and sentences; separators are skipped and add nothing to yOffset.
        int waveformIndex = 0;
        long accumulatedTime = 0L;
        int yOffset = 0;
        row = 0;

        // Iterate through children to assign geometry to both sentence rows and gaps.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);

            if ((child instanceof GapMarkerView) || (child instanceof SentenceRow)) {
                RowTiming rowInfo = getRowInfo(row);
                rowInfo.top = yOffset;
                rowInfo.startTime = accumulatedTime;

                if (child instanceof GapMarkerView) {
                    GapMarkerView gap = (GapMarkerView) child;
                    // With a ratio of 0.00006, a gap of 1,000,000 becomes 60 pixels, and a gap of
                    // 10 truncates to 0 and is raised to 1 so the marker keeps a height.
                    int gapHeight = (int) ((double) gap.getGapDuration() * heightRatio);
                    gapHeight = gapHeight != 0 ? gapHeight : 1;
                    // On gap markers and seek bars, sentenceIndex and wordIndex receive the item's
                    // top and bottom pixel offsets here.
                    gap.sentenceIndex = yOffset;

                    // Long gaps get a fixed height instead of a proportional one.
                    if (gap.getGapDuration() > longGapThreshold) {
                        gapHeight = minGapHeight;

                        // Example: a gap of 2,000,000 gets minGapHeight, and one of 6,000,000 gets
                        // maxGapHeight.
                        if (gap.getGapDuration() > veryLongGapThreshold) {
                            gapHeight = maxGapHeight;
                        }
                    }

                    LayoutParams gapParams = new LayoutParams(-1, gapHeight);
                    gap.setLayoutParams(gapParams);
                    yOffset += gapHeight;
                    gap.wordIndex = yOffset;
                    gap.refreshDebugLabel();
                    gap.invalidate();
                    // accumulatedTime sums gap and sentence durations alike, so each RowTiming
                    // pairs a pixel span with a time span; when the first sentence starts at 0 or
                    // a leading gap is present, these times match the sentences' own start times.
                    accumulatedTime += gap.getGapDuration();
                    rowInfo.isSentence = false;
                    // bottom is inclusive, one pixel above the next item's top.
                    rowInfo.bottom = yOffset - 1;
                    rowInfo.endTime = accumulatedTime;
                    row++;
                } else if (child instanceof SentenceRow) {
                    SenteceSeekBar seekBar = (SenteceSeekBar) this.seekBars.get(waveformIndex);

                    RelativeLayout parentRelative = ((RelativeLayout) seekBar.getParent());
                    // The seek bar takes the width of the second child of its RelativeLayout and a
                    // height of duration times ratio, while yOffset advances by the row's full
                    // measured height.
                    int textLinear = parentRelative.getChildAt(1).getWidth();

                    int totalHeight = ((View) seekBar.getParent()).getHeight();
                    int textTimingHeight = (int) ((double) (DisplayModel.getInstance().getSentences().get(waveformIndex).endTime - DisplayModel.getInstance().getSentences().get(waveformIndex).startTime) * heightRatio);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
                    layoutParams.height = textTimingHeight;
                    layoutParams.width = textLinear;
                    seekBar.setLayoutParams(layoutParams);
                    seekBar.sentenceIndex = yOffset;
                    yOffset += totalHeight;
                    seekBar.wordIndex = yOffset;
                    seekBar.invalidate();
                    accumulatedTime += DisplayModel.getInstance().getSentences().get(waveformIndex).endTime - DisplayModel.getInstance().getSentences().get(waveformIndex).startTime;
                    rowInfo.bottom = yOffset - 1;
                    rowInfo.endTime = accumulatedTime;
                    rowInfo.isSentence = true;
                    row++;
                    waveformIndex++;
                }


                // Drops entries beyond those filled so far, so stale RowTiming objects from an
                // earlier, longer layout never stay in the list.
                trimRows(row);
            }
        }

        // Publishing the list and clearing isPreview ends the preview highlighting done in
        // updateHighlight.
        DisplayModel.getInstance().pendingList = this.rowInfos;
        DisplayModel.getInstance().isPreview = false;
    }

    /**
     * Removes entries from the end until at most index remain; does nothing when the list is
     * already that short.
     */
    public void trimRows(int index) {
        while (this.rowInfos.size() > index) {
            this.rowInfos.remove(rowInfos.size() - 1);
        }

    }


    public WordView getOnBoardingWord() {
        return this.onBoardingWord;
    }

    /**
     * Returns the existing entry or appends a new one; layoutRows asks for consecutive indexes, so
     * the list grows one entry at a time.
     */
    public RowTiming getRowInfo(int index) {
        RowTiming result;

        if (rowInfos.size() <= index) {
            result = new RowTiming();
            rowInfos.add(result);
        } else {
            result = (RowTiming) rowInfos.get(index);
        }

        return result;
    }

    /**
     * Selecting the already selected sentence clears the selection (-1, no mode); any other index
     * selects it in Style mode. The gap index is stored either way.
     */
    public void toggleSelection(int sentenceIndex, int gapIndex) {
        if (selectedSentenceIndex == sentenceIndex) {
            selectedSentenceIndex = -1;
            DisplayModel.getInstance().selectSentenceWithMode(-1, null, null);
        } else {
            selectedSentenceIndex = sentenceIndex;

            DisplayModel.getInstance().selectSentenceWithMode(sentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
        }

        this.selectedGapIndex = gapIndex;
    }

    public void reload() {
        // compareAndSet makes reload do nothing while an earlier load has not finished.
        if (loading.compareAndSet(false, true)) {
            DisplayModel.getInstance().isPreview = true;
            removeAllViews();
            // isPreview turns on preview highlighting in updateHighlight until layoutRows
            // publishes the new layout.
            pendingRefreshes = 3;

            try {
                selectedSentenceIndex = DisplayModel.getInstance().selectedIndex;
                this.removeAllViews();
                separators = new ArrayList<>();
                seekBars = new ArrayList<>();
                DisplayModel model = DisplayModel.getInstance();
                List<DisplaySentence> list = model.getSentences();
                int size = list.size();

                // With no sentences the whole duration becomes a single clickable gap;
                // model.duration is multiplied by 1000 for the gap duration, and nothing is built
                // in the background.
                if (size == 0) {
                    GapMarkerView gapView = new GapMarkerView(context);
                    long duration = (long) model.duration * 1000L;
                    gapView.setGapDuration(duration);
                    ViewGroup.LayoutParams mCursorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gapView.setLayoutParams(mCursorLayoutParams);
                    gapView.setOnClickListener(this);
                    gapView.activeIndex = 0;
                    this.addView(gapView);
                    loading.set(false);
                } else if (list.get(0).startTime > 0) {
                    GapMarkerView gapView = new GapMarkerView(context);
                    gapView.setGapDuration(list.get(0).startTime);
                    ViewGroup.LayoutParams mCursorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gapView.setLayoutParams(mCursorLayoutParams);
                    gapView.activeIndex = 0;


                    if (gapView.getGapDuration() > longGapThreshold) {
                        gapView.setOnClickListener(this);
                    }
                    this.addView(gapView);
                }


                if (size > 0) {
                    // loading stays set here; populateRows or the error path in buildRowData
                    // clears it on the UI thread.
                    buildRowsAsync(list, model);
                } else {
                    model.isPreview = false;
                    loading.set(false);

                }
            } catch (Exception e) {
                // Any failure while rebuilding is logged and loading is cleared so reload can run
                // again.
                AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
                loading.set(false);
            }

        }
    }

    /**
     * Resyncs the selected index from DisplayModel and empties the panel; seekBars, separators and
     * loading are left as they are.
     */
    public void resetSelection() {
        try {
            selectedSentenceIndex = DisplayModel.getInstance().selectedIndex;
            removeAllViews();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }
    }

    /**
     * Fixes left-to-right, vertical layout and computes gap heights in pixels from
     * density-independent units.
     */
    public void init() {
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        wrapParams = new FrameLayout.LayoutParams(-2, -2);
        fillParams = new FrameLayout.LayoutParams(-1, -1);
        setLayoutParams(new LayoutParams(-2, -2));
        setOrientation(LinearLayout.VERTICAL);
        rowInfos = new ArrayList();
        minGapHeight = (int) DensityUtil.dpToPx(40, context);
        maxGapHeight = (int) DensityUtil.dpToPx(80, context);
    }

    /**
     * Handles two kinds of click: gap markers start a new sentence inside the gap, and image
     * buttons inside a row toggle that sentence's selection.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof GapMarkerView) {
            int index = ((GapMarkerView) view).activeIndex;
            SelectionEvent sel = new SelectionEvent();
            // activeIndex 0 starts at time 0; otherwise the gap starts at the end of the previous
            // sentence and ends at the start of the next sentence or at the playable duration.
            sel.startTime = index > 0 ? DisplayModel.getInstance().getSentences().get(index - 1).endTime : 0;
            long e = index < DisplayModel.getInstance().getSentences().size() ? DisplayModel.getInstance().getSentences().get(index).startTime : VideoProjectManager.getInstance().getProject().getPlayableDuration();
            // Example: a gap from 10,000,000 to 11,000,000 cannot hold the default 2,500,000 span,
            // so the new sentence ends at 10,999,500.
            sel.endTime = (sel.startTime + 2500_000 < e) ? sel.startTime + 2500_000 : e - 500;
            sel.rangeEnd = e;
            sel.rangeStart = sel.startTime;
            // Builds an empty pending sentence in the default style pack over the chosen span and
            // marks where it will be inserted.
            DisplayModel.getInstance().pendingSentence = TextStyleFactory.createFromStylePack("", 100, 250, 500, 500, sel.startTime, sel.endTime, DisplayModel.getInstance().defaultStylePack);
            DisplayModel.getInstance().pendingSentence.newSentenceMode = true;
            DisplayModel.getInstance().newSentenceIndex = index;

            if (BasicTextLocationHelper.getInstance().customTextLocation != null) {
                DisplayModel.getInstance().pendingSentence.textLocationType = DisplaySentence.TextLocationType.CustomAll;
            }

            // Clears the sentence selection while passing the gap's span, then applies word timing
            // with no sentence.
            DisplayModel.getInstance().selectSentenceWithMode(-1, sel, null);
            DisplayModel.getInstance().applyWordTiming(null, -1, -1);
        } else if (view instanceof ImageButton) {
            // The button's parent must be a RelativeLayout whose second child is the
            // SentencePanelLayout that carries the sentence index.
            ViewGroup parent = (RelativeLayout) view.getParent();
            SentencePanelLayout panel = (SentencePanelLayout) parent.getChildAt(1);
            toggleSelection(panel.sentenceIndex, -1);
        }
    }

    /**
     * Called with the playback time; besides highlighting, it runs the pending layout passes once
     * loading is finished.
     */
    public void updateHighlight(long time) {
        if (pendingRefreshes > 0 && !loading.get()) {
            --pendingRefreshes;
            layoutRows();
        }

        try {
            // Time moving backwards resets the highlighted bar and restarts the scan from the
            // first sentence.
            if (lastPlayTime > time) {
                if (currentIndex < seekBars.size()) {
                    ((SenteceSeekBar) seekBars.get(currentIndex)).reset();
                }

                currentIndex = 0;
            }

            // Highlight tracking only happens in preview mode, between reload and the end of
            // layoutRows.
            if (DisplayModel.getInstance().isPreview) {
                for (int index = currentIndex; index < DisplayModel.getInstance().getSentences().size(); ++index) {
                    if (DisplayModel.getInstance().getSentences().get(index).startTime <= time && DisplayModel.getInstance().getSentences().get(index).endTime >= time) {
                        long startTime = DisplayModel.getInstance().getSentences().get(index).startTime;
                        long endTime = DisplayModel.getInstance().getSentences().get(index).endTime;
                        long startTimeAgain = DisplayModel.getInstance().getSentences().get(index).startTime;
                        SenteceSeekBar current = (SenteceSeekBar) seekBars.get(index);

                        // Sets the playing sentence's seek bar layout params to its row's full
                        // width and height.
                        int width = ((RelativeLayout) current.getParent()).getChildAt(1).getWidth();

                        int height = ((View) current.getParent()).getHeight();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) current.getLayoutParams();
                        lp.height = height;
                        lp.width = width;

                        if (currentIndex != index) {
                            ((SenteceSeekBar) seekBars.get(currentIndex)).reset();
                        }

                        currentIndex = index;
                        // Setting index past the end stops the scan at the first sentence that
                        // contains the time.
                        index = seekBars.size();
                    } else if (DisplayModel.getInstance().getSentences().get(index).endTime < time) {
                        if (currentIndex != index) {
                            ((SenteceSeekBar) seekBars.get(currentIndex)).reset();
                        }
                    }
                }
            }

            lastPlayTime = time;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }

    }

    /**
     * Looks up the row whose sentenceIndex equals sourceIndex; if none exists, nothing changes.
     * Otherwise drag listeners on every row are cleared, then set on the source row's split button
     * and on the nearest sentence rows above and below.
     */
    public void setDragTargets(final int sourceIndex, final int targetIndex) {
        boolean validSource = false;
        int viewIndex = 0;

        while(viewIndex < this.getChildCount() && !validSource) {
            View child = this.getChildAt(viewIndex);
            if (child instanceof SentenceRow && ((SentenceRow)child).sentenceIndex == sourceIndex) {
                validSource = true;
            } else {
                ++viewIndex;
            }
        }

        if (validSource) {
            for (int i = 0; i < this.getChildCount(); i++) {
                if (this.getChildAt(i) instanceof SentenceRow) {
                    this.getChildAt(i).setOnDragListener(null);
                }
            }
            SentenceRow sentenceRow = (SentenceRow)this.getChildAt(viewIndex);
            sentenceRow.splitButton.setVisibility(VISIBLE);
            EditSentencesPanelLayout.DragListener dl = new EditSentencesPanelLayout.DragListener();
            dl.sourceIndex = sourceIndex;
            dl.targetIndex = targetIndex;
            dl.insertBefore = true;
            // childIndex -1 marks the split-button target, which onDrag turns into a split.
            dl.childIndex = -1;
            sentenceRow.splitButton.setOnDragListener(dl);
            boolean found;
            // Nearest sentence row above the source row.
            if (viewIndex > 3) {
                // viewIndex > 3 excludes the first sentence row, which sits at child 1 or 2
                // depending on the leading gap.
                int upIndex = viewIndex - 1;
                found = false;

                while (upIndex > 0 && !found) {
                    if (this.getChildAt(upIndex) instanceof SentenceRow) {
                        View current = this.getChildAt(upIndex);
                        EditSentencesPanelLayout.DragListener dlUp = new EditSentencesPanelLayout.DragListener();
                        dlUp.sourceIndex = sourceIndex;
                        dlUp.targetIndex = targetIndex;
                        dlUp.insertBefore = true;
                        dlUp.childIndex = upIndex;
                        current.setOnDragListener(dlUp);
                        found = true;
                    } else {
                        --upIndex;
                    }
                }
            }

            // Nearest sentence row below the source row.
            if (viewIndex + 2 < this.getChildCount()) {
                // For the last row this search finds no SentenceRow, so no target is set below it.
                int downIndex = viewIndex + 1;
                found = false;

                while (downIndex < this.getChildCount() && !found) {
                    if (this.getChildAt(downIndex) instanceof SentenceRow) {
                        View current = this.getChildAt(downIndex);
                        EditSentencesPanelLayout.DragListener dlDown = new EditSentencesPanelLayout.DragListener();
                        dlDown.sourceIndex = sourceIndex;
                        dlDown.targetIndex = targetIndex;
                        dlDown.insertBefore = false;
                        dlDown.childIndex = downIndex;
                        current.setOnDragListener(dlDown);
                        found = true;
                    } else {
                        ++downIndex;
                    }
                }
            }

        }
    }


    /**
     * Holds the indexes for one drop target; a positive childIndex means a neighbouring row (words
     * move there), and -1 means the split button.
     */
    protected class DragListener implements View.OnDragListener {
        public int sourceIndex = -1;
        public boolean insertBefore = true;
        public int targetIndex = -1;
        public int childIndex;


        public DragListener() {
        }

        @Override
        public boolean onDrag(final View v, final DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only plain-text drags are accepted; returning true keeps this view receiving
                    // the rest of the drag events, and neighbouring rows are darkened as targets.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        if (this.childIndex > 0) {
                            v.setBackgroundColor(Color.DKGRAY);
                        }

                        v.invalidate();
                        return true;
                    }
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    v.invalidate();
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    v.invalidate();
                    return true;
                case DragEvent.ACTION_DROP:
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    String text = (String) item.getText();
                    // The source sentence becomes the model's selected index before the model
                    // moves words or splits at targetIndex.
                    DisplayModel.getInstance().selectedIndex = sourceIndex;

                    if (this.childIndex > 0) {
                        DisplayModel.getInstance().moveWordsToNeighbor(targetIndex, insertBefore);
                    } else {
                        DisplayModel.getInstance().splitSentence(targetIndex);
                    }

                    v.invalidate();
                    return true;



                // Restores neighbouring rows to a transparent background and hides the split
                // button once the drag ends.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (this.childIndex > 0) {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        v.setVisibility(INVISIBLE);
                    }

                    v.invalidate();
                    boolean result = event.getResult();
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    // Location updates are accepted so the drag continues; any unlisted action
                    // returns false.
                    return true;
            }
            return false;
        }
    }
}
