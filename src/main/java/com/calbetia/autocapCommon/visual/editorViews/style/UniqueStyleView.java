/*
 * Shows, and lets the user change, whether the sentence at the current position keeps its own
 * style (Uniq) or follows the shared default (All); the switch is checked for shared. As a
 * location listener, onPosition stores the range and acts only in the Style UX mode. It then syncs
 * the switch and reset button, applies the matching style pack through the model's callback and
 * sets DisplayModel.selectedIndex. A user toggle changes the selected sentence's mode and records
 * a SentenceStyleAction with UndoManager. It then resets the model's view and selects the sentence
 * again in Style mode.
 */
package com.calbetia.autocapCommon.visual.editorViews.style;

import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.editor.actions.SentenceStyleAction;
import app.editor.actions.UndoManager;
import app.ui.DisplaySettingsListener;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class UniqueStyleView extends LinearLayout implements View.OnClickListener, DisplaySettingsListener {
    Switch uniqueSwitch;
    Button resetButton;
    Context context;
    int rangeStart;

    /**
     * Mode seen by the previous onPosition call. It starts null, so the first call always applies
     * a pack.
     */
    DisplaySentence.StyleMode lastMode;

    int rangeEnd;

    public UniqueStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();


    }

    @Override
    public void onPosition(int rangestart, int rangeEnd) {
        this.rangeStart = rangestart;
        this.rangeEnd = rangeEnd;
        // A range start of -1 means no sentence is at the position, and it is treated as the
        // shared mode.
        DisplaySentence.StyleMode currentMode = rangestart == -1 ? DisplaySentence.StyleMode.All : DisplayModel.getInstance().getSentences().get(rangestart).styleMode;
        if (DisplayModel.getInstance().callback.getUXmode() == EditVideoActivity.UXmode.Style) {


            if (rangestart == -1) {
                uniqueSwitch.setChecked(true);
                resetButton.setEnabled(false);
            } else {
                // Checked means not unique: a Uniq sentence leaves the switch off and enables
                // reset, and an All sentence does the opposite.
                uniqueSwitch.setChecked(DisplayModel.getInstance().getSentences().get(rangestart).styleMode != DisplaySentence.StyleMode.Uniq);

                resetButton.setEnabled(DisplayModel.getInstance().getSentences().get(rangestart).styleMode == DisplaySentence.StyleMode.Uniq);
            }
            // Two positions in a row with shared style skip reapplying the pack and clear the
            // selection. Any other case applies the sentence's pack, or the default pack when the
            // start is -1, and selects rangeStart.
            if (currentMode == DisplaySentence.StyleMode.All && lastMode == DisplaySentence.StyleMode.All) {
                lastMode = currentMode;
                DisplayModel.getInstance().selectedIndex = -1;
            } else {
                StylePack stylePack = rangeStart == -1 ? DisplayModel.getInstance().defaultStylePack : DisplayModel.getInstance().getSentences().get(rangeStart).getStylePack();
                DisplayModel.getInstance().callback.applyStylePack(stylePack);
                lastMode = currentMode;
                DisplayModel.getInstance().selectedIndex = rangeStart;
            }

            if (rangeStart != -1) {
                if (rangeStart > DisplayModel.getInstance().selectedIndex + 1 || rangeStart < DisplayModel.getInstance().selectedIndex - 1)
                    DisplayModel.getInstance().selectedIndex = -1;
            }
        }
    }


    /**
     * Timestamp events are ignored; only position events matter here.
     */
    @Override
    public void onTimestamp(long t) {
    }

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The setChecked calls in onPosition also fire this listener, and isPressed keeps
            // those programmatic changes from editing sentences.
            if (buttonView.isPressed()) {
                DisplayModel.getInstance().callback.onSelectionCleared();
                // without a range start, the selection is kept only if it equals the range end
                DisplayModel.getInstance().selectedIndex = DisplayModel.getInstance().selectedIndex == DisplayModel.getInstance().selectedIndex && rangeStart != -1 ? rangeStart : (DisplayModel.getInstance().selectedIndex == rangeEnd ? rangeEnd : -1);
                if (DisplayModel.getInstance().selectedIndex != -1 && buttonView == uniqueSwitch) {
                    // Built before the mode changes, so that it holds the prior state for undo.
                    SentenceStyleAction action = new SentenceStyleAction(DisplayModel.getInstance().selectedIndex, "unique");


                    try {

                        // Turning the switch on resets the sentence to shared mode with the
                        // default pack and validates it. Turning it off only marks it Uniq and
                        // keeps its current pack.
                        if (uniqueSwitch.isChecked()) {
                            DisplayModel.getInstance().getSelectedSentence().setStlMode(DisplaySentence.StyleMode.All);

                            DisplayModel.getInstance().getSelectedSentence().setStylePack(DisplayModel.getInstance().defaultStylePack);
                            DisplayModel.getInstance().getSelectedSentence().validate();
                            resetButton.setEnabled(false);
                        } else {
                            DisplayModel.getInstance().getSelectedSentence().setStlMode(DisplaySentence.StyleMode.Uniq);
                            resetButton.setEnabled(true);
                        }
                        // The action's constructor above took the prior state for undo; this
                        // takes the changed state for redo.
                        action.captureState();
                        UndoManager.getInstance().recordAction(action);
                        // The view is reset first, then the same index is selected again in Style
                        // mode so that the editor shows the new styling.
                        DisplayModel.getInstance().resetView();
                        DisplayModel.getInstance().selectSentenceWithMode(DisplayModel.getInstance().getSelectedIndex(), null, DisplayModel.SelectedSentnceMode.Style);
                    } catch (Exception e) {
                        // Failures are logged with the editor mode and selected index rather than
                        // passed up to the switch.
                        AnalyticsModel.getInstance().logError(DisplayModel.getInstance().editorMode + " " + DisplayModel.getInstance().selectedIndex, e);
                    }


                }

            }
        }
    };

    public void initViews() {
        // A LinearLayout skips its own drawing by default; this turns drawing back on.
        this.setWillNotDraw(false);
        inflate(context, LayoutIds.view_unique_style, this);

        uniqueSwitch = findViewById(ViewIds.switch_unique);
        resetButton = findViewById(ViewIds.btn_reset_style);

        uniqueSwitch.setOnCheckedChangeListener(checkedListener);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            // The reset button does not change any sentence itself; it only calls
            // selectStyleTiming on the model.
            DisplayModel.getInstance().selectStyleTiming();
            }
        });

        // Registering in initViews means onPosition can arrive as soon as the view is built.
        DisplayModel.getInstance().callback.addLocationListener(this);


    }

    /**
     * Required by View.OnClickListener; clicks are handled by the listeners set in initViews.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Required by DisplaySettingsListener; toggle events are ignored.
     */
    @Override
    public void onToggle(boolean hasContent) {

    }


}
