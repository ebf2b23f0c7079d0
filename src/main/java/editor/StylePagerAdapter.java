package editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.timing.TimerStyleView;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;


import app.editor.actions.SentenceStyleAction;
import app.editor.actions.UndoManager;
import app.editor.style.FontEditPanel;
import app.editor.style.FontSizePanel;
import app.util.ArrayIds;

import selection.SelectionEvent;

/**
 * The five pages of the style panel, in the order of its tabs: style (animation presets), font,
 * size, colour and timer. The pages are built once and kept, so updatePages can refresh them
 * whether or not the pager has shown them yet.
 */
public class StylePagerAdapter extends PagerAdapter {

    Context context;
    View[] pages = new View[5];
    FontEditPanel fontEditPanel;
    FontSizePanel fontSizePanel;

    public StylePagerAdapter(Context context) {
        this.context = context;
        fontEditPanel = new FontEditPanel(context);
        fontSizePanel = new FontSizePanel(context);
        pages[0] = createStylePage();
        pages[1] = fontEditPanel;
        pages[2] = fontSizePanel;
        pages[3] = createColorPage();
        pages[4] = new TimerStyleView(context, null);
    }

    /**
     * Syncs the font and size pages to the selected object (-1: the shared default style).
     */
    public void updatePages(int selectedIndex, SelectionEvent event) {
        fontEditPanel.updateForSelection(selectedIndex, event);
        fontSizePanel.updateForSelection(selectedIndex, event);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One button per animation preset; a tap gives the selection (or every shared-style sentence)
     * that preset, as one undo step.
     */
    private View createStylePage() {
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final StylePack pack : StylePack.getStylePckList()) {
            Button button = new Button(context);
            button.setText(pack.packName);
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SentenceStyleAction action = UndoManager.getInstance().sentenceAction("animation", DisplayModel.getInstance().selectedIndex);
                        action.setAnimationStyle(pack.clon());
                        action.captureState();
                        DisplayModel.getInstance().refreshSelection();
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logError("animation clicked", e);
                    }
                }
            });
            list.addView(button);
        }
        scroll.addView(list);
        return scroll;
    }

    /**
     * Two rows of colour swatches: the text colours and the highlight colours, the same lists the
     * style shuffle picks from.
     */
    private View createColorPage() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(createColorRow(context.getResources().getStringArray(ArrayIds.rgb_text_colors), "fill"));
        page.addView(createColorRow(context.getResources().getStringArray(ArrayIds.rgb_text_colors2), "highlighted"));
        return page;
    }

    private View createColorRow(String[] colors, final String attribute) {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final String color : colors) {
            View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            params.setMargins(10, 10, 10, 10);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(Color.parseColor(color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyColor(attribute, color);
                }
            });
            row.addView(swatch);
        }
        scroll.addView(row);
        return scroll;
    }

    /**
     * "fill" sets the text colour, "highlighted" the colour of emphasised words, on a copy of the
     * selected object's style pack.
     */
    private void applyColor(String attribute, String color) {
        try {
            SentenceStyleAction action = UndoManager.getInstance().sentenceAction(attribute, DisplayModel.getInstance().selectedIndex);
            StylePack pack = ((DisplaySentence) DisplayModel.getInstance().getSelectedObject()).getStylePack().clon();
            if (attribute.equals("fill")) {
                pack.fillColor = color;
            } else {
                pack.emphasizedColor = color;
            }
            action.setStylePack2(pack);
            action.captureState();
            DisplayModel.getInstance().refreshSelection();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("color clicked", e);
        }
    }
}
