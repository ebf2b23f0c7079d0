// Stand-in for Intel's media-for-mobile (not served here): the application context the composer and reader work in.
package encoding;

import android.content.Context;
import android.view.Surface;

import mediasource.SurfaceRef;

public class MediaSourceContext {
    private final Context context;

    public MediaSourceContext(Context context) {
        this.context = context;
    }

    public Context getRenderContext() {
        return context;
    }

    public static class SurfaceFactory {
        public static SurfaceRef create(Surface surface) {
            return new SurfaceRef(surface);
        }
    }
}
