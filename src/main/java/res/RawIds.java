package res;

import com.calbetia.kinetictypovid.R;

/** The app's raw resources, each the R entry of the same name (compile-time constants). */
public final class RawIds {

    /**
     * A res/raw id; openRawResource reads the file's bytes as stored.
     */
    public static final int tokenResource = R.raw.tokenResource;

    private RawIds() {
    }
}
