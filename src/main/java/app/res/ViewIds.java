/*
 * Mirrors a set of R.id entries under the same names, so callers write ViewIds.x in place of
 * R.id.x.
 */
package app.res;

import com.calbetia.kinetictypovid.R;

/** The app's view ids, each the R entry of the same name (compile-time constants). */
public final class ViewIds {

    /**
     * Each field must name an id that exists in R.id, or this class fails to compile. A view whose
     * id is renamed in layout XML needs its field here renamed as well.
     */
    public static final int cancelButton = R.id.cancelButton;
    public static final int centerRadio = R.id.centerRadio;
    public static final int fontSpinner = R.id.fontSpinner;
    public static final int header = R.id.header;
    public static final int leftRadio = R.id.leftRadio;
    public static final int lowerRadio = R.id.lowerRadio;
    public static final int rightRadio = R.id.rightRadio;
    public static final int sentenceText = R.id.sentenceText;
    public static final int showSentenceButton = R.id.showSentenceButton;
    public static final int upperRadio = R.id.upperRadio;
    public static final int warning = R.id.warning;

    /**
     * Private, so the class holds only constants and is never instantiated.
     */
    private ViewIds() {
    }
}
