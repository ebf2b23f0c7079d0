/*
 * Named int handles for drawable resources, each the R.drawable field of the same name, kept in
 * ASCII order of name; the private constructor leaves only the static fields in use.
 */
package resources;

import com.calbetia.kinetictypovid.R;

/** The app's drawables, each the R entry of the same name (compile-time constants). */
public final class DrawableRes {

    public static final int alignCenter = R.drawable.alignCenter;
    public static final int alignLeft = R.drawable.alignLeft;
    public static final int alignRight = R.drawable.alignRight;
    public static final int alignStep = R.drawable.alignStep;
    public static final int fontButtonBackground = R.drawable.fontButtonBackground;
    public static final int nextIcon = R.drawable.nextIcon;
    public static final int prevIcon = R.drawable.prevIcon;
    public static final int waves_icon = R.drawable.waves_icon;

    private DrawableRes() {
    }
}
