package editor;

import res.StringIds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.visual.DisplayModel;

import popup.PopupWindowBase;

/**
 * Popup of the style-range view: picks which style aspects the shuffle randomises (font, text
 * colour, highlight colour, alignment, frame) for the sentences startIndex..endIndex, and runs the
 * shuffle on Apply.
 */
public class StyleOptionsMenu extends PopupWindowBase {

    DisplayModel.ShuffleParameters parameters = new DisplayModel.ShuffleParameters();
    CheckBox fontBox, fontColorBox, highlightColorBox, alignmentBox, frameBox;

    public StyleOptionsMenu(Context context, int startIndex, int endIndex) {
        super(context);
        parameters.startRange = startIndex;
        parameters.endRange = endIndex;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#303030"));
        layout.setPadding(20, 20, 20, 20);
        fontBox = addBox(layout, StringIds.style_tab_second_title, parameters.font);
        fontColorBox = addBox(layout, StringIds.style_tab_fourth_title, parameters.fontColor);
        highlightColorBox = addBox(layout, StringIds.emphasis, parameters.highlightColor);
        alignmentBox = addBox(layout, StringIds.alignment, parameters.alignment);
        frameBox = addBox(layout, StringIds.fit_frame, parameters.frame);

        Button apply = new Button(context);
        apply.setText(StringIds.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameters.font = fontBox.isChecked();
                parameters.fontColor = fontColorBox.isChecked();
                parameters.highlightColor = highlightColorBox.isChecked();
                parameters.alignment = alignmentBox.isChecked();
                parameters.frame = frameBox.isChecked();
                DisplayModel.getInstance().shuffleStyles(parameters);
                dismiss();
            }
        });
        layout.addView(apply);
        setContentView(layout);
    }

    private CheckBox addBox(LinearLayout layout, int label, boolean checked) {
        CheckBox box = new CheckBox(context);
        box.setText(label);
        box.setTextColor(Color.WHITE);
        box.setChecked(checked);
        layout.addView(box);
        return box;
    }
}
