package res;

import com.calbetia.kinetictypovid.R;

/** The app's arrays, each the R entry of the same name (compile-time constants). */
public final class ArrayIds {

    public static final int languages = R.array.languages;
    public static final int supportedLanguages = R.array.supportedLanguages;

    private ArrayIds() {
    }
}
