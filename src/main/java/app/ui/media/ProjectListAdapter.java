/*
 * Binds an array of saved project file paths to recycler rows, each with a date-time title parsed
 * from the file name, a thumbnail when one exists, and a delete icon. Row views carry their
 * position as a string tag. ProjectViewHolder.onClick reads that tag and calls the listener that
 * bindItem installed, which either loads the project or, after a confirmation dialog, has
 * VideoProjectManager rename the project file. The Context used for file lookup and dialogs is
 * captured in onCreateViewHolder, so binding depends on a holder having been created first.
 */
package app.ui.media;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.autocapCommon.model.VideoProjectManager;

import java.io.File;

public class ProjectListAdapter extends RecyclerView.Adapter {
    /**
     * Each path must contain "prj_" followed by a timestamp and ".json"; the array is indexed
     * directly by row position.
     */
    private final String[] paths;
    /**
     * Upper bound for each thumbnail's width, truncated to int pixels when applied.
     */
    float maxWidth;
    private Context context;
    ViewGroup parentView;

    public ProjectListAdapter(String[] paths, float mWidth) {
        this.paths = paths;
        maxWidth = mWidth;
    }

    public void bindItem(ProjectViewHolder holder, final int position) {

        // Drops everything before "prj_"; a path without it gives indexOf -1, and substring
        // throws.
        String ph = paths[position].substring(paths[position].indexOf("prj_"));
        // The thumbnail shares the project's timestamp: "prj_X.json" maps to "X_thumb.jpg" in the
        // app's external pictures directory.
        String thumb = ph.replaceAll("prj_", "").replace(".json", "_thumb.jpg");
        String title = ph.replaceAll("prj_", "").replace(".json", "");
        // Turn the timestamp in the file name into a "dd-MM-yyyy HH:mm:ss" label
        title = title.substring(6, 8) + "-" + title.substring(4, 6) + "-" +
                title.substring(0, 4) + " " + title.substring(9, 11) + ":" +
                title.substring(11, 13) + ":" + title.substring(13, 15);
        // The title above reorders characters 0–3, 4–5 and 6–7, skips character 8 and splits 9–14
        // into pairs, so the name needs at least 15 characters after "prj_" or substring throws.
        holder.titleView.setText(title);

        File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), thumb);
        if (f.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            holder.thumbnailView.setImageBitmap(myBitmap);
            holder.thumbnailView.setMaxWidth((int) maxWidth);
            holder.thumbnailView.setTag(paths[position]);
        }
        // ProjectViewHolder.onClick reads these tags: the title and thumbnail carry the decimal
        // position, and the delete icon carries "d_" plus the position.
        holder.titleView.setTag(String.valueOf(position));
        holder.thumbnailView.setTag(String.valueOf(position));
        holder.deleteView.setTag("d_" + String.valueOf(position));
        holder.titleView.setTag(String.valueOf(position));
        // Each bind replaces the holder's previous listener; it resolves the index back into paths
        // only when an action happens.
        holder.actionListener = new ProjectViewHolder.ItemActionListener() {
            @Override
            public void onAction(String action, final int index) {
                switch (action) {
                    case "click":
                        String path = paths[index];
                        VideoProjectManager.getInstance().loadProjectFromPath(path);
                        break;
                    case "delete":
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle(StringIds.deleteTitle).
                                        setMessage(StringIds.deleteMessage)
                                .setPositiveButton(StringIds.deleteConfirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Runs only on confirmation; the cancel button does
                                        // nothing, and paths and the row count are not changed
                                        // here.
                                        VideoProjectManager.getInstance().renameProjectFile(paths[index]);


                                    }
                                })
                                .setNegativeButton(StringIds.deleteCancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        break;
                }
            }
        };
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.projectItem, parent, false);
        // Kept for bindItem's file lookup and for the dialog builder.
        context = parent.getContext();
        parentView = parent;
        return new ProjectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProjectViewHolder) holder, position);
    }

    /**
     * Holder for one project row; its clicks are routed to actionListener, which bindItem must set
     * before any click arrives.
     */
    public static class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView thumbnailView;
        public ImageView deleteView;

        public ProgressBar progressBar;

        public ItemActionListener actionListener;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.projectTitle);
            thumbnailView = itemView.findViewById(ViewIds.projectThumbnail);
            deleteView = itemView.findViewById(ViewIds.projectDelete);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            deleteView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            int itemIndex = 0;
            // Any tag starting with "d" is a delete tag; "d_7" splits to index 7.
            if (tag.startsWith("d")) {
                itemIndex = Integer.valueOf(tag.split("_")[1]);
                actionListener.onAction("delete", itemIndex);
                return;
            }
            // Before loading, the row swaps its thumbnail and delete icon for a progress bar as
            // visible feedback.
            thumbnailView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            itemIndex = Integer.valueOf(tag);
            actionListener.onAction("click", itemIndex);
        }

        public interface ItemActionListener {
            void onAction(String action, int index);
        }
    }
}
