package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Screen unit helpers: dp to pixel conversion, screen sizes, drawables as bitmaps and the second
 * labels of the time line rulers.
 */
public class DensityUtil {

    /**
     * Converts a length in dp into pixels for the context's display.
     */
    public static float dpToPx(float dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32.0 px. The result is not rounded, so round it
        // where an int size is needed.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the display in pixels.
     */
    public static float getDisplayWidth(Context context) {
        // The same value as getScreenWidth, widened to float.
        return getScreenWidth(context);
    }

    /**
     * Draws a drawable into a new bitmap of its intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy, so drawing on it changes the drawable
        // as well.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables report an intrinsic size of -1. Using 1 instead keeps
        // createBitmap from throwing on a size of 0 or less.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Formats whole seconds as minutes and seconds, e.g. 65 gives "1:05".
     */
    public static String formatTime(int seconds) {
        // Minutes are not capped at 59: 3725 gives "62:05".
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }
}
