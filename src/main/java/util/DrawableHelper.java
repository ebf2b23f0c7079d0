package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads a drawable resource with the context's theme.
 */
public class DrawableHelper {

    public static Drawable loadDrawable(Context context, int drawableId) {
        // Throws Resources.NotFoundException when the id names no drawable.
        return ContextCompat.getDrawable(context, drawableId);
    }
}
