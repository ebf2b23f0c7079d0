/*
 * A checkbox that can tint itself with a color list built from three theme colors. The constructor
 * reads the on/off flag from attributes; onAttachedToWindow applies the tint then if the flag is
 * set, and setUseMaterialThemeColors switches it at any time. The list is built once and cached.
 */
package app.ui.tint;

import Q2.b_2;
import Q2.k_2;
import Q2.l_2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.t_2;

import com.google.android.material.internal.r_2;

import g3.c_2;

public class MaterialThemeCheckBox extends t_2 {
    private static final int defaultStyle = k_2.v;

    /**
     * Read from attributes at construction; it decides whether onAttachedToWindow applies the
     * theme tint.
     */
    private boolean useMaterialThemeColors;
    /**
     * Cache filled on the first call to getMaterialThemeColorsTintList and never cleared.
     */
    private ColorStateList themeTintList;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.Q);
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context from n3.a_2.c goes to super, and getContext then returns it, so the
        // attribute reads below use that same context.
        super(n3.a_2.c(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);
        context = getContext();
        TypedArray a =
                r_2.i(
                        context,
                        attrs,
                        l_2.L4,
                        defStyleAttr,
                        defaultStyle);
        if (a.hasValue(l_2.M4)) {
            androidx.core.widget.c_2.d(
                    this,
                    c_2.a(
                            context,
                            a,
                            l_2.M4));
        }
        // Defaults to false when the attribute is absent.
        useMaterialThemeColors = a.getBoolean(l_2.N4, false);
        // Recycled after the last read, since a TypedArray must not be read after recycle.
        a.recycle();
    }

    /**
     * Four state sets crossing enabled or disabled with checked or unchecked, where a minus sign
     * means the state must be absent; their order matches the themeColors indices.
     */
    private static final int[][] stateColorSets = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    /**
     * Built on the first call only; later calls return the cached list even if the theme colors
     * change.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeTintList == null) {
            int colorOnSurface = Y2.a_2.d(this, b_2.h);
            int colorSurface = Y2.a_2.d(this, b_2.k);
            int colorPrimary = Y2.a_2.d(this, b_2.n);
            int[] themeColors = new int[stateColorSets.length];

            // Only the third argument varies: 1 for enabled checked, .54 for enabled unchecked,
            // and .38 for both disabled states.
            themeColors[0] = Y2.a_2.j(colorPrimary, colorOnSurface, 1f);
            themeColors[1] = Y2.a_2.j(colorPrimary, colorSurface, .54f);
            themeColors[2] = Y2.a_2.j(colorPrimary, colorSurface, .38f);
            themeColors[3] = Y2.a_2.j(colorPrimary, colorSurface, .38f);
            themeTintList = new ColorStateList(stateColorSets, themeColors);
        }
        return themeTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies only when the flag is set and androidx.core.widget.c_2.b returns null for this
        // view.
        if (useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * True applies the cached theme list; false passes null in its place.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            androidx.core.widget.c_2.d(this, getMaterialThemeColorsTintList());
        } else {
            androidx.core.widget.c_2.d(this, null);
        }
    }
}
