package app.res;

import com.calbetia.kinetictypovid.R;

/** The app's strings, each the R entry of the same name (compile-time constants). */
public final class StringIds {

    public static final int editSentence = R.string.editSentence;
    public static final int newSentence = R.string.newSentence;
    public static final int sentenceLong = R.string.sentenceLong;
    public static final int sentenceTooLong = R.string.sentenceTooLong;

    /**
     * The class holds only constants, and the private constructor prevents instances.
     */
    private StringIds() {
    }
}
