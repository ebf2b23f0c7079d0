/*
 * Drives the bottom timing panel of the caption editor: it inflates one layout and switches among
 * a word scroller, a per-word timeline, a sentence timeline, a style bar and a style-range view
 * according to a TimeMode and the DisplayModel editor mode. The child timelines report back
 * through the TimingListener callbacks, which toggle the merge, split, emphasis and edit buttons
 * to match the current word or sentence. Button handlers either change visibility here or call
 * into the DisplayModel singleton to merge, split, style or emphasise words. Word text edits are
 * rebuilt into a full sentence string and recorded in the UndoManager. The playhead time and zoom
 * level are kept in fields so that each mode switch can push them into whichever view has just
 * become visible.
 */
package com.calbetia.autocapCommon.visual.timelines;

import res.DrawableRes;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.style.ApplyStyleToRangeView;

import app.editor.actions.SentenceChangeAction;
import app.editor.actions.UndoManager;
import app.ui.DisplaySettingsListener;
import selection.SelectionEvent;

import java.util.List;

/**
 * Listens to its own sentence timeline, word scroller and all-words timeline, so every timing and
 * selection callback from those children arrives here.
 */
public class TimingPanelView extends LinearLayout implements SentenceTimeLineView.TimingListener {
    /**
     * Initial mode, applied by setTimeMode at the end of initViews.
     */
    public TimeMode timeMode = TimeMode.WORDSCROLLER;
    /**
     * In this class it is only ever set to true, by the time edit button.
     */
    public boolean forcedTimeEditing = false;
    public AllWordsTimeLine allWordsTimeLine;
    /**
     * Created in initViews and registered with the DisplayModel callback; the field keeps the
     * reference to that listener.
     */
    public DisplaySettingsListener timingListener;
    public LinearLayout timelineContainer;

    public FrameLayout editTextContainer;
    EditText wordEditText;
    InputMethodManager inputMethodManager;

    /**
     * Field initializers have already run when initViews is called here, so zoomLevel starts at 4
     * and is then replaced by the stored preference.
     */
    public TimingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Shows the apply-to-range view alone, hiding every timeline, the style bar and the edit
     * button, then refreshes its timeline for the current state.
     */
    public void showStyleRange() {
        styleRangeView.setVisibility(VISIBLE);
        sentenceTimeLine.setVisibility(View.GONE);
        styleBar.setVisibility(View.GONE);
        allWordsTimeLine.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        styleRangeView.refreshTimeline();
    }

    /**
     * Hides the timeline buttons while timing is in progress; onTimingChanged shows them again
     * when the word scroller is visible.
     */
    @Override
    public void onTimingStart() {
        timelineContainer.setVisibility(INVISIBLE);
    }

    @Override
    public void onTimingChanged(int sentenceIndex, int wordIndex) {
        if (wordsScroller.getVisibility() == View.VISIBLE) {
            DisplayModel.getInstance().callback.onSelectionChanged();
            timelineContainer.setVisibility(VISIBLE);
            mergePreviousButton.setVisibility(sentenceIndex == 0 ? View.GONE: View.VISIBLE);
            mergeNextButton.setVisibility(sentenceIndex == DisplayModel.getInstance().getSentences().size()-1 ? View.GONE: View.VISIBLE);
            splitButton.setVisibility(DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.size() == 1 ? View.GONE: View.VISIBLE);
            // The emphasis icon reads the scroller's own selection, not the callback arguments,
            // and falls back to the off icon when that selection is out of range.
            if(wordsScroller.selectedSentenceIndex >= 0 && wordsScroller.selectedSentenceIndex < DisplayModel.getInstance().getSentences().size()
                    && wordsScroller.selectedWordIndex >= 0
                    && wordsScroller.selectedWordIndex < DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems.size()) {
                emphasisButton.setImageDrawable(
                        context.getDrawable(
                                DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems.get(wordsScroller.selectedWordIndex).empazised ? DrawableRes.emphasisOn : DrawableRes.emphasisOff
                        )
                );
            } else {
                emphasisButton.setImageDrawable(context.getDrawable(DrawableRes.emphasisOff));
            }
        } else if(allWordsTimeLine.getVisibility() == View.VISIBLE) {
            editButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSelectionChanged() {
        if(DisplayModel.getInstance().selectedIndex == -1) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    public enum TimeMode {WORDSCROLLER, TIMEEDITING, OBJECT}

    /**
     * Closes the keyboard before hiding its container; the window token comes from the container,
     * so it must still be attached when this runs.
     */
    public void hideWordEditor() {
        inputMethodManager.hideSoftInputFromWindow(editTextContainer.getWindowToken(), 0);
        editTextContainer.setVisibility(GONE);
    }

    /**
     * Stores the mode and then sets every child's visibility for it. setCurrentTime runs last,
     * after the visibility changes, so the playhead reaches whichever views are now visible.
     */
    public void setTimeMode(TimeMode timeMode) {
        this.timeMode = timeMode;

        switch (timeMode) {
            case WORDSCROLLER: {
                timelineContainer.setVisibility(INVISIBLE);
                wordsScroller.setVisibility(VISIBLE);
                styleBar.setVisibility(GONE);
                allWordsTimeLine.setVisibility(GONE);
                wordTimeControls.setVisibility(GONE);
                objectButton.setVisibility(VISIBLE);
                sentenceTimeLine.setVisibility(GONE);
                editButton.setVisibility(GONE);
                break;
            }
            // Sentences editor mode shows the word timing controls; other modes show the style
            // bar. setZoom, which runs afterwards, then picks one of the two timelines from the
            // zoom level.
            case TIMEEDITING: {
                if(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                    allWordsTimeLine.setVisibility(VISIBLE);
                    wordTimeControls.setVisibility(VISIBLE);
                    styleBar.setVisibility(GONE);
                } else {
                    allWordsTimeLine.setVisibility(GONE);
                    wordTimeControls.setVisibility(GONE);
                    sentenceTimeLine.setVisibility(GONE);
                    styleBar.setVisibility(VISIBLE);
                }
                objectButton.setVisibility(INVISIBLE);
                wordsScroller.setVisibility(GONE);
                timelineContainer.setVisibility(GONE);
                // setCurrentTime, setZoom and the setCurrentTime after the switch run in this
                // order, so the timeline that setZoom turns on also gets the playhead.
                setCurrentTime(currentTime);
                setZoom(zoomLevel);
                break;
            }
            case OBJECT: {
                objectButton.setVisibility(INVISIBLE);
                wordsScroller.setVisibility(GONE);
                styleBar.setVisibility(VISIBLE);
                allWordsTimeLine.setVisibility(GONE);
                wordTimeControls.setVisibility(GONE);
                sentenceTimeLine.setVisibility(GONE);
                break;
            }

        }

        setCurrentTime(currentTime);
    }

    /**
     * Inverse of showStyleRange: it hides the range view and shows the sentence timeline only. The
     * edit button and the word scroller are left as they are.
     */
    public void showSentenceView() {

        styleRangeView.setVisibility(GONE);
        sentenceTimeLine.setVisibility(VISIBLE);
        styleBar.setVisibility(GONE);
        allWordsTimeLine.setVisibility(GONE);
    }

    /**
     * Inflates the layout into this view, finds every child and wires all listeners. Most steps
     * are inside one try block, so a failure is logged and the remaining steps in that block are
     * skipped.
     */
    public void initViews() {
        try {
            View.inflate(context, LayoutIds.timingPanel, this);
            // The stored zoom is used when present, otherwise 8. setZoom writes this key back on
            // every change.
            zoomLevel = DisplayModel.getInstance().getPreferences().getFloat("timingZoom", 8);

            styleBar = findViewById(ViewIds.styleBar);
            sentenceTimeLine = findViewById(ViewIds.sentenceTimeLine);
            allWordsTimeLine = findViewById(ViewIds.allWordsTimeLine);
            styleRangeView = findViewById(ViewIds.applyStyleToRange);
            wordsScroller = findViewById(ViewIds.wordsScroller);

            // During construction styleListener is still null, so this branch is for a later call
            // to initViews; setStyleListener covers the first wiring.
            if (styleListener != null) {
                styleBar.setListener(styleListener);
                sentenceTimeLine.setSelectionListener(styleListener);
                allWordsTimeLine.setStyleListener(styleListener);
            }
            sentenceTimeLine.setTimingListner(this);
            wordsScroller.setTimingListener(this);
            allWordsTimeLine.setTimingListner(this);

            syncButton = findViewById(ViewIds.syncButton);
            // The sync button is handed to the model, which uses it from outside this view.
            DisplayModel.getInstance().setButton(syncButton);

            timelineContainer = findViewById(ViewIds.timelineContainer);
            editWordButton = findViewById(ViewIds.editWordButton);
            timeEditButton = findViewById(ViewIds.timeEditButton);
            styleButton = findViewById(ViewIds.styleButton);
            mergePreviousButton = findViewById(ViewIds.mergePreviousButton);
            splitButton = findViewById(ViewIds.splitButton);
            mergeNextButton = findViewById(ViewIds.mergeNextButton);
            emphasisButton = findViewById(ViewIds.emphasisButton);
            objectButton = findViewById(ViewIds.objectButton);

            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            editTextContainer = findViewById(ViewIds.editTextContainer);
            wordEditText = findViewById(ViewIds.wordEditText);

            // Opens the inline word editor for the word selected in the scroller, and returns
            // early unless both sentence and word indices are inside the current sentence list.
            editWordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(wordsScroller.selectedSentenceIndex < 0 || wordsScroller.selectedSentenceIndex >= DisplayModel.getInstance().getSentences().size() ||
                            wordsScroller.selectedWordIndex < 0 || wordsScroller.selectedWordIndex >= DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems.size()) {
                        return;
                    }
                    try {
                        editTextContainer.setVisibility(View.VISIBLE);
                        wordEditText.setText(DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems.get(wordsScroller.selectedWordIndex).text);
                        wordEditText.setFocusable(true);
                        wordEditText.requestFocus();
                        // Forces the soft keyboard up and then asks it to show for the edit field,
                        // so typing can start right away.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                        inputMethodManager.showSoftInput(wordEditText, 1);
                        wordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                                // Enter on key-down, Done or Next commits the edit and closes the
                                // editor; Back closes it without committing. Returning true
                                // consumes every action, including ones that match neither case.
                                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                                    commitWordEdit();
                                    inputMethodManager.hideSoftInputFromWindow(editTextContainer.getWindowToken(), 0);
                                    editTextContainer.setVisibility(GONE);
                                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    editTextContainer.setVisibility(GONE);
                                }
                                return true;
                            }
                        });
                    }catch (Exception e){
                        AnalyticsModel.getInstance().logError("TimingPanelView", e);
                    }
                }
            });
            timeEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks time editing as explicitly requested before switching modes.
                    forcedTimeEditing = true;
                    setTimeMode(TimeMode.TIMEEDITING);
                }
            });
            styleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens style selection for the scroller's current sentence. The index is
                    // passed even when it is -1.
                    DisplayModel.getInstance().selectSentenceWithMode(wordsScroller.selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                }
            });
            mergePreviousButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsModel.getInstance().logMessage("edit_word_merge_previos_btn " +
                            "sentenceIndex " + wordsScroller.selectedSentenceIndex + " wordIndex " + wordsScroller.selectedWordIndex );
                    // Logging runs before this guard, so attempts with no selection are still
                    // logged. The model call receives only the word index, so selectedIndex is set
                    // to the scroller's sentence first.
                    if (wordsScroller.selectedWordIndex == -1 || wordsScroller.selectedSentenceIndex == -1) return;
                    DisplayModel.getInstance().selectedIndex = wordsScroller.selectedSentenceIndex;
                    DisplayModel.getInstance().moveWordsToNeighbor(wordsScroller.selectedWordIndex, true);
                }
            });
            splitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern as the merge buttons: nothing happens without a selection, and
                    // the sentence goes through selectedIndex before the split at the chosen word.
                    if (wordsScroller.selectedWordIndex == -1 || wordsScroller.selectedSentenceIndex == -1) return;
                    DisplayModel.getInstance().selectedIndex = wordsScroller.selectedSentenceIndex;
                    DisplayModel.getInstance().splitSentence(wordsScroller.selectedWordIndex);
                }
            });
            mergeNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsModel.getInstance().logMessage("edit_word_merge_next_btn " +
                            "sentenceIndex " + wordsScroller.selectedSentenceIndex + " wordIndex " + wordsScroller.selectedWordIndex );
                    if (wordsScroller.selectedWordIndex == -1 || wordsScroller.selectedSentenceIndex == -1) return;
                    DisplayModel.getInstance().selectedIndex = wordsScroller.selectedSentenceIndex;
                    DisplayModel.getInstance().moveWordsToNeighbor(wordsScroller.selectedWordIndex, false);
                }
            });
            // Toggles emphasis on the scroller's selected word, re-validates that sentence and
            // redraws the scroller. The icon is then set from the new flag, or to off when the
            // indices no longer match a word.
            emphasisButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(wordsScroller.selectedWordIndex == -1 || wordsScroller.selectedSentenceIndex == -1) {
                        return;
                    }
                    if(wordsScroller.selectedSentenceIndex < 0 || wordsScroller.selectedSentenceIndex >= DisplayModel.getInstance().getSentences().size()) {
                        emphasisButton.setImageDrawable(
                                context.getDrawable(DrawableRes.emphasisOff)
                        );
                        return;
                    }
                    List<WordItem> wList = DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems;
                    if(wordsScroller.selectedWordIndex >= 0 && wordsScroller.selectedWordIndex < wList.size()) {
                        DisplayModel.getInstance().selectedIndex = wordsScroller.selectedSentenceIndex;
                        wList.get(wordsScroller.selectedWordIndex).empazised = !wList.get(wordsScroller.selectedWordIndex).empazised;

                        DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).validate();

                        wordsScroller.invalidate();
                        emphasisButton.setImageDrawable(
                                context.getDrawable(
                                        wList.get(wordsScroller.selectedWordIndex).empazised ? DrawableRes.emphasisOn : DrawableRes.emphasisOff
                                )
                        );
                    } else {
                        emphasisButton.setImageDrawable(
                                context.getDrawable(DrawableRes.emphasisOff)
                        );
                    }
                }
            });

            // Each press halves the zoom and saves it while it is above 1; starting from 8 this
            // gives 4, 2 and then 1, where it stops.
            zoomOutButton = findViewById(ViewIds.zoomOutButton);
            zoomOutButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(zoomLevel > 1) {
                        // The compound assignment updates zoomLevel in place and passes the new
                        // value, so the field and the argument of setZoom are equal.
                        setZoom(zoomLevel/=2);
                    }
                }
            });
            // Each press doubles the zoom while it is below 16; from 8 one press reaches 16, and
            // no further presses are accepted.
            zoomInButton = findViewById(ViewIds.zoomInButton);
            zoomInButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(zoomLevel  < 16) {
                        setZoom(zoomLevel*=2);
                    }
                }
            });

            wordTimeControls = findViewById(ViewIds.wordTimeControls);
            wordTimeControls.setVisibility(GONE);

            // Only onToggle acts: when enabled in word scroller mode it hides the timeline
            // buttons. The timestamp and position callbacks are empty.
            timingListener = new DisplaySettingsListener() {
                @Override
                public void onToggle(boolean enabled) {
                    if(timeMode == TimeMode.WORDSCROLLER && enabled) {
                        timelineContainer.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onTimestamp(long timestamp) {}
                @Override
                public void onPosition(int pos, int duration) {}
            };

            DisplayModel.getInstance().callback.addLocationListener(timingListener);

            editButton = findViewById(ViewIds.editButton);
            // Applies the initial mode once every view reference is set, because setTimeMode and
            // setCurrentTime touch nearly all of them.
            setTimeMode(timeMode);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("TimingPanelView", e);
        }

        // The toggle and edit button wiring sits outside the try block, so an exception here is
        // not caught by the logging above.
        toggleButton = findViewById(ViewIds.toggleButton);
        // Cycles through three states: from no timeline shown to the word scroller; from the
        // scroller to the all-words timeline (only with a selected sentence); from the all-words
        // timeline back to the sentence timeline or the style bar, depending on editor mode.
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordsScroller.getVisibility() == GONE && allWordsTimeLine.getVisibility() == GONE) {
                    wordsScroller.setVisibility(VISIBLE);
                    styleBar.setVisibility(GONE);
                    allWordsTimeLine.setVisibility(GONE);
                    sentenceTimeLine.setVisibility(GONE);
                    timelineContainer.setVisibility(INVISIBLE);
                } else if (allWordsTimeLine.getVisibility() == GONE) {
                    // The all-words timeline needs a sentence to focus on, so with selectedIndex
                    // at -1 the press does nothing.
                    if(DisplayModel.getInstance().selectedIndex == -1) {
                        return;
                    }
                    AnalyticsModel.getInstance().logEventDeferred("wordT");
                    wordsScroller.setVisibility(GONE);
                    allWordsTimeLine.setVisibility(VISIBLE);
                    styleBar.setVisibility(GONE);
                    allWordsTimeLine.selectWord(DisplayModel.getInstance().selectedIndex, null);
                    sentenceTimeLine.setVisibility(GONE);
                    toggleButton.setText(StringIds.wordTimingLabel);
                } else {
                    toggleButton.setText(StringIds.sentenceTimingLabel);
                    allWordsTimeLine.setVisibility(GONE);
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                        sentenceTimeLine.setVisibility(VISIBLE);
                        styleBar.setVisibility(GONE);
                        // Back in sentence timing, the visible range is reset to the whole
                        // project, from 0 to its duration.
                        DisplayModel.getInstance().callback.updateRange(0, VideoProjectManager.getInstance().getProject().getDuration(), true);
                    }else {
                        sentenceTimeLine.setVisibility(GONE);
                        styleBar.setVisibility(VISIBLE);
                    }
                }
            }
        });

        // The action depends on which timeline is showing. The sentence timeline opens the
        // selected sentence in text mode and marks the selection cleared; the all-words timeline
        // opens the inline editor for its chosen word.
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sentenceTimeLine.getVisibility() == View.VISIBLE) {
                    if(DisplayModel.getInstance().selectedIndex == -1) {
                        return;
                    }
                    DisplayModel.getInstance().selectSentenceWithMode(DisplayModel.getInstance().selectedIndex, null, DisplayModel.SelectedSentnceMode.Text);
                    DisplayModel.getInstance().isSelectionCleared = true;
                    AnalyticsModel.getInstance().logEventDeferred("txt tc s:" + DisplayModel.getInstance().selectedIndex);
                } else if(allWordsTimeLine.getVisibility() == View.VISIBLE) {
                    // The word editor checks indices from the all-words timeline, not the
                    // scroller; both -1 and out-of-range indices end the handler early.
                    if(allWordsTimeLine.wordIndex == -1 || allWordsTimeLine.sentenceIndex == -1 ||
                            allWordsTimeLine.sentenceIndex < 0 || allWordsTimeLine.sentenceIndex >= DisplayModel.getInstance().getSentences().size() ||
                            allWordsTimeLine.wordIndex < 0 || allWordsTimeLine.wordIndex >= DisplayModel.getInstance().getSentences().get(allWordsTimeLine.sentenceIndex).wordItems.size()) {
                        return;
                    }
                    try {
                        editTextContainer.setVisibility(View.VISIBLE);
                        wordEditText.setText(DisplayModel.getInstance().getSentences().get(allWordsTimeLine.sentenceIndex).wordItems.get(allWordsTimeLine.wordIndex).text);
                        wordEditText.setFocusable(true);
                        wordEditText.requestFocus();
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                        inputMethodManager.showSoftInput(wordEditText, 1);
                        wordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                                // Same commit and cancel rules as the scroller editor.
                                // commitWordEdit picks the source by whichever view is visible.
                                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                                    commitWordEdit();
                                    inputMethodManager.hideSoftInputFromWindow(editTextContainer.getWindowToken(), 0);
                                    editTextContainer.setVisibility(GONE);
                                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    editTextContainer.setVisibility(GONE);
                                }
                                return true;
                            }
                        });
                    }catch (Exception e){
                        AnalyticsModel.getInstance().logError("TimingPanelView", e);
                    }
                }
            }
        });
    }

    StyleSelectedSentenceBarView.SelectionListener styleListener;
    StyleSelectedSentenceBarView styleBar;

    /**
     * Stores the listener for later initViews calls and forwards it now to each child that already
     * exists, so it works whether it is called before or after the views are found.
     */
    public void setStyleListener(StyleSelectedSentenceBarView.SelectionListener listener) {
        styleListener = listener;
        if (styleBar != null) styleBar.setListener(listener);
        if (sentenceTimeLine != null) sentenceTimeLine.setSelectionListener(listener);
        if (allWordsTimeLine != null) allWordsTimeLine.setStyleListener(listener);
    }

    SentenceTimeLineView sentenceTimeLine;
    ApplyStyleToRangeView styleRangeView;
    WordsScrollerView wordsScroller;


    /**
     * Set by setSelectedSentence; the button handlers use the scroller's own indices instead.
     */
    int selectedSentenceIndex;

    ImageButton splitButton;
    ImageButton mergeNextButton;
    ImageButton mergePreviousButton;
    ImageButton styleButton;
    ImageButton objectButton;
    ImageButton timeEditButton;
    Button toggleButton;

    ImageButton emphasisButton;
    ImageButton syncButton;
    ImageButton editWordButton;
    LinearLayout wordTimeControls;
    ImageButton editButton;

    /**
     * Applies a new sentence selection: the range view is hidden, and in Sentences mode the
     * current mode is re-applied. In any other editor mode the panel switches to OBJECT and the
     * style bar gets the sentence and event. Exceptions are logged instead of thrown.
     */
    public void setSelectedSentence(int index, SelectionEvent selectionEvent) {
        try {
            selectedSentenceIndex = index;
            styleRangeView.setVisibility(GONE);
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                setTimeMode(timeMode);
            } else {
                setTimeMode(TimeMode.OBJECT);
                styleBar.setSentence(index, selectionEvent);
            }
        }catch (Exception e){
            AnalyticsModel.getInstance().logError("setSelectedSentece", e);
        }
    }

    /**
     * Last playhead time given to setCurrentTime, replayed on mode and zoom changes.
     */
    long currentTime;
    Context context;

    /**
     * Only visible views get the new time, so a view shown later catches up only through the
     * stored currentTime passed on the next setCurrentTime call.
     */
    public void setCurrentTime(long time) {
        if (styleBar.getVisibility() == VISIBLE) {
            styleBar.setPlayhead(time);
        }
        if (sentenceTimeLine.getVisibility() == VISIBLE) {
            sentenceTimeLine.setCurrentTime(time);
        }
        if (allWordsTimeLine.getVisibility() == VISIBLE) {
            allWordsTimeLine.setPlayhead(time);
        }
        if (wordsScroller.getVisibility() == VISIBLE) {
            wordsScroller.setPlaybackTime(time);
        }

        currentTime = time;
    }

    boolean dirty = false;

    TextView zoomOutButton;
    TextView zoomInButton;

    /**
     * Default before initViews replaces it from preferences; the zoom buttons keep it between 1
     * and 16 from any stored value in that range.
     */
    float zoomLevel = 4;

    /**
     * Replaces one word by rebuilding the sentence text and calling updateText on it. Empty input
     * is ignored, and so is text equal to the stored word after trimming that word.
     */
    public void commitWordEdit() {

        String txt = wordEditText.getText().toString();
        if (!(txt.length() > 0)) return;

        List<WordItem> wList = null;

            // Picks the word from whichever editor is visible, the scroller first; if neither is
            // visible nothing changes.
            if (wordsScroller.getVisibility() == VISIBLE) {
                if(wordsScroller.selectedSentenceIndex >= 0 && wordsScroller.selectedSentenceIndex < DisplayModel.getInstance().getSentences().size()
                && wordsScroller.selectedWordIndex >= 0 && wordsScroller.selectedWordIndex < DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems.size()) {

                    // The edited sentence becomes the model selection so the undo action below
                    // records that sentence's index.
                    DisplayModel.getInstance().selectedIndex = wordsScroller.selectedSentenceIndex;
                } else {
                    return;
                }
                if (!txt.equals(DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems.get(wordsScroller.selectedWordIndex).text.trim())) {

                    wList = DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).wordItems;

                    // Rebuild the sentence text with the edited word in place
                    String fullTxt = "";
                    for (int i = 0; i < wList.size(); i++) {
                        if (i != wordsScroller.selectedWordIndex) {
                            fullTxt += (i == 0 ? "" : " ") + wList.get(i).text;
                        } else {
                            fullTxt += (i == 0 ? "" : " ") + txt;
                        }
                    }
                    // The action is built before updateText and its redo snapshot is taken after,
                    // so the recorded redo state includes the new sentence text.
                    SentenceChangeAction action = new SentenceChangeAction(DisplayModel.getInstance().selectedIndex, "wordEdit");

                    DisplayModel.getInstance().getSentences().get(wordsScroller.selectedSentenceIndex).updateText(fullTxt);
                    action.captureRedoSnapshot();
                    UndoManager.getInstance().recordAction(action);
                    wordsScroller.invalidate();
                }
            } else if(allWordsTimeLine.getVisibility() == VISIBLE) {

                // Same bounds check and selection update as the scroller branch, using the
                // all-words timeline's indices.
                if(allWordsTimeLine.sentenceIndex >= 0 && allWordsTimeLine.sentenceIndex < DisplayModel.getInstance().getSentences().size()
                        && allWordsTimeLine.wordIndex >= 0 && allWordsTimeLine.wordIndex < DisplayModel.getInstance().getSentences().get(allWordsTimeLine.sentenceIndex).wordItems.size()) {

                    DisplayModel.getInstance().selectedIndex = allWordsTimeLine.sentenceIndex;
                } else {
                    return;
                }
                if (!txt.equals(DisplayModel.getInstance().getSentences().get(allWordsTimeLine.sentenceIndex).wordItems.get(allWordsTimeLine.wordIndex).text.trim())) {

                    wList = DisplayModel.getInstance().getSentences().get(allWordsTimeLine.sentenceIndex).wordItems;

                    // Rebuilds the sentence the same way as the scroller branch, swapping in the
                    // typed text at the timeline's word index.
                    String fullTxt = "";
                    for (int i = 0; i < wList.size(); i++) {
                        if (i != allWordsTimeLine.wordIndex) {
                            fullTxt += (i == 0 ? "" : " ") + wList.get(i).text;
                        } else {
                            fullTxt += (i == 0 ? "" : " ") + txt;
                        }
                    }
                    // Same order as above: the action before updateText, the redo snapshot after
                    // it, then the redraw of the timeline.
                    SentenceChangeAction action = new SentenceChangeAction(DisplayModel.getInstance().selectedIndex, "wordEdit");

                    DisplayModel.getInstance().getSentences().get(allWordsTimeLine.sentenceIndex).updateText(fullTxt);
                    action.captureRedoSnapshot();
                    UndoManager.getInstance().recordAction(action);
                    allWordsTimeLine.invalidate();
                }
            }
    }

    /**
     * Saves the level at once with commit, then, only in time editing mode, chooses the timeline:
     * 7 or below shows the per-word timeline and above 7 the sentence timeline, so 4 gives words
     * and 8 gives sentences.
     */
    public void setZoom(float level) {

        SharedPreferences.Editor editor = DisplayModel.getInstance().getPreferences().edit();
        editor.putFloat("timingZoom", level);
        editor.commit();

        // Outside time editing the level is saved but no timeline is shown or resized.
        if (timeMode != TimeMode.TIMEEDITING) return;
        // Low zoom levels use the per-word timeline, higher ones the sentence timeline
        if (zoomLevel <= 7) {

            // The edit button is hidden only when the timeline is newly revealed, since no word in
            // it has been picked yet.
            if (allWordsTimeLine.getVisibility() == GONE) {
                editButton.setVisibility(GONE);
            }
            allWordsTimeLine.setVisibility(VISIBLE);
            sentenceTimeLine.setVisibility(GONE);
            // The playhead is pushed after the visibility change so the newly shown timeline gets
            // it, then the zoom level is applied.
            setCurrentTime(currentTime);
            allWordsTimeLine.setZoom(level);
        } else {
            // Same reset of the edit button when switching into the sentence timeline.
            if (sentenceTimeLine.getVisibility() == GONE) {
                editButton.setVisibility(GONE);
            }
            sentenceTimeLine.setVisibility(VISIBLE);
            allWordsTimeLine.setVisibility(GONE);
            setCurrentTime(currentTime);
            // For the sentence timeline the level is passed as its visible duration setting.
            sentenceTimeLine.setVisibleDuration(level);
        }
    }
}
