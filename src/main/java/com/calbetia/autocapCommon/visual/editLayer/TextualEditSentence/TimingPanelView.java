/*
 * Hosts four interchangeable views (a sentence bar, a horizontal time line, a per-word time line
 * and an apply-style-to-range view) and normally shows one at a time. setSentence chooses the time
 * line in Sentences editor mode and the sentence bar in other modes. The toggle button swaps the
 * word time line in and out, and showApplyStyle switches to the range view. The three timing views
 * share one seek listener, and updatePlayhead forwards playback time only to whichever of them is
 * visible. As the time line's TimingListener, the panel hides the text-mode button while no
 * sentence is selected.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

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
import com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence.Style.ApplyStyleToRangeView;
import com.calbetia.autocapCommon.visual.sentenceBar.HorizontalTimeLineView;
import com.calbetia.autocapCommon.visual.sentenceBar.StyleSelectedSentenceBarView;
import com.calbetia.autocapCommon.visual.sentenceBar.WordsTimeLine;

import u9.SentenceTimeRange;

import z8.LayoutIds;
import z8.StringIds;
import z8.ViewIds;

public class TimingPanelView extends LinearLayout implements HorizontalTimeLineView.TimingListener {
    Context context;

    StyleSelectedSentenceBarView sentenceBar;
    HorizontalTimeLineView timeLine;
    WordsTimeLine wordsTimeLine;
    ApplyStyleToRangeView applyStyleView;
    StyleSelectedSentenceBarView.SentenceBarListener timingListener;
    Button toggleWordsButton;
    ImageButton displayButton;
    ImageButton textModeButton;
    boolean hasPendingChange = false;
    /**
     * Index last passed to setSentence.
     */
    int sentenceIndex;

    public TimingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    /**
     * Stores the listener and passes it to each timing view already found, so all three report
     * seeks to the same listener.
     */
    public void setTimingListener(StyleSelectedSentenceBarView.SentenceBarListener listener) {
        timingListener = listener;
        if (sentenceBar != null)
            sentenceBar.setSeekListener(listener);
        if (timeLine != null)
            timeLine.setSeekListener(listener);
        if (wordsTimeLine != null)
            wordsTimeLine.setSeekListener(listener);

    }

    /**
     * Shows only the horizontal time line and leaves the toggle button's label as it is.
     */
    public void showTimeLine() {
        applyStyleView.setVisibility(View.GONE);
        timeLine.setVisibility(View.VISIBLE);
        sentenceBar.setVisibility(View.GONE);
        wordsTimeLine.setVisibility(View.GONE);

    }

    public void setupViews() {
        inflate(context, LayoutIds.timing_panel, this);
        sentenceBar = findViewById(ViewIds.style_sentence_bar);
        timeLine = findViewById(ViewIds.horizontal_time_line);
        wordsTimeLine = findViewById(ViewIds.words_time_line);
        applyStyleView = findViewById(ViewIds.apply_style_to_range);
        // No listener is stored yet when this runs from the constructor, so the wiring normally
        // happens in setTimingListener.
        if (timingListener != null) {
            sentenceBar.setSeekListener(timingListener);
            timeLine.setSeekListener(timingListener);
            wordsTimeLine.setSeekListener(timingListener);

        }
        // Registers this panel for onSentenceChanged callbacks from the time line.
        timeLine.setTimingListner(this);

        displayButton = (ImageButton) findViewById(ViewIds.style_mode_button);
        DisplayModel.getInstance().registerStyleModeButton(displayButton);

        toggleWordsButton = (Button) findViewById(ViewIds.animated_words_button);
        toggleWordsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word time line's visibility is the toggle state, and the button label is
                // switched to match in each direction.
                if (wordsTimeLine.getVisibility() == View.GONE) {
                    // An index of -1 means no sentence is selected, so the toggle does nothing and
                    // the label stays unchanged.
                    if (DisplayModel.getInstance().selectedSentenceIndex == -1)
                        return;

                    AppLogger.getInstance().logEvent("wordT");
                    wordsTimeLine.setVisibility(View.VISIBLE);
                    sentenceBar.setVisibility(View.GONE);
                    wordsTimeLine.setSentence(DisplayModel.getInstance().selectedSentenceIndex, null);
                    timeLine.setVisibility(View.GONE);
                    toggleWordsButton.setText(StringIds.edit_return_to_sentence);
                } else {
                    toggleWordsButton.setText(StringIds.edit_animated_words);
                    wordsTimeLine.setVisibility(View.GONE);
                    // Returning shows the same view setSentence would choose for the current
                    // editor mode. In Sentences mode it also resets the time line's visible range
                    // to the whole project, from 0 to the project's duration.
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                        timeLine.setVisibility(View.VISIBLE);
                        sentenceBar.setVisibility(View.GONE);
                        DisplayModel.getInstance().timeLineController.setVisibleRange(0, VideoProjectManager.getInstance().getCurrentProject().getDuration(), true);
                    } else {
                        timeLine.setVisibility(View.GONE);
                        sentenceBar.setVisibility(View.VISIBLE);
                    }
                }

            }

        });
        textModeButton = (ImageButton) findViewById(ViewIds.text_mode_button);
        textModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while no sentence is selected. Otherwise it reselects the current
                // sentence in Text mode and raises DisplayModel's textEditRequested flag.
                if (DisplayModel.getInstance().selectedSentenceIndex != -1) {
                    DisplayModel.getInstance().selectSentence(DisplayModel.getInstance().selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Text);

                    DisplayModel.getInstance().textEditRequested = true;
                    AppLogger.getInstance().logEvent("txt tc s:" + DisplayModel.getInstance().selectedSentenceIndex);
                }
            }

        });

    }

    /**
     * Also hides the text-mode button. Within this class, only setSentence and onSentenceChanged
     * show it again. refresh runs after the range view becomes visible.
     */
    public void showApplyStyle() {

        applyStyleView.setVisibility(View.VISIBLE);
        timeLine.setVisibility(View.GONE);
        sentenceBar.setVisibility(View.GONE);
        wordsTimeLine.setVisibility(View.GONE);
        textModeButton.setVisibility(View.GONE);

        applyStyleView.refresh();


    }

    /**
     * Resets the panel to the normal timing view for the given sentence, using the time line in
     * Sentences mode and the sentence bar otherwise, with the apply-style and word views hidden.
     * Exceptions are logged, so a failure partway through leaves the visibility changes made up to
     * that point.
     */
    public void setSentence(int sentenceIndex, SentenceTimeRange currentRange) {

        try {
            this.sentenceIndex = sentenceIndex;
            applyStyleView.setVisibility(View.GONE);
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                timeLine.setVisibility(View.VISIBLE);
                sentenceBar.setVisibility(View.GONE);
                timeLine.setSelectedSentence(sentenceIndex, currentRange);
                wordsTimeLine.setVisibility(View.GONE);
            } else {
                timeLine.setVisibility(View.GONE);
                sentenceBar.setVisibility(View.VISIBLE);
                sentenceBar.setSentence(sentenceIndex, currentRange);
                wordsTimeLine.setVisibility(View.GONE);
            }

            // Only a DisplaySentence gets the word toggle, shown just when the sentence is
            // animated, and the text-mode button. Any other selected type loses both buttons.
            if (DisplayModel.getInstance().getSelectedSentence() instanceof DisplaySentence) {
                DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getSelectedSentence();
                findViewById(ViewIds.animated_words_button).setVisibility(sentence.isAnimated ? VISIBLE : GONE);
                toggleWordsButton.setText(StringIds.edit_animated_words);
                textModeButton.setVisibility(VISIBLE);
            } else {
                toggleWordsButton.setVisibility(GONE);
                textModeButton.setVisibility(GONE);

            }
        } catch (Exception e) {
            AppLogger.getInstance().logException("setSelectedSentece", e);
        }
    }

    @Override
    public void onSentenceChanged() {
        if (DisplayModel.getInstance().selectedSentenceIndex == -1) {
            textModeButton.setVisibility(GONE);
        } else {
            textModeButton.setVisibility(VISIBLE);
        }

    }

    /**
     * Checks each view's visibility so that only the view on screen is updated with the new time.
     */
    public void updatePlayhead(long currentTime) {
        if (sentenceBar.getVisibility() == View.VISIBLE) {
            sentenceBar.setPlayhead(currentTime);
        }
        if (timeLine.getVisibility() == View.VISIBLE) {
            timeLine.setCurrentTime(currentTime);
        }
        if (wordsTimeLine.getVisibility() == View.VISIBLE) {
            wordsTimeLine.setCurrentTime(currentTime);
        }
    }
}
