/*
 * Gives named int handles for layout resources, each copied from the generated R.layout field of
 * the same name, kept in ASCII order of name. A class with the same simple name in package
 * resources holds other layouts, so code that uses both must qualify one of them.
 */
package res;

import com.calbetia.kinetictypovid.R;

/** The app's layouts, each the R entry of the same name (compile-time constants). */
public final class LayoutIds {

    public static final int EDITOR_PANEL = R.layout.EDITOR_PANEL;
    public static final int activityPreAnalyze = R.layout.activityPreAnalyze;
    public static final int activity_edit_video = R.layout.activity_edit_video;
    public static final int analizeProgressActivity = R.layout.analizeProgressActivity;
    public static final int helpItem = R.layout.helpItem;
    public static final int item_style_tab = R.layout.item_style_tab;
    public static final int languagePopup = R.layout.languagePopup;
    public static final int projectItem = R.layout.projectItem;
    public static final int spinnerItem = R.layout.spinnerItem;
    public static final int timingPanel = R.layout.timingPanel;
    public static final int view_apply_style_range = R.layout.view_apply_style_range;
    public static final int view_style_panel = R.layout.view_style_panel;
    public static final int view_unique_style = R.layout.view_unique_style;
    public static final int wordPopup = R.layout.wordPopup;

    /**
     * Private and empty, so the class cannot be instantiated from outside.
     */
    private LayoutIds() {
    }
}
