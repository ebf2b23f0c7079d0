package resources;

import com.calbetia.kinetictypovid.R;

/** The app's colours, each the R entry of the same name (compile-time constants). */
public final class ColorIds {

    /**
     * This is a resource id, not an ARGB value; resolve it through a context first.
     */
    public static final int dominantColor = R.color.dominantColor;

    private ColorIds() {
    }
}
