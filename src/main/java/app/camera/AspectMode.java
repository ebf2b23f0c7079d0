package app.camera;

/**
 * Defines the aspect mode used when choosing the video size:
 * STORY - 16:9 (default)
 * POST - 4:3
 * SQUARE - 1:1
 */
public enum AspectMode {
    /**
     * Camera2VideoFragment.chooseVideoSize turns each constant into a target width:height pair.
     */
    STORY,  // 16:9 (default)
    POST,   // 4:3
    SQUARE  // 1:1
}
