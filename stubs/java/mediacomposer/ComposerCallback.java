// Stand-in for Intel's media-for-mobile (not served here): events of a MediaComposer run, called on its worker thread.
package mediacomposer;

public interface ComposerCallback {
    void onMediaStart();

    /** Fraction done, 0..1. */
    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
