package app.util;

import com.calbetia.kinetictypovid.R;

/** The app's arrays, each the R entry of the same name (compile-time constants). */
public final class ArrayIds {

    /**
     * These are array resource ids, not colours. Read the values through Resources.
     */
    public static final int rgb_text_colors = R.array.rgb_text_colors;
    public static final int rgb_text_colors2 = R.array.rgb_text_colors2;

    private ArrayIds() {
    }
}
