// Stand-in for Intel's media-for-mobile (not served here): a source given by a file path or a file:// URI.
package mediacomposer;

import android.net.Uri;

public class MediaUriSource {
    private final String uri;

    public MediaUriSource(String uri) {
        this.uri = uri;
    }

    /** The local file path ffmpeg reads. */
    public String getPath() {
        if (uri != null && uri.startsWith("file:")) {
            return Uri.parse(uri).getPath();
        }
        return uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
