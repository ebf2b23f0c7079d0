package app.editor.panels;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayImage;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.util.List;

/**
 * The objects tab of the editor: buttons to add a static text, an image or a timer, and one row
 * per static object of the DisplayModel (texts, images and timers shown over the whole video).
 * Tapping a row selects that object for styling.
 */
public class StaticTextPanel extends LinearLayout {

    EditVideoActivity editor;
    LinearLayout objectList;

    public StaticTextPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the buttons and the list, and registers this panel as the editor's static text
     * panel, so the editor can refresh it after an edit.
     */
    public void setEditor(EditVideoActivity editorActivity) {
        editor = editorActivity;
        // The latest panel to get an editor replaces any earlier one as the editor's refresh
        // target.
        editor.staticTextPanel = this;
        // Repeated calls rebuild the panel instead of stacking a second set of views.
        removeAllViews();

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(HORIZONTAL);
        // A new static text goes through the editor's text panel: the pending sentence is filled
        // there and added as an object when the edit is applied.
        buttons.addView(createButton(android.R.drawable.ic_menu_edit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayModel.getInstance().addNewEmptySentence();
            }
        }));
        buttons.addView(createButton(android.R.drawable.ic_menu_gallery, new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.onImagePicker();
            }
        }));
        buttons.addView(createButton(android.R.drawable.ic_menu_recent_history, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayModel.getInstance().addTimer();
            }
        }));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(getContext());
        objectList = new LinearLayout(getContext());
        objectList.setOrientation(VERTICAL);
        scroll.addView(objectList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the list all the height left below the buttons, so it
        // scrolls inside that space.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        refresh();
    }

    private ImageButton createButton(int icon, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Rebuilds one row per static object, marking the selected one while the objects tab is
     * active.
     */
    public void refresh() {
        // Nothing to do before setEditor has built the list.
        if (objectList == null) {
            return;
        }
        objectList.removeAllViews();
        // This is a raw list, and each entry is cast to DisplayObject.
        List objects = DisplayModel.getInstance().getObjects();
        for (int i = 0; i < objects.size(); i++) {
            // Each row selects by its position at build time, so the rows must be rebuilt whenever
            // the object list changes.
            final int index = i;
            DisplayObject object = (DisplayObject) objects.get(i);
            TextView row = new TextView(getContext());
            row.setText(getLabel(object));
            row.setTextColor(Color.WHITE);
            row.setTextSize(18);
            row.setPadding(24, 24, 24, 24);
            // The highlight shows only while the editor is in static-objects mode.
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.StaticObjects
                    && DisplayModel.getInstance().selectedIndex == i) {
                // The colour has alpha 0x80, so it is about half transparent.
                row.setBackgroundColor(Color.parseColor("#80FFD341"));
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayModel.getInstance().selectSentenceWithMode(index, null, DisplayModel.SelectedSentnceMode.Style);
                }
            });
            objectList.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private String getLabel(DisplayObject object) {
        if (object instanceof DisplaySentence) {
            return ((DisplaySentence) object).getSentenceText();
        } else if (object instanceof DisplayImage) {
            return ((DisplayImage) object).fileName;
        }
        // Objects without a text or file name, such as timers, show their class name.
        return object.getClass().getSimpleName();
    }
}
