/*
 * Renders the text layer over a video with Media3 Transformer and reports progress, completion and
 * errors to an ExportCallback. render builds a background frame image sized by the project and
 * export mode, then applies crop, scale and the TextLayerFrameSource overlay to it. It repeats
 * that image ceil(getDuration() / 1,000,000) times, at least once, and composes the sequence with
 * the input video. The export runs asynchronously: its listener forwards completion or error,
 * while a Handler polls progress every 500 ms until the transformer reports no running export.
 * render must run on a thread with a Looper because the Handler is built without arguments.
 */
package app.export.video;

import res.BlankFrames;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.media3.effect.OverlayEffect;
import androidx.media3.effect.ScaleAndRotateTransformation;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

public class TextOverlayExporter {
    private final String inputUri;
    private final String outputPath;
    /**
     * Gets onProgress from the polling Handler and onComplete or onError from the listener or from
     * the setup catch.
     */
    private ExportCallback callback;
    private final Context context;

    public TextOverlayExporter(Context context, String inputUri, String outputPath,
                               ExportCallback callback) {
        this.context = context;
        this.inputUri = inputUri;
        this.outputPath = outputPath;
        this.callback = callback;
    }


    /**
     * Simulated elapsed seconds, grown by 0.5 per poll tick and reset to 0 at the start of each
     * render.
     */
    double progress;
    public void render() {
        try {
            progress = 0.0;
            MediaItem video = MediaItem.fromUri(Uri.parse(inputUri));

            // Default background frame; the Square and Story modes replace it below.
            String pngPath = "android.resource://" + context.getPackageName() + "/" + BlankFrames.defaultFrame;
           int pngWidth = 1024;
            int pngHeight = 768;
            // Width and height fall back separately, so originalWidth 0 with originalHeight 720
            // gives 1024x720.
            if (VideoProjectManager.getInstance().getProject().originalWidth != 0) {
                pngWidth = VideoProjectManager.getInstance().getProject().originalWidth;
            }
            if (VideoProjectManager.getInstance().getProject().originalHeight != 0) {
                pngHeight = VideoProjectManager.getInstance().getProject().originalHeight;
            }
            // Export mode overrides both the frame and any size chosen above; for example, a
            // 1280x720 project in Story mode renders at 1080x1920.
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Square) {
                pngPath = "android.resource://" + context.getPackageName() + "/" + BlankFrames.squareFrame;
                pngWidth = 1920;
                pngHeight = 1920;
            } else if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Story) {
                pngPath = "android.resource://" + context.getPackageName() + "/" + BlankFrames.storyFrame;
                pngWidth = 1080;
                pngHeight = 1920;
            }

            MediaItem image = MediaItem.fromUri(pngPath);

            Transformer transformer = new Transformer.Builder(context).build();


            OverlayEffect effect = new OverlayEffect(ImmutableList.of(new TextLayerFrameSource()));

            VideoProjectManager.getInstance().getProject().isVertical();
            float scale = VideoProjectManager.getInstance().getProject().scale;
            // Bounds of -1 to 1 on both axes span the whole frame in normalized coordinates, so
            // the full image is kept.
            Crop cropEffect = new Crop(-1, 1, -1, 1);
            // Must run before the export starts, because TextLayerFrameSource sizes each overlay
            // bitmap from these values.
            BasicTextLocationHelper.getInstance().setSufaceSize(pngWidth, pngHeight);
            ScaleAndRotateTransformation resizeAndEffectsEffect = new ScaleAndRotateTransformation.Builder().setScale(scale, scale).build();
            // Effects apply in list order: crop, then scaling by the project's scale factor, then
            // the text overlay.
            EditedMediaItem imageWithBackgroundTransparent = new EditedMediaItem.Builder(image)
                    .setEffects(new Effects(
                            ImmutableList.of(),
                            ImmutableList.of(cropEffect, resizeAndEffectsEffect, effect)))
                    .build();
            // The same item instance is added once per repetition.
            List<EditedMediaItem> repeatedImages = new ArrayList<>();
            // The duration is divided as a double before ceil runs, so 2,500,000 gives 3;
            // one overlay item is added per started unit.
            int times = (int) Math.ceil(VideoProjectManager.getInstance().getProject().getDuration() / 1000000.0);

            // A duration of 0 gives 0, and the image sequence needs at least one item.
            times = Math.max(1, times); // guard

        for (int i = 0; i < times; i++) {
                repeatedImages.add(imageWithBackgroundTransparent);
            }
            EditedMediaItemSequence imageSequence = new EditedMediaItemSequence.Builder(repeatedImages).build();


            EditedMediaItem imageItem = new EditedMediaItem.Builder(video).build();
            EditedMediaItemSequence videoSequence = new EditedMediaItemSequence.Builder(ImmutableList.of(imageItem)).build();

            // Composition: Overlay image on video
            Composition composition = new Composition.Builder(imageSequence, videoSequence).build();
            String tempBlankPath = new File(context.getCacheDir(), "temp_blank_video.mp4").getAbsolutePath();

            // Registered before start so completion and error events reach the callback; an
            // exception thrown by the callback is rethrown unchecked, not passed to onError.
            transformer.addListener(new Transformer.Listener() {
                @Override
                public void onCompleted(Composition composition, ExportResult result) {
                    AnalyticsModel.getInstance().logMessage("complete");
                    AnalyticsModel.getInstance().logEventSimple("transformer renderVideo done");

                    try {
                        TextOverlayExporter.this.callback.onComplete(outputPath);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(Composition composition, ExportResult result, ExportException exception) {
                    AnalyticsModel.getInstance().logError("transformer renderError", exception);
                    try {
                        TextOverlayExporter.this.callback.onError(exception);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Returns before the export ends, so the surrounding catch covers only setup and
            // start, and later failures arrive through the listener's onError.
            transformer.start(composition, outputPath);

            // One holder reused across polls; getProgress fills its progress field when a
            // percentage is available.
            ProgressHolder progressHolder = new ProgressHolder();
            Handler handler = new Handler();
            // The first tick runs as soon as the looper reaches it. While an export is running,
            // each tick posts itself again, and a tick that sees state 0 stops the loop without a
            // final onProgress.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (transformer != null) {
                        // progress state 0: no export running
                        if (transformer.getProgress(progressHolder) != 0) {
                            // Adds 0.5 per 500 ms tick; after the first tick, a duration of 20,000
                            // gives (int)(0.5 / 20000 * 1e5) = 2 percent.
                            progress += 0.5;

                            // For example, 10 elapsed seconds over a duration of 20,000 (ms) gives
                            // 50; it is capped at 90 when used.
                            int percent = (int) (progress / VideoProjectManager.getInstance().getProject().duration * 1e5);
                            //dont call 100% because its not done yet.
                            TextOverlayExporter.this.callback.onProgress(progressHolder.progress > 0 ? progressHolder.progress : progress > 0 ? Math.min(90, percent) : 0);                        //poll again after 500 ms
                            handler.postDelayed(this, 500);
                        }
                    }
                }


            });

        } catch (Exception e) {
            // Setup failures are logged with an empty message and passed to onError.
            AnalyticsModel.getInstance().logError("", e);
            callback.onError(e);
        }
    }

}
