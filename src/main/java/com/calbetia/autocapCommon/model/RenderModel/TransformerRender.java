/*
 * Exports the current project's video with Media3 Transformer, drawing a text overlay and cropping
 * to the project's export shape. Progress, completion and errors go to an ExportCallback.
 * renderVideo sizes the output surface from the project's original dimensions, orientation and
 * export mode, and passes that size to BasicTextLocationHelper. It then wraps one edited media
 * item in a composition and starts an HEVC export. A Handler polls progress every half second on
 * the calling thread while the transformer reports a running export. The transformer field is
 * shared between renderVideo and that polling task.
 */
package com.calbetia.autocapCommon.model.RenderModel;

import android.content.Context;
import android.os.Handler;

import androidx.media3.effect.OverlayEffect;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;

import app.export.video.ExportCallback;
import app.export.video.TextLayerFrameSource;

import androidx.media3.common.MediaItem;

import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import com.google.common.collect.ImmutableList;

import androidx.media3.effect.Crop;

public class TransformerRender {

    public enum HdrOption {
        Sdr,
        Hdr,
        HdrGL,

    }

    /**
     * Set by renderVideo and read by the progress poller; each call replaces it.
     */
    private Transformer transformer;
    private final Context context;
    private ExportCallback source;


    public TransformerRender(Context context, ExportCallback source) {

        this.context = context;
        this.source = source;
    }


    /**
     * With clip set, only the first four seconds are exported and no effects are applied.
     * Otherwise the whole input gets the overlay and crop.
     */
    public void renderVideo(String mediaUri, String outputPath, boolean clip) {
        AnalyticsModel.getInstance().logEventDeferred("transformer renderVideo start");


        Transformer.Builder builder = new Transformer.Builder(context);


        // Fallback size, used for each side the project records as zero.
        int surfaceWidth = 1024;
        int surfaceHeight = 768;

        if (VideoProjectManager.getInstance().getProject().originalWidth != 0)
            surfaceWidth = VideoProjectManager.getInstance().getProject().originalWidth;

        if (VideoProjectManager.getInstance().getProject().originalHeight != 0)
            surfaceHeight = VideoProjectManager.getInstance().getProject().originalHeight;


        // A vertical project must end with height above width, so 1920x1080 is swapped to
        // 1080x1920.
        if (VideoProjectManager.getInstance().getProject().isVertical()) {
            if (surfaceWidth > surfaceHeight) {
                int tmp = surfaceHeight;
                //swap
                surfaceHeight = surfaceWidth;
                surfaceWidth = tmp;
            }
        }

        // Normalized bounds of -1 to 1 on both axes keep the full frame, so Regular mode leaves
        // the picture uncropped.
        Crop transform = new Crop(-1, 1, -1, 1);

        // A null exportMode is handled like Regular.
        if (VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
            // scale relative to the size before the export mode is applied
            int originalWidth = surfaceWidth;
            int originalHeight = surfaceHeight;
            switch (VideoProjectManager.getInstance().getProject().exportMode) {
                case Square: {
                    // Takes the longer side, so 1080x1920 becomes 1920x1920.
                    surfaceWidth = Math.max(surfaceHeight, surfaceWidth);
                    surfaceHeight = surfaceWidth;
                    break;
                }
                case Story: {
                    if (VideoProjectManager.getInstance().getProject().isVertical()) {
                        // Division runs before multiplication, truncating first: 1920/16*9 = 1080,
                        // but 1000/16*9 = 62*9 = 558.
                        surfaceWidth = surfaceHeight / 16 * 9;
                    } else {
                        // A landscape width of 1920 gives 1920/9*16 = 213*16 = 3408 rows, a 9:16
                        // frame.
                        surfaceHeight = surfaceWidth / 9 * 16;
                    }
                    break;
                }
                case Facebook: {
                    if (VideoProjectManager.getInstance().getProject().isVertical()) {
                        // Width becomes four fifths of height: 1080x1920 turns into 1536x1920.
                        surfaceWidth = surfaceHeight / 5 * 4;
                    } else {
                        surfaceHeight = surfaceWidth / 4 * 5;
                    }
                    break;
                }
                case Twitter: {
                    if (VideoProjectManager.getInstance().getProject().isVertical()) {
                        // Width becomes five quarters of height: 1080x1920 turns into 2400x1920.
                        surfaceWidth = surfaceHeight / 4 * 5;
                    } else {
                        surfaceHeight = surfaceWidth / 5 * 4;
                    }
                    break;
                }
            }
            // Ratios of the new size to the size before the mode was applied. Square on 1080x1920
            // gives s_x = 1920/1080 ≈ 1.78 and s_y = 1.
            float s_x = (float) surfaceWidth / originalWidth;
            float s_y = (float) surfaceHeight / originalHeight;

            // The crop window is centred on the project's transformX/transformY offset, with
            // half-extents s_x and s_y in normalized units.
            transform = new Crop(-s_x + VideoProjectManager.getInstance().getProject().transformX, s_x + VideoProjectManager.getInstance().getProject().transformX, -s_y + VideoProjectManager.getInstance().getProject().transformY, s_y + VideoProjectManager.getInstance().getProject().transformY);
        }

        // Receives the final surface size, after orientation and export mode are applied, before
        // the export starts.
        BasicTextLocationHelper.getInstance().setSufaceSize(surfaceWidth, surfaceHeight);

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(mediaUri);
        if (clip) {
            MediaItem.ClippingConfiguration clippingConfiguration =
                    new MediaItem.ClippingConfiguration.Builder()
                            .setStartPositionMs(0L)
                            .setEndPositionMs(4000L)
                            .build();

            mediaItemBuilder.setClippingConfiguration(clippingConfiguration);
        }


        MediaItem mediaItem = mediaItemBuilder.build();

        Crop finalTransform = transform;

        TextLayerFrameSource textLayerFrameSource = new TextLayerFrameSource();
        OverlayEffect textOverlay = new OverlayEffect(ImmutableList.of(textLayerFrameSource));
        // Video effects run in list order, so the text is drawn first and the crop then also
        // applies to the overlay.
        Effects composition = new Effects(ImmutableList.of(), ImmutableList.of( textOverlay, finalTransform));

        EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(mediaItem).setEffects(composition).build();

        // Clipped exports are rebuilt from the same media item with no effects, dropping both the
        // overlay and the crop.
        if (clip) {
            editedMediaItem = new EditedMediaItem.Builder(mediaItem).build();
        }

        EditedMediaItemSequence playlist = new EditedMediaItemSequence.Builder(ImmutableList.of(editedMediaItem)).build();

        Composition edit = new Composition.Builder(playlist)
                .build();

        // Output is encoded as HEVC. Both callbacks rethrow any ExportCallback exception as an
        // unchecked RuntimeException on the listener's thread.
        transformer = new Transformer.Builder(context).setVideoMimeType("video/hevc").addListener(new Transformer.Listener() {
            @Override
            public void onError(Composition inputmediaItem, ExportResult exportResult, ExportException exportException) {
                AnalyticsModel.getInstance().logError("transformer renderError", exportException);

                try {
                    source.onError(exportException);

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onCompleted(Composition inputmediaItem, ExportResult exportResult) {
                AnalyticsModel.getInstance().logMessage("complete");
                AnalyticsModel.getInstance().logEventSimple("transformer renderVideo done");

                try {
                    // The callback gets the outputPath given to renderVideo, not a path taken from
                    // ExportResult.
                    source.onComplete(outputPath);

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).build();


        // start returns at once; the export runs in the background and ends through onCompleted or
        // onError.
        transformer.start(edit, outputPath);

        // One holder is reused by every poll.
        ProgressHolder progress = new ProgressHolder();
        // new Handler() binds to the calling thread's Looper, so renderVideo must run on a thread
        // that has one. The polls run on that same thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (transformer != null) {
                    // A state of 0 (PROGRESS_STATE_NOT_STARTED) means no export is running and
                    // ends the polling. Any other state reposts after 500 ms. progress.progress is
                    // only updated when progress is available, so a poll may repeat the previous
                    // value.
                    if (transformer.getProgress(progress) != 0) {
                        source.onProgress(progress.progress);
                        handler.postDelayed(this, 500);
                    }
                }
            }
        });

    }

}
