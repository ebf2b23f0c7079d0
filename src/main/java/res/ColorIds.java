package res;

import com.calbetia.kinetictypovid.R;

/** The app's colours, each the R entry of the same name (compile-time constants). */
public final class ColorIds {

    public static final int navigationBar = R.color.navigationBar;
    public static final int navigation_bar = R.color.navigation_bar;

    private ColorIds() {
    }
}
