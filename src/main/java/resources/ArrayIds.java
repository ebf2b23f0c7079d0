package resources;

import com.calbetia.kinetictypovid.R;

/** The app's arrays, each the R entry of the same name (compile-time constants). */
public final class ArrayIds {

    /**
     * Array resource ids: each names a whole list, not a single string.
     */
    public static final int video_format_array = R.array.video_format_array;
    public static final int video_size_array = R.array.video_size_array;

    private ArrayIds() {
    }
}
