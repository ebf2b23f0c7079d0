/*
 * Shows help items in a recycler list, each either a still image or a muted, looping video from
 * the app's own resources, under a title. bindItem chooses image or video for each item and sizes
 * the video frame from the clip's own width and height. Playback follows attachment:
 * onViewAttachedToWindow starts the holder's video and onViewDetachedFromWindow pauses it, so only
 * rows attached to the list play. The Context captured in onCreateViewHolder supplies the package
 * name and metadata access during binding.
 */
package app.ui.media;

import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.AspectFrameLayout;

import java.util.Collections;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {
    float width;
    float height;
    ViewGroup parentView;
    /**
     * Raw list whose elements are cast to HelpContent.HelpItem on every use.
     */
    private final List videos;
    private Context context;

    public VideoListAdapter(List videos, float w, float h) {
        this.videos = videos;
        // Reverses the caller's list in place, so the adapter and its caller both see the reversed
        // order from then on.
        Collections.reverse(videos);
        width = w;
        height = h;
    }


    public void bindItem(VideoViewHolder h, final int position) {
        VideoViewHolder.PlaybackListener lis;
        h.titleView.setText(((HelpContent.HelpItem) videos.get(position)).title);

        String videoUrl = "android.resource://" + context.getPackageName() + "/" + ((HelpContent.HelpItem) videos.get(position)).resourceId;
        if (((HelpContent.HelpItem) videos.get(position)).isImage) {
            h.videoView.setVisibility(View.GONE);
            h.thumbnailView.setVisibility(View.VISIBLE);
            h.thumbnailView.setImageResource(((HelpContent.HelpItem) videos.get(position)).resourceId);

        } else {
            h.thumbnailView.setVisibility(View.GONE);
            h.videoView.setVisibility(View.VISIBLE);
            h.videoView.setVideoURI(Uri.parse(videoUrl));

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, Uri.parse(videoUrl));
                // Both values come from the clip's metadata; a missing key makes parseInt throw,
                // and the exception leaves bindItem after the retriever is released.
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                h.videoView.getLayoutParams();
                // Width over height sets the frame's ratio, so a 1280 by 720 clip gives about
                // 1.78.
                h.aspectFrameLayout.setAspectRatio((double) width / (double) height);
            } finally {
                // A failure in release is only logged, so the finally block completes.
                try {
                    retriever.release();
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("bindItem", e);
                }
            }
        }


        h.titleView.setTag(String.valueOf(position));
        h.titleView.setTag(String.valueOf(position));
        // The holder gets a new listener on every bind; the interface declares no methods.
        lis = new VideoViewHolder.PlaybackListener() {
        };
        h.listener = lis;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.helpItem, parent, false);
        context = parent.getContext();
        parentView = parent;
        return new VideoViewHolder(view);
    }

    public void startPlayback(VideoViewHolder holder) {
        // The override below delegates here, so the base adapter's attach hook is called from this
        // method.
        super.onViewAttachedToWindow(holder);

        try {
            // Once the player is ready, the prepared listener mutes the clip and loops it; start
            // is requested immediately after the listener is registered.
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    mp.setLooping(true);
                }
            });
            holder.videoView.start();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("onViewAttachedToWindow", e);
        }
    }

    public void stopPlayback(VideoViewHolder holder) {
        // Pausing keeps the video set on the holder, so startPlayback can resume it when the row
        // is attached again.
        super.onViewDetachedFromWindow(holder);
        try {
            if (holder.videoView != null) {
                holder.videoView.pause();
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("onViewAttachedToWindow", e);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        startPlayback((VideoViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        stopPlayback((VideoViewHolder) holder);
    }

    /**
     * Holder for one help row; it registers itself for clicks on the video and the title.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView thumbnailView;
        public VideoView videoView;
        public ProgressBar progressBar;
        public PlaybackListener listener;
        public AspectFrameLayout aspectFrameLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.helpTitle);
            videoView = itemView.findViewById(ViewIds.helpVideo);
            thumbnailView = itemView.findViewById(ViewIds.helpImage);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            aspectFrameLayout = itemView.findViewById(ViewIds.aspectFrame);
            videoView.setOnClickListener(this);
            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
        }

        public interface PlaybackListener {
        }
    }
}
