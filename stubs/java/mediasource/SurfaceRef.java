// Stand-in for Intel's media-for-mobile (not served here): a handle on an output Surface.
package mediasource;

import android.view.Surface;

public class SurfaceRef {
    public final Surface surface;

    public SurfaceRef(Surface surface) {
        this.surface = surface;
    }
}
