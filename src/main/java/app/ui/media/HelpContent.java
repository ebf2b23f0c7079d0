package app.ui.media;

/**
 * The help list's content, shown by VideoListAdapter.
 */
public class HelpContent {

    /**
     * One help entry: a title with a clip bundled with the app, either a video (raw resource)
     * or, when isImage, a picture (drawable resource).
     */
    public static class HelpItem {
        public String title;
        public int resourceId;
        public boolean isImage;
    }
}
