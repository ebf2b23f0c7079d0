/*
 * Builds a text size panel with a fixed-font switch, a fit-frame switch and a size slider, and
 * writes their changes into the shared DisplayModel. An edit reaches every All-mode sentence and
 * the default style pack when nothing is selected or the selected object is in All mode. In every
 * other case it reaches only the selected object. Slider moves fetch an action from UndoManager
 * and refresh the selection only when the drag ends, while each switch press builds, captures and
 * records its own action. updateForSelection fills the controls from the selected sentence's pack,
 * or from the default pack.
 */
package app.editor.style;

import app.editor.actions.SentenceStyleAction;
import app.editor.actions.UndoManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import resources.LayoutIds;
import resources.ViewIds;

import selection.SelectionEvent;

public class FontSizePanel extends LinearLayout implements Switch.OnCheckedChangeListener {
    Switch fitFrameSwitch, fixFontSwitch;
    SeekBar sizeSeekBar;
    Context context;

    /**
     * The context is stored first because initViews inflates the layout with this field.
     */
    public FontSizePanel(Context context) {
        super(context);
        this.context = context;
        initViews();
    }


    public void initViews() {
        inflate(context, LayoutIds.fontSizePanel, this);

        fixFontSwitch = (Switch) findViewById(ViewIds.fixFontSwitch);
        sizeSeekBar = (SeekBar) findViewById(ViewIds.sizeSeekBar);
        fitFrameSwitch = (Switch) findViewById(ViewIds.fitFrameSwitch);

        fixFontSwitch.setOnCheckedChangeListener(this);
        fitFrameSwitch.setOnCheckedChangeListener(this);

        // Slider progress is used directly as a text size, from 0 to 150, and the listener raises
        // any value below 5 to 5.
        sizeSeekBar.setMax(150);
        // SRC_ATOP tints both the track and the thumb white while keeping their shapes.
        sizeSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        sizeSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags are acted on. setProgress calls from updateForSelection or the
                // switch handlers arrive with the flag false and return here.
                if (!b) {
                    return;
                }
                if (progress < 5) {
                    progress = 5;
                }
                DisplayModel.getInstance().isLocked = false;
                SentenceStyleAction action = UndoManager.getInstance().sentenceAction("size", DisplayModel.getInstance().selectedIndex);

                // Nothing selected, or an All-mode selection, means the size goes to every
                // All-mode sentence.
                if (DisplayModel.getInstance().selectedIndex == -1 || (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.All)) {
                    for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                        if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                            DisplayModel.getInstance().getSentences().get(i).setFixedTextSize(progress);
                            DisplayModel.getInstance().getSentences().get(i).validate();
                        }
                    }
                    // The default pack stores the size as a fraction of the location helper's
                    // height. For example, progress 40 with a height of 800 gives 0.05.
                    DisplayModel.getInstance().defaultStylePack.fixTextSizeHeightRelation = ((float) progress) / BasicTextLocationHelper.getInstance().height;
                } else {
                    ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).setFixedTextSize(progress);
                    DisplayModel.getInstance().getSelectedObject().validate();
                }

                action.captureState();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The selection is refreshed once, when the drag ends, instead of on every
                // progress step.
                DisplayModel.getInstance().refreshSelection();
            }
        });
    }

    /**
     * Takes the pack from the default for -1, from the sentence list in Sentences mode, or from
     * the objects list otherwise.
     */
    public void updateForSelection(int selectedIndex, SelectionEvent eventType) {
        try {
            StylePack pack = null;
            if (selectedIndex == -1) {
                pack = DisplayModel.getInstance().defaultStylePack;

            } else {
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                    pack = DisplayModel.getInstance().getSentences().get(selectedIndex).getStylePack();
                } else {
                    pack = ((DisplaySentence) DisplayModel.getInstance().objects.get(selectedIndex)).getStylePack();
                }

            }
            fixFontSwitch.setChecked(pack.isFixFont);
            // Outside Sentences mode the fit-frame switch is made INVISIBLE rather than GONE, so
            // it still takes up its place in the layout.
            fitFrameSwitch.setVisibility(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? View.VISIBLE : View.INVISIBLE);
            fitFrameSwitch.setChecked(pack.fitFrmae);
            // Fixed font can always be toggled while fit-frame is off; while it is on, only if fixed font is set.
            fixFontSwitch.setEnabled(pack.fitFrmae ? pack.isFixFont : true);


            // The slider can be used only while fixed font is on, and it shows the pack's textSize
            // cut to an int. Setting it here does not touch the model, because the listener
            // ignores changes that do not come from the user.
            sizeSeekBar.setEnabled(pack.isFixFont);
            sizeSeekBar.setProgress((int) pack.textSize);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("fontSize select", e);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        // Unpressed changes come from setChecked during syncing and must not write to the model.
        if (!switchView.isPressed()) {
            return;
        }
        if (switchView == fixFontSwitch) {
            sizeSeekBar.setEnabled(isChecked);

            // The starting size comes from the selected object, or from the default pack when
            // nothing is selected. The slider moves to that size so it starts at the current value
            // once enabled.
            float textSize = (float) (DisplayModel.getInstance().getSelectedObject() != null ? ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).textSize : DisplayModel.getInstance().defaultStylePack.textSize);
            sizeSeekBar.setProgress((int) textSize);
            DisplayModel.getInstance().isLocked = false;
            SentenceStyleAction action = new SentenceStyleAction(DisplayModel.getInstance().selectedIndex, "fixsize");
            if (DisplayModel.getInstance().selectedIndex == -1 || (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.All)) {
                for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                    if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                        DisplayModel.getInstance().getSentences().get(i).fixFonts = isChecked;
                        // For each All-mode sentence, size and validate apply only when fixed font
                        // is turned on. Turning it off only clears fixFonts.
                        if (isChecked) {
                            DisplayModel.getInstance().getSentences().get(i).textSize = textSize;
                            DisplayModel.getInstance().getSentences().get(i).validate();
                        }
                    }
                }
                DisplayModel.getInstance().defaultStylePack.isFixFont = isChecked;
                // Stored as a ratio to the helper's height, using the same formula as the slider.
                DisplayModel.getInstance().defaultStylePack.fixTextSizeHeightRelation = textSize / BasicTextLocationHelper.getInstance().height;

            } else {
                ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).fixFonts = isChecked;

                DisplayModel.getInstance().getSelectedObject().validate();
            }
            action.captureState();
            UndoManager.getInstance().recordAction(action);
            DisplayModel.getInstance().refreshSelection();


        } else if (switchView == fitFrameSwitch) {
            // Follows the same rule as updateForSelection. With fit-frame on, fixed font stays
            // enabled only if it is already checked, and the slider is hidden until fit-frame is
            // turned off.
            fixFontSwitch.setEnabled(isChecked ? fixFontSwitch.isChecked() : true);
            sizeSeekBar.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
            // With no selected object, touchX is used as a sentence index, and a touchX of -1
            // falls back to the default pack's size.
            float textSize = (float) (DisplayModel.getInstance().getSelectedObject() != null ? ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).textSize : (DisplayModel.getInstance().touchX == -1 ? DisplayModel.getInstance().defaultStylePack.textSize : DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().touchX).textSize)
            );
            sizeSeekBar.setProgress((int) textSize);
            DisplayModel.getInstance().isLocked = false;
            SentenceStyleAction action = new SentenceStyleAction(DisplayModel.getInstance().selectedIndex, "fitframe");
            if (DisplayModel.getInstance().selectedIndex == -1 || (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.All)) {
                for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                    if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                        DisplayModel.getInstance().getSentences().get(i).fitFrame = isChecked;
                        // All-mode sentences get fitFrame and fixFonts as opposites, and each one
                        // takes the starting size.
                        DisplayModel.getInstance().getSentences().get(i).fixFonts = !isChecked;
                        DisplayModel.getInstance().getSentences().get(i).textSize = textSize;
                        DisplayModel.getInstance().getSentences().get(i).validate();

                    }
                }
                DisplayModel.getInstance().defaultStylePack.fitFrmae = isChecked;
                DisplayModel.getInstance().defaultStylePack.fixTextSizeHeightRelation = textSize / BasicTextLocationHelper.getInstance().height;

            } else {
                // A single object gets fixFonts only when fit-frame is turned off. Turning
                // fit-frame on leaves fixFonts unchanged.
                if (!isChecked) {
                    ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).fixFonts = true;
                }
                ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).fitFrame = isChecked;
                DisplayModel.getInstance().getSelectedObject().validate();

            }
            // When fit-frame is turned on for a selected object whose location the helper reports
            // as squished, the helper's custom location is set to its lower-middle location.
            if (isChecked && DisplayModel.getInstance().getSelectedObject() != null && BasicTextLocationHelper.getInstance().isSquished(BasicTextLocationHelper.getInstance().getLocation((DisplaySentence) DisplayModel.getInstance().getSelectedObject()))) {
                BasicTextLocationHelper.getInstance().setCustomTextLocation(BasicTextLocationHelper.getInstance().getLowerMiddleLoaction());
            }
            action.captureState();
            UndoManager.getInstance().recordAction(action);
            DisplayModel.getInstance().refreshSelection();

            // After the refresh, the model's callback is told to refresh the text.
            DisplayModel.getInstance().callback.onTextRefresh();


        }
    }

}
