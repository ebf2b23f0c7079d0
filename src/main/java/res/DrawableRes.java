package res;

import com.calbetia.kinetictypovid.R;

/** The app's drawables, each the R entry of the same name (compile-time constants). */
public final class DrawableRes {

    public static final int GAP_ICON = R.drawable.GAP_ICON;
    public static final int deleteBackground = R.drawable.deleteBackground;
    public static final int deleteIcon = R.drawable.deleteIcon;
    public static final int divider = R.drawable.divider;
    public static final int dragHandle = R.drawable.dragHandle;
    public static final int emphasisOff = R.drawable.emphasisOff;
    public static final int emphasisOn = R.drawable.emphasisOn;
    public static final int emphasizedIcon = R.drawable.emphasizedIcon;
    public static final int ic_next = R.drawable.ic_next;
    public static final int ic_pause = R.drawable.ic_pause;
    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_prev = R.drawable.ic_prev;
    public static final int ic_tab_fifth = R.drawable.ic_tab_fifth;
    public static final int ic_tab_first = R.drawable.ic_tab_first;
    public static final int ic_tab_first_selected = R.drawable.ic_tab_first_selected;
    public static final int ic_tab_fourth = R.drawable.ic_tab_fourth;
    public static final int ic_tab_fourth_selected = R.drawable.ic_tab_fourth_selected;
    public static final int ic_tab_second_selected = R.drawable.ic_tab_second_selected;
    public static final int ic_tab_third = R.drawable.ic_tab_third;
    public static final int ic_tab_third_selected = R.drawable.ic_tab_third_selected;
    public static final int logoAutocap = R.drawable.logoAutocap;
    public static final int logoSpeaker = R.drawable.logoSpeaker;
    public static final int pauseIcon = R.drawable.pauseIcon;
    public static final int playIcon = R.drawable.playIcon;
    public static final int splitBackground = R.drawable.splitBackground;
    public static final int splitIcon = R.drawable.splitIcon;
    public static final int story_overlay = R.drawable.story_overlay;
    public static final int styleBackground = R.drawable.styleBackground;
    public static final int styleIcon = R.drawable.styleIcon;
    public static final int tab_format = R.drawable.tab_format;
    public static final int tab_format_selected = R.drawable.tab_format_selected;
    public static final int tab_objects = R.drawable.tab_objects;
    public static final int tab_objects_selected = R.drawable.tab_objects_selected;
    public static final int tab_script = R.drawable.tab_script;
    public static final int tab_script_selected = R.drawable.tab_script_selected;
    public static final int textBackground = R.drawable.textBackground;
    public static final int textIcon = R.drawable.textIcon;

    private DrawableRes() {
    }
}
