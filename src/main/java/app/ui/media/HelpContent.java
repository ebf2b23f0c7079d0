package app.ui.media;

import android.content.Context;

import com.calbetia.kinetictypovid.R;

import java.util.ArrayList;
import java.util.List;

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
        /**
         * A raw resource id when isImage is false, otherwise a drawable resource id.
         */
        public int resourceId;
        public boolean isImage;

        /**
         * isImage decides which resource type resourceId refers to.
         */
        public HelpItem(String title, int resourceId, boolean isImage) {
            this.title = title;
            this.resourceId = resourceId;
            this.isImage = isImage;
        }
    }

    /**
     * The editor's own actions, each a title with a placeholder picture. Listed last first, as
     * VideoListAdapter reverses the list.
     */
    public static List<HelpItem> editorItems(Context context) {
        // Because the adapter reverses this list, "text" is shown first and "undo" last. Add new
        // entries with that in mind.
        List<HelpItem> items = new ArrayList<>();
        items.add(new HelpItem(context.getString(R.string.undo), R.drawable.help_undo, true));
        items.add(new HelpItem(context.getString(R.string.delete_marked), R.drawable.help_delete_marked, true));
        items.add(new HelpItem(context.getString(R.string.split), R.drawable.help_split, true));
        items.add(new HelpItem(context.getString(R.string.timing), R.drawable.help_timing, true));
        items.add(new HelpItem(context.getString(R.string.style), R.drawable.help_style, true));
        items.add(new HelpItem(context.getString(R.string.text), R.drawable.help_text, true));
        return items;
    }
}
