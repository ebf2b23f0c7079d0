package app.res;

import com.calbetia.kinetictypovid.R;

/** The app's layouts, each the R entry of the same name (compile-time constants). */
public final class LayoutIds {

    public static final int sentenceEdit = R.layout.sentenceEdit;

    /**
     * The class holds only constants, and it cannot be instantiated.
     */
    private LayoutIds() {
    }
}
