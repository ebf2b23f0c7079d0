/*
 * Builds a popup grid of colour swatches from the string array ArrayIds.rgb_text_colors and
 * reports the tapped colour through a NamedRunnable the caller supplies. The constructor does all
 * of the layout, and one onClick serves every swatch by reading the colour back from that swatch's
 * tag.
 */
package app.editor.style;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import app.util.ArrayIds;
import com.calbetia.autocapCommon.visual.editorViews.util.NamedRunnable;

import popup.PopupWindowBase;
import util.DensityUtil;

/**
 * Popup with a grid of colour swatches. A tap puts the swatch's colour string ("#RRGGBB") into the
 * runnable's tag, runs it and closes the popup.
 */
public class ColorPickerDialog extends PopupWindowBase implements View.OnClickListener {

    private static final int COLUMNS = 4;

    private final NamedRunnable onColorPicked;

    public ColorPickerDialog(Context context, NamedRunnable onColorPicked) {
        super(context);
        this.onColorPicked = onColorPicked;

        // Each entry must be a string that Color.parseColor accepts, or the constructor throws.
        // Swatches keep the array's order and fill rows of COLUMNS from left to right.
        String[] colors = context.getResources().getStringArray(ArrayIds.rgb_text_colors);
        int size = (int) DensityUtil.dpToPx(40, context);
        int margin = (int) DensityUtil.dpToPx(4, context);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin, margin, margin, margin);
        grid.setBackgroundColor(Color.parseColor("#1d1d1d"));
        for (String color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(Color.parseColor(color));
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        setContentView(grid);
    }

    @Override
    public void onClick(View v) {
        // The tag is set before run() so the runnable sees this tap's colour. The same runnable
        // serves every tap, so each tap overwrites the previous value.
        onColorPicked.tag = (String) v.getTag();
        onColorPicked.run();
        dismiss();
    }
}
