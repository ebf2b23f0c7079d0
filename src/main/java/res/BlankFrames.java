package res;

import com.calbetia.kinetictypovid.R;

/** The app's blank frame images drawn under the captions on export, each the R entry of the same name (compile-time constants). */
public final class BlankFrames {

    public static final int defaultFrame = R.drawable.defaultFrame;
    public static final int squareFrame = R.drawable.squareFrame;
    public static final int storyFrame = R.drawable.storyFrame;

    private BlankFrames() {
    }
}
