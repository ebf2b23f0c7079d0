/*
 * Hosts a timing panel that swaps between four child editors: a horizontal sentence time line, a
 * sentence style bar, a word-level time line and a style-range view. The constructor inflates the
 * layout and wires the children, so every other method depends on initViews having run. Selection
 * state is read from the shared DisplayModel singleton (selected sentence index, editor mode,
 * selected item), and a selection listener given to setListener is passed on to the three
 * time-line children. setSelectedSentence picks the sentence editor from the editor mode, the
 * toggle button swaps the word editor in and out, and setPlaybackPosition sends the playhead only
 * to editors that are visible.
 */
package com.calbetia.autocapCommon.visual.editorViews.timing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.style.ApplyStyleToRangeView;
import com.calbetia.autocapCommon.visual.timelines.HorizontalTimeLineView;
import com.calbetia.autocapCommon.visual.timelines.StyleSelectedSentenceBarView;
import com.calbetia.autocapCommon.visual.timelines.WordsTimeLine;

import ranges.TimeRange;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * combined view: time-line and timing panel
 */
public class TimingPanelView extends LinearLayout implements HorizontalTimeLineView.TimingListener{

    boolean active = false;

    StyleSelectedSentenceBarView sentenceBarView;
    HorizontalTimeLineView timeLineView;
    ApplyStyleToRangeView styleRangeView;

    WordsTimeLine wordsTimeLine;
    Context context;
    StyleSelectedSentenceBarView.SentenceStyleListener listener;

    Button toggleButton;
    ImageButton playButton;
    ImageButton textButton;

    /**
     * Called back by the horizontal time line, which registers this panel in initViews; a selected
     * index of -1 means no sentence is selected, so there is nothing for the text button to edit.
     */
    @Override
    public void onTimingChanged() {

        /* show text button only while a sentence is selected */
        if (DisplayModel.getInstance().selectedSentenceIndex == -1){
            textButton.setVisibility(View.GONE);
        }else{
            textButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is stored as well as forwarded; during construction the field is still null
     * when initViews runs, so in that path the children receive their listener only here.
     */
    public void setListener(StyleSelectedSentenceBarView.SentenceStyleListener listener) {
        this.listener = listener;

        if (sentenceBarView !=null) {
            sentenceBarView.setSelectionListener(listener);
        }

        if (timeLineView !=null){
            timeLineView.setSelectionListener(listener);
        }

        if (wordsTimeLine !=null){
            wordsTimeLine.setSelectionListener(listener);
        }
    }

    public  TimingPanelView(Context context, AttributeSet a){
        super(context, a);
        this.context = context;
        initViews();
    }


    /**
     * Only the child editors change here; the toggle and text buttons keep whatever visibility
     * they had.
     */
    public void showTimeLineOnly(){
        styleRangeView.setVisibility(View.GONE);
        timeLineView.setVisibility(View.VISIBLE);

        sentenceBarView.setVisibility(View.GONE);
        wordsTimeLine.setVisibility(View.GONE);
    }

    public void initViews(){
        // Inflating with this panel as the root attaches the layout's children to it, which lets
        // the findViewById calls below find them.
        View.inflate(context, LayoutIds.layout_timing_panel_view, this);

        sentenceBarView = (StyleSelectedSentenceBarView) findViewById(ViewIds.sentence_style_timeline_view);
        timeLineView = (HorizontalTimeLineView) findViewById(ViewIds.time_line_view);
        wordsTimeLine = (WordsTimeLine) findViewById(ViewIds.word_level_time_line_view);
        styleRangeView = (ApplyStyleToRangeView) findViewById(ViewIds.style_range_view);

        if (listener != null) {
            sentenceBarView.setSelectionListener(listener);
            timeLineView.setSelectionListener(listener);
            wordsTimeLine.setSelectionListener(listener);
        }

        // Registering here is what makes onTimingChanged run when the horizontal time line reports
        // a timing change.
        timeLineView.setTimingListner(this);

        playButton = (ImageButton) findViewById(ViewIds.play_pause_btn);
        // The play button is handed to DisplayModel; this class sets no click handler on it.
        DisplayModel.getInstance().setPlayButton(playButton);
        toggleButton = (Button) findViewById(ViewIds.toggle_word_sentence_timing_btn);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* toggle between sentence and word timing */
                if (wordsTimeLine.getVisibility() == GONE){
                    if (DisplayModel.getInstance().selectedSentenceIndex  == -1) {
                        return;
                    }
                    AppLogger.getInstance().logEvent("wordT");
                    wordsTimeLine.setVisibility(View.VISIBLE);
                    sentenceBarView.setVisibility(View.GONE);
                    // Passing null gives the word editor no limiting range, unlike
                    // setSelectedSentence, which passes one on.
                    wordsTimeLine.setEditTarget(DisplayModel.getInstance().selectedSentenceIndex, null);
                    timeLineView.setVisibility(View.GONE);
                    toggleButton.setText(StringIds.tri);
                }else{
                    toggleButton.setText(StringIds.words);
                    wordsTimeLine.setVisibility(View.GONE);

                    // On the way back the editor mode decides which sentence editor returns, the
                    // same choice that setSelectedSentence makes.
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                        timeLineView.setVisibility(View.VISIBLE);
                        sentenceBarView.setVisibility(View.GONE);
                        // In Sentences mode the visible range is reset to the whole project, from
                        // 0 to the project duration.
                        DisplayModel.getInstance().timeLineController.setVisibleRange(0L,VideoProjectManager.getInstance().getProject().getDuration(),true);
                    }else{
                        timeLineView.setVisibility(View.GONE);
                        sentenceBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        textButton = (ImageButton) findViewById(ViewIds.txt_btn);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-selecting the same index in Text mode and raising textEditRequested asks the
                // model to open text editing; with no selection the click does nothing.
                if (DisplayModel.getInstance().selectedSentenceIndex != -1){
                    DisplayModel.getInstance().selectSentence(DisplayModel.getInstance().selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Text );
                    DisplayModel.getInstance().textEditRequested = true;
                    AppLogger.getInstance().logEvent("txt tc s:" + DisplayModel.getInstance().selectedSentenceIndex );
                }
            }
        });
    }

    /**
     * The text button is hidden as well, and refresh runs after the view is shown so it reflects
     * the current state.
     */
    public void showStyleRangeOnly(){
        styleRangeView.setVisibility(View.VISIBLE);

        timeLineView.setVisibility(View.GONE);
        sentenceBarView.setVisibility(View.GONE);
        wordsTimeLine.setVisibility(View.GONE);
        textButton.setVisibility(View.GONE);
        styleRangeView.refresh();
    }

    int selectedIndex;
    /**
     * The word editor is always hidden, so a new selection always starts at sentence level. Any
     * exception is logged rather than thrown, so the visibility changes made before the failure
     * remain in place.
     */
    public void setSelectedSentence(int sentenceIndex, TimeRange limitToRange){
        try {

            selectedIndex = sentenceIndex;
            styleRangeView.setVisibility(View.GONE);
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                timeLineView.setVisibility(View.VISIBLE);
                sentenceBarView.setVisibility(View.GONE);
                timeLineView.setEditTarget(sentenceIndex, limitToRange);
                wordsTimeLine.setVisibility(View.GONE);

            } else {
                timeLineView.setVisibility(GONE);
                sentenceBarView.setVisibility(View.VISIBLE);
                sentenceBarView.setEditTarget(sentenceIndex, limitToRange);
                wordsTimeLine.setVisibility(GONE);
            }

            if (DisplayModel.getInstance().getSelectedItem() instanceof DisplaySentence) {
                DisplaySentence ds = (DisplaySentence) DisplayModel.getInstance().getSelectedItem();

                // This looks up the same button held in toggleButton; it is shown only for
                // animated sentences, and its label is reset to the word-mode caption.
                findViewById(ViewIds.toggle_word_sentence_timing_btn)
                        .setVisibility(ds.isAnimated ? View.VISIBLE : View.GONE);

                toggleButton.setText(StringIds.words);

                textButton.setVisibility(View.VISIBLE);
            } else {
                // A selected item that is not a DisplaySentence hides both buttons.
                toggleButton.setVisibility(View.GONE);
                textButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
            AppLogger.getInstance().logException("setSelectedSentece",e);
        }
    }

    /**
     * Hidden editors are skipped, so their playhead is not updated; for example, after
     * setSelectedSentence in Sentences mode only timeLineView is visible, so only it receives the
     * time.
     */
    public void setPlaybackPosition(long time){

        if (sentenceBarView.getVisibility() == View.VISIBLE){
            sentenceBarView.setPlaybackPosition(time);
        }

        if (timeLineView.getVisibility() == View.VISIBLE){
            timeLineView.setPlaybackPosition(time);
        }

        if (wordsTimeLine.getVisibility() == View.VISIBLE){
            wordsTimeLine.setPlaybackPosition(time);
        }
    }
}
