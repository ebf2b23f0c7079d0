package res;

import com.calbetia.kinetictypovid.R;

/** The app's popup animation styles, each the R entry of the same name (compile-time constants). */
public final class PopupAnimations {

    /**
     * These are R.style ids, the kind a popup window's animation style takes, not R.anim ids.
     */
    public static final int leftAnimation = R.style.leftAnimation;
    public static final int openLeft = R.style.openLeft;
    public static final int openRight = R.style.openRight;
    public static final int rightAnimation = R.style.rightAnimation;

    private PopupAnimations() {
    }
}
