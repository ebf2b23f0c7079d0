/*
 * Builds a styling panel of switches, an alignment button, an edit button and a three-column grid
 * of font buttons, and turns input on them into style edits on the shared DisplayModel singleton.
 * Most handlers follow the same pattern. When the edit reaches the shared style, it goes to every
 * sentence whose style mode is All and is also written into the default style pack. Otherwise it
 * goes only to the selected object. Font and alignment edits fetch an action from UndoManager
 * before changing anything and call captureState afterwards. updateForSelection works in the other
 * direction: it reads the selection's style and sets the switch states and the alignment icon to
 * match.
 */
package app.editor.style;

import app.editor.actions.SentenceStyleAction;
import app.editor.actions.UndoManager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import app.data.AssetLoader;

import resources.DrawableRes;
import resources.LayoutIds;
import resources.ViewIds;

import selection.SelectionEvent;

public class FontEditPanel extends LinearLayout implements
        Switch.OnCheckedChangeListener, View.OnClickListener {
    /**
     * uniqueSwitch moves the selected sentence between Uniq and All style modes, and the other
     * three switches turn shadow, background and border on or off. All four report to
     * onCheckedChanged.
     */
    Switch uniqueSwitch, shadowSwitch, backgroundSwitch, borderSwitch;
    ImageButton alignmentButton;
    FrameLayout fontStrip;
    Context context;
    Button editButton;
    /**
     * Holds the font button clicked last, so it can be unmarked before the next clicked button is
     * marked as selected.
     */
    Button selectedFontButton;


    /**
     * The context field is stored before initViews runs because initViews and addFontButtons use
     * that field, not the parameter, to inflate the layout and to build the rows and buttons.
     */
    public FontEditPanel(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Makes one grid cell for a style pack. Zero width with weight 1 lets the three buttons in a
     * row share its width equally, and the height is 130 pixels. The label is the pack name drawn
     * in the pack's own typeface, and the tag holds the font name, which onFontButtonClicked reads
     * back to decide which font to apply.
     */
    private Button createFontButton(Context context, StylePack pack) {

        Button button = new Button(context);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, 130, 1.0f);
        params.setMargins(5, 5, 5, 5);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(params);
        button.setTag(pack.fontName);
        button.setText(pack.packName);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);

        button.setGravity(Gravity.CENTER);
        // Uniform auto-sizing together with a single line shrinks long pack names to fit the
        // button rather than wrapping them.
        button.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        button.setLines(1);
        button.setBackground(ContextCompat.getDrawable(context, DrawableRes.fontButtonBackground));
        // If the typeface cannot be loaded, the stack trace is printed and the button keeps its
        // default typeface, so one failing font does not stop the rest of the grid from being
        // built.
        try {
            button.setTypeface(AssetLoader.getInstance().getTypeface(pack.fontName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        button.setOnClickListener((v) -> {
            onFontButtonClicked(v);
        });

        return button;
    }

    /**
     * Fills the table with one button per font pack, three to a row, in list order. Each row is
     * added to the table before its buttons are created.
     */
    private void addFontButtons(TableLayout parent) {
        int itemsPerLine = 3;
        int fontsPerPage = StylePack.getFontPckList().size();
        // Rounds up so that a partial last row still gets its own row. With 7 packs, ceil(7 / 3.0)
        // gives 3 rows holding indexes 0–2, 3–5 and 6.
        int numberOfLines = (int) Math.ceil(((double) fontsPerPage) / itemsPerLine);

        for (int line = 0; line < numberOfLines; line++) {
            TableRow lineLayout = new TableRow(context);
            parent.addView(lineLayout);


            for (int item = 0; item < itemsPerLine; item++) {

                int idx = line * itemsPerLine + item;
                // Skips the empty cells of the last row. In the 7-pack case, idx 7 and 8 fail this
                // check, so the third row holds a single button.
                if (idx < StylePack.getFontPckList().size()) {
                    String key = StylePack.getFontPckList().get(idx).fontName;
                    Button button;


                    button = createFontButton(context, StylePack.getFontPckList().get(idx));
                    lineLayout.addView(button);


                }
            }
        }

    }

    /**
     * Applies the clicked button's font. The earlier button is unmarked first. In Sentences mode,
     * with no selection or with a selected sentence in All mode, every All-mode sentence gets the
     * new typeface and is validated, and the default pack's font name is set. Otherwise only the
     * selected object gets the font.
     */
    private void onFontButtonClicked(View view) {
        if (selectedFontButton != null) {
            selectedFontButton.setSelected(false);
        }

        String newFont = (String) view.getTag();
        // Logs the chosen font name before any change is made.
        AnalyticsModel.getInstance().logMessage("f: " + newFont);

        try {
            // The action is obtained before any sentence changes, and captureState runs only after
            // all the edits are done.
            SentenceStyleAction action = UndoManager.getInstance().sentenceAction("font", DisplayModel.getInstance().selectedIndex);
            // Because || short-circuits, selectedIndex is tested first, so getSelectedSentence is
            // asked for its style mode only when something is selected.
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && (DisplayModel.getInstance().selectedIndex == -1 ||
                    DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All)) {
                for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {

                    if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                        DisplayModel.getInstance().getSentences().get(i).setFont(AssetLoader.getInstance().getTypeface(newFont), newFont);
                        DisplayModel.getInstance().getSentences().get(i).validate();
                    }
                }
                DisplayModel.getInstance().defaultStylePack.fontName = newFont;

            } else {
                ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).setFont(AssetLoader.getInstance().getTypeface(newFont), newFont);
            }


            action.captureState();
            // Refreshes the selection once the model already holds the new font and the action has
            // captured it.
            DisplayModel.getInstance().refreshSelection();

            // The new button is marked only if everything above succeeded. On an exception it is
            // logged under "font clicked", no button is marked, and the earlier one stays
            // unmarked.
            selectedFontButton = (Button) view;
            selectedFontButton.setSelected(true);


        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("font clicked", e);
        }
    }

    /**
     * Inflates the panel layout into this view, then finds and wires its controls. The four
     * switches share onCheckedChanged, the alignment button goes to onClick, and the edit button
     * asks the model to select style timing. The font grid is added last, into the inflated table.
     */
    public void initViews() {
        // LinearLayout skips its own drawing by default, and this call turns that drawing back on.
        this.setWillNotDraw(false);

        inflate(context, LayoutIds.fontEditPanel, this);

        uniqueSwitch = ((Switch) findViewById(ViewIds.uniqueSwitch));
        shadowSwitch = ((Switch) findViewById(ViewIds.shadowSwitch));
        shadowSwitch.setOnCheckedChangeListener(this);
        backgroundSwitch = ((Switch) findViewById(ViewIds.backgroundSwitch));
        backgroundSwitch.setOnCheckedChangeListener(this);
        uniqueSwitch.setOnCheckedChangeListener(this);
        borderSwitch = ((Switch) findViewById(ViewIds.borderSwitch));
        borderSwitch.setOnCheckedChangeListener(this);

        alignmentButton = findViewById(ViewIds.alignmentButton);
        // onClick tests whether a tag starts with "font" before it checks for the alignment
        // button. This tag must not match that prefix, or the click would be taken as a font-strip
        // click.
        alignmentButton.setTag("alignment");
        alignmentButton.setOnClickListener(this);


        editButton = findViewById(ViewIds.editButton);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayModel.getInstance().selectStyleTiming();
            }
        });
        addFontButtons(findViewById(ViewIds.fontTable));


    }


    /**
     * Brings the controls in line with a selection index. For -1, only the alignment icon is set,
     * from the default pack, and the switches keep whatever state they last had. Otherwise the
     * sentence comes from the sentence list in Sentences mode, or from the model's objects list in
     * other modes.
     */
    public void updateForSelection(int selectedIndex, SelectionEvent eventType) {
        try {
            if (selectedIndex == -1) {
                setAlignmentBtnImage(DisplayModel.getInstance().defaultStylePack.splitLineType);

                return;
            }

            DisplaySentence sentence;

            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                sentence = DisplayModel.getInstance().getSentences().get(selectedIndex);
            } else {
                sentence = (DisplaySentence) DisplayModel.getInstance().objects.get(selectedIndex);
            }


            setAlignmentBtnImage(sentence.splitLineType);


            StylePack pack = sentence.getStylePack();
            // A switch is on when its feature is present in the pack. Shadow is on when
            // shadow_distance is above 0. Background and border are on when their color strings
            // are neither null nor empty, which is exactly what the switch handlers write.
            shadowSwitch.setChecked(pack.shadow_distance > 0);
            backgroundSwitch.setChecked(pack.backgroundColor != null && !pack.backgroundColor.isEmpty());
            borderSwitch.setChecked(pack.borderColor != null && !pack.borderColor.isEmpty());

            // The switch and the edit button's enabled state both follow Uniq mode, which keeps
            // them the same as what the unique-switch handler sets.
            uniqueSwitch.setChecked(sentence.styleMode == DisplaySentence.StyleMode.Uniq);
            editButton.setEnabled(sentence.styleMode == DisplaySentence.StyleMode.Uniq);
            if (DisplayModel.getInstance().editorMode != DisplayModel.EditorMode.Sentences) {
                // The edit button is hidden outside Sentences mode and shown again inside it.
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A bad index or a failed cast is logged here instead of thrown, and any controls set
            // before the failure keep their new state.
            AnalyticsModel.getInstance().logError("fontedit select", e);
        }
    }


    /**
     * Acts only on switches the user actually pressed. The setChecked calls in updateForSelection
     * also fire this listener, but isPressed is false during those calls, so syncing the panel
     * does not rewrite the model.
     */
    @Override
    public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        if (switchView.isPressed()) {
            if (switchView == uniqueSwitch) {
                // This action is built directly, and after captureState it is recorded with
                // UndoManager.
                SentenceStyleAction action = new SentenceStyleAction(DisplayModel.getInstance().selectedIndex, "unique");
                try {

                    // Reads the switch's new state, which matches isChecked here.
                    if (uniqueSwitch.isChecked()) {
                        DisplayModel.getInstance().getSelectedSentence().setStlMode(DisplaySentence.StyleMode.Uniq);
                        editButton.setEnabled(true);
                    } else {
                        // Turning unique off returns the sentence to All mode and gives it the
                        // default style pack, so it picks up the shared style again. validate then
                        // runs on the new pack.
                        DisplayModel.getInstance().getSelectedSentence().setStlMode(DisplaySentence.StyleMode.All);
                        DisplayModel.getInstance().getSelectedSentence().setStylePack(DisplayModel.getInstance().defaultStylePack);
                        DisplayModel.getInstance().getSelectedSentence().validate();
                        editButton.setEnabled(false);
                    }

                    action.captureState();
                    UndoManager.getInstance().recordAction(action);
                    // After the edit, the view is reset and the same index is selected again in
                    // Style mode.
                    DisplayModel.getInstance().resetView();
                    DisplayModel.getInstance().selectSentenceWithMode(DisplayModel.getInstance().getSelectedIndex(), null, DisplayModel.SelectedSentnceMode.Style);


                } catch (Exception e) {
                    // The error message is the editor mode and the selected index.
                    AnalyticsModel.getInstance().logError(DisplayModel.getInstance().editorMode + " " + DisplayModel.getInstance().selectedIndex, e);
                }

            } else if (switchView == shadowSwitch) {

                // Only the shadow fields of this new pack are set, and copyShadowFrom carries them
                // into each target pack. When on, distance is 1 and both radii are 0.05. When off,
                // all three are 0, which updateForSelection reads as off.
                StylePack newStyle = new StylePack();
                if (isChecked) {

                    newStyle.shadowColor = "#000000";
                    newStyle.shadowRadX = 0.05f;
                    newStyle.shadowRadY = 0.05f;
                    newStyle.shadow_distance = 1;
                } else {
                    newStyle.shadowColor = "#000000";
                    newStyle.shadowRadX = 0;
                    newStyle.shadowRadY = 0;
                    newStyle.shadow_distance = 0;
                }


                // Same scope rule as the font click: in Sentences mode, with no selection or an
                // All-mode selection, every All-mode sentence is changed.
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && (DisplayModel.getInstance().selectedIndex == -1 ||
                        DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All)) {

                    for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {

                        if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                            // Each sentence's pack is changed in place and then set back on the
                            // sentence before validate runs.
                            StylePack stylePack = DisplayModel.getInstance().getSentences().get(i).getStylePack();
                            stylePack.copyShadowFrom(newStyle);
                            DisplayModel.getInstance().getSentences().get(i).setStylePack(stylePack);
                            DisplayModel.getInstance().getSentences().get(i).validate();
                        }
                    }

                    // The default pack takes the four shadow fields one at a time, so none of its
                    // other fields change.
                    DisplayModel.getInstance().defaultStylePack.shadowColor = newStyle.shadowColor;
                    DisplayModel.getInstance().defaultStylePack.shadowRadX = newStyle.shadowRadX;
                    DisplayModel.getInstance().defaultStylePack.shadowRadY = newStyle.shadowRadY;
                    DisplayModel.getInstance().defaultStylePack.shadow_distance = newStyle.shadow_distance;

                } else {

                    // Outside that scope, only the selected object's pack changes, and the default
                    // pack keeps its shadow.
                    StylePack stylePack = ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).getStylePack();
                    stylePack.copyShadowFrom(newStyle);
                    ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).setStylePack(stylePack);
                    DisplayModel.getInstance().getSelectedObject().validate();

                }

            } else if (switchView == backgroundSwitch) {
                StylePack newStyle = new StylePack();
                // Starts from the selected object's colors, so copyColorFrom only changes the
                // background. With no selection, the default pack's colors are used instead.
                newStyle.copyColorFrom(DisplayModel.getInstance().selectedIndex == -1 ? DisplayModel.getInstance().defaultStylePack : ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).getStylePack());

                if (isChecked) {

                    // Checked stores black as the background color. Unchecked stores an empty
                    // string, which updateForSelection reads as no background.
                    newStyle.backgroundColor = "#000000";

                } else {
                    newStyle.backgroundColor = "";

                }

                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && (DisplayModel.getInstance().selectedIndex == -1 ||
                        DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All)) {
                    for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                        if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                            StylePack stylePack = DisplayModel.getInstance().getSentences().get(i).getStylePack();
                            stylePack.copyColorFrom(newStyle);
                            DisplayModel.getInstance().getSentences().get(i).setStylePack(stylePack);
                            DisplayModel.getInstance().getSentences().get(i).validate();
                        }
                    }
                    // Only the background color is written into the default pack.
                    DisplayModel.getInstance().defaultStylePack.backgroundColor = newStyle.backgroundColor;

                } else {

                    // Only the selected object is changed, using the colors that were seeded from
                    // its own pack.
                    StylePack stylePack = ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).getStylePack();
                    stylePack.copyColorFrom(newStyle);
                    ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).setStylePack(stylePack);
                    DisplayModel.getInstance().getSelectedObject().validate();
                }

            } else if (switchView == borderSwitch) {
                StylePack newStyle = new StylePack();
                // Seeded the same way as the background case, so after copyColorFrom only the
                // border fields differ from the current colors.
                newStyle.copyColorFrom(DisplayModel.getInstance().selectedIndex == -1 ? DisplayModel.getInstance().defaultStylePack : ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).getStylePack());

                if (isChecked) {
                    newStyle.borderColor = "#000000";
                    // showborder is kept in step with borderColor: it is true with black and false
                    // with the empty string.
                    newStyle.showborder = true;

                } else {
                    newStyle.borderColor = "";
                    newStyle.showborder = false;
                }

                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && (DisplayModel.getInstance().selectedIndex == -1 ||
                        DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All)) {
                    for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                        if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                            StylePack stylePack = DisplayModel.getInstance().getSentences().get(i).getStylePack();
                            stylePack.copyColorFrom(newStyle);
                            DisplayModel.getInstance().getSentences().get(i).setStylePack(stylePack);
                            DisplayModel.getInstance().getSentences().get(i).validate();
                        }
                    }
                    // The default pack gets only the two border fields.
                    DisplayModel.getInstance().defaultStylePack.borderColor = newStyle.borderColor;
                    DisplayModel.getInstance().defaultStylePack.showborder = newStyle.showborder;

                } else {
                    StylePack stylePack = ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).getStylePack();
                    stylePack.copyColorFrom(newStyle);
                    ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).setStylePack(stylePack);
                    DisplayModel.getInstance().getSelectedObject().validate();

                }

            }

        }
    }


    /**
     * Routes clicks by tag. A tag that starts with "font" has a child index after its first five
     * characters; a tag such as "font_2" gives 2. The next pack's font is then applied and the
     * font strip's visible child is switched. The alignment button instead moves the line split
     * type one step along its cycle.
     */
    @Override
    public void onClick(View clickedView) {
        {
            String tag = (String) clickedView.getTag();
            if (tag.startsWith("font")) {
                int currChild = Integer.valueOf(tag.substring(5));
                // Wraps around at the end of the list. With 5 packs, child 4 gives idx 5, which is
                // not below 5, so idx becomes 0.
                int idx = currChild + 1;
                if (idx >= StylePack.getFontPckList().size()) {
                    idx = 0;
                }


                String newFont = StylePack.getFontPckList().get(idx).fontName;

                SentenceStyleAction action = UndoManager.getInstance().sentenceAction("font", DisplayModel.getInstance().selectedIndex);
                // In Sentences mode with an All-mode selected sentence, the font goes to every
                // All-mode sentence and into the default pack. Otherwise only the selected object
                // changes.
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All) {

                    for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {

                        if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                            DisplayModel.getInstance().getSentences().get(i).setFont(AssetLoader.getInstance().getTypeface(newFont), newFont);
                            DisplayModel.getInstance().getSentences().get(i).validate();
                        }
                    }
                    DisplayModel.getInstance().defaultStylePack.fontName = newFont;

                } else {
                    ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).setFont(AssetLoader.getInstance().getTypeface(newFont), newFont);
                }

                action.captureState();
                // Hides the strip child for the old index and shows the one for the new index, so
                // the visible child always matches the applied font.
                fontStrip.getChildAt(currChild).setVisibility(View.INVISIBLE);
                fontStrip.getChildAt(idx).setVisibility(View.VISIBLE);

                DisplayModel.getInstance().refreshSelection();
            } else if (clickedView == alignmentButton) {
                try {
                    // With no selection, the next type is based on the default pack's split type,
                    // otherwise on the selected object's. In both cases a getNext result of
                    // CENTER_TOP_FIRST becomes BALANCED.
                    SentenceStyleAction action = UndoManager.getInstance().sentenceAction("aligen", DisplayModel.getInstance().selectedIndex);
                    DisplaySentence.SplitLineType next;
                    if (DisplayModel.getInstance().selectedIndex == -1) {
                        next = DisplayModel.getInstance().defaultStylePack.splitLineType.getNext();
                        if (next == DisplaySentence.SplitLineType.CENTER_TOP_FIRST) {
                            // center_top_first is skipped when cycling
                            next = DisplaySentence.SplitLineType.BALANCED;
                        }

                    } else {
                        next = ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).splitLineType.getNext();
                        if (next == DisplaySentence.SplitLineType.CENTER_TOP_FIRST) {
                            // center_top_first is skipped when cycling
                            next = DisplaySentence.SplitLineType.BALANCED;
                        }
                    }
                    // Uses the same scope rule as the switches. All-mode sentences and the default
                    // pack take the new type, and otherwise only the selected object does.
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences &&
                            (DisplayModel.getInstance().selectedIndex == -1 || DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All)) {
                        for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                            if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                                DisplayModel.getInstance().getSentences().get(i).splitLineType = next;
                                DisplayModel.getInstance().getSentences().get(i).validate();
                            }
                        }
                        DisplayModel.getInstance().defaultStylePack.splitLineType = next;
                    } else {
                        ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).splitLineType = next;
                        DisplayModel.getInstance().getSelectedObject().validate();
                    }

                    action.captureState();

                    // The icon is set straight from next, not read back from the model.
                    setAlignmentBtnImage(next);

                } catch (Exception e) {
                    // Errors here are logged with an empty message.
                    AnalyticsModel.getInstance().logError("", e);
                }


            }
        }
    }

    /**
     * Maps a split line type to its icon. CENTER_TOP_FIRST and BALANCED share the center icon, and
     * a value that matches no case leaves the current image in place.
     */
    public void setAlignmentBtnImage(DisplaySentence.SplitLineType lineType) {

        switch (lineType) {
            case RIGHT:
                alignmentButton.setImageResource(DrawableRes.alignRight);
                break;
            case LEFT:
                alignmentButton.setImageResource(DrawableRes.alignLeft);
                break;
            case CENTER_TOP_FIRST:
            case BALANCED:
                alignmentButton.setImageResource(DrawableRes.alignCenter);

                break;
            case STEP:
                alignmentButton.setImageResource(DrawableRes.alignStep);
                break;
        }


    }
}
