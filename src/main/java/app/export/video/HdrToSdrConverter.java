/*
 * Converts a project's HDR source video to SDR with Media3 Transformer and, on success, points the
 * project at the converted file. convertHdrToSdrWithCodec first probes the first video track with
 * isHdrVideo, and non-HDR input runs onDone at once. HDR input is exported with MediaCodec tone
 * mapping, and an export error falls through convertHdrToSdr to the OpenGL tone-mapping export.
 * Both exports write to the path from getSdrTempFile and accept the result only when its read
 * duration equals the project duration. Each then turns the playback flag back off and runs
 * onDone. isHdrVideo rebuilds the static debugLog on every call.
 */
package app.export.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;

import java.io.File;
import java.io.IOException;

import storage.ExportPaths;

import androidx.media3.common.MediaItem;

import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.TransformationRequest;
import androidx.media3.transformer.Transformer;

/**
 * Holds only static members and is used through them, not through instances.
 */
public abstract class HdrToSdrConverter {
    /**
     * Package-private entry that goes straight to the OpenGL export with no HDR check; the codec
     * export's onError reaches it as its fallback.
     */
    static void convertHdrToSdr(Context context, VideoProject project, Runnable onDone) {
        transformHDRtoSDRwithOpenGL(context, project, onDone);
    }

    /**
     * Returns true only when the first video track's format reports the ST 2084 or HLG color
     * transfer. Before that it configures two decoders with the name MediaCodecList picks, the
     * second after the color format key is set, only to append their output formats to debugLog
     * and log it; each is released right after. An IOException from the extractor or from codec
     * creation is rethrown unchecked.
     */
    public static boolean isHdrVideo(String inputPath) {
        // Assignment, not append, so each call starts the shared log afresh.
        debugLog = "inputPath: " + inputPath;

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(inputPath);
            MediaFormat format = null;
            // Stops on the first track whose MIME type starts with video; the reset below leaves
            // format null when no track matches.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                    break;
                }
                format = null;
            }
            debugLog+= "\ninFormat: " + format;

            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            // The decoder is chosen for the track's own format, before the color format key is
            // changed below.
            String decoderName = codecList.findDecoderForFormat(format);
            Log.d("HdrUtils", "Found decoder " + decoderName);

            MediaFormat outputFormat = null;
            MediaCodec decoder = null;

            try {
                decoder = MediaCodec.createByCodecName(decoderName);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            debugLog+= "\ndecoderName: " + decoderName;
            decoder.configure(format, null, null, 0 );
            // Read right after configure and before any start; this output format feeds only the
            // log.
            outputFormat = decoder.getOutputFormat();
            decoder.release();
            extractor.release();

            debugLog+= "\noutputFormat: " + outputFormat;

            // Example: 54 for 10-bit, 21 for 8-bit
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 54);

            // The second decoder reuses the same codec name; only the format it is configured with
            // differs.
            String decoderName2 = decoderName;
            Log.d("HdrUtils", "Found alt decoder " + decoderName2);

            MediaCodec decoder2 = null;

            try {
                decoder2 = MediaCodec.createByCodecName(decoderName2);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            debugLog+= "\nAlt decoderName: " + decoderName2;
            decoder2.configure(format, null, null, 0);
            MediaFormat outFormat2 = decoder2.getOutputFormat();

            debugLog+= "\nalt outFormat: " + outFormat2;
            Log.d("HdrUtils", debugLog);
            decoder2.release();

            // a missing color-transfer key means the video is not HDR
            int colorTransfer;
            // The transfer is read from the extractor's track format, which by now also carries
            // the color format set above, not from either decoder's output format.
            try {
                colorTransfer = format.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
            } catch (NullPointerException e) {
                return false;
            }
            // Any other transfer value, such as a plain SDR transfer, gives false.
            return colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084 ||
                    colorTransfer == MediaFormat.COLOR_TRANSFER_HLG;


        }  catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Written by each isHdrVideo call and shared by all callers because it is static.
     */
    public static String debugLog;

    /**
     * Derives the SDR file from the path ExportPaths builds for the manager's current project with
     * the "sdr" tag, not from a project passed by the caller; both exports call it, so they target
     * the same file. Any failure is rethrown unchecked.
     */
    public static java.io.File getSdrTempFile(Context context) {
        java.io.File sdrTempFile;
        try {
            sdrTempFile = new java.io.File(ExportPaths.derivePath(context, VideoProjectManager.getInstance().getProject().originalMp4FilePath, "sdr"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sdrTempFile;
    }

    /**
     * Runs the HDR probe synchronously on the calling thread, then either runs onDone at once or
     * starts an asynchronous export whose listener runs onDone later, directly or through the
     * OpenGL fallback.
     */
    public static void convertHdrToSdrWithCodec(Context context, VideoProject project, Runnable onDone) {
        String inputPath = project.originalMp4FilePath;
        // 1. Detect color/HDR settings from the input video.

        if (!isHdrVideo(inputPath)) {
            AnalyticsModel.getInstance().logMessage("Not an HDR video");
            onDone.run();
            return;
        }
        AnalyticsModel.getInstance().logMessage("HDR video");

        // Set to true here and back to false by whichever listener ends the conversion.
        DisplayModel.getInstance().callback.setPlaybackEnabled(true);


        // HDR mode 1: tone map HDR to SDR using MediaCodec
        TransformationRequest colorSettings = new TransformationRequest.Builder().setHdrMode(1).build();
        java.io.File sdrTempFile = getSdrTempFile(context);

        Transformer transformer = new Transformer.Builder(context).addListener(new Transformer.Listener() {
            @Override
            public void onFallbackApplied(Composition composition, TransformationRequest requestedSettings, TransformationRequest supportedSettings) {
                Transformer.Listener.super.onFallbackApplied(composition, requestedSettings, supportedSettings);
            }

            @Override
            public void onCompleted(Composition composition, ExportResult result) {
                Transformer.Listener.super.onCompleted(composition, result);

                    // Accepts the output only when the duration read from it exactly equals the
                    // current project's duration; otherwise the project keeps its original path
                    // and onDone still runs.
                    if (VideoProjectManager.getInstance().readVideoMetadata(sdrTempFile.getPath()) == VideoProjectManager.getInstance().getProject().duration) {
                        project.originalMp4FilePath = sdrTempFile.getPath();
                    } else {
                        AnalyticsModel.getInstance().logMessage("HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_MEDIACODEC failed not the same length");
                    }
                DisplayModel.getInstance().callback.setPlaybackEnabled(false);

                onDone.run();
                AnalyticsModel.getInstance().logMessage("HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_MEDIACODEC done");

            }

            @Override
            public void onError(Composition composition, ExportResult result, ExportException exception) {
                Transformer.Listener.super.onError(composition, result, exception);
                // No logging here: the failure goes straight to the OpenGL export with the same
                // project and onDone, so onDone runs from that export's listener instead.
                convertHdrToSdr(context, project, onDone);
            }
        }).build();

        // One sequence holding a single item built from the input file path; the HDR mode is
        // copied from the request above, and start returns before the export ends, so the listener
        // delivers the outcome.
        transformer.start(new Composition.Builder(new EditedMediaItemSequence.Builder(new EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(new java.io.File(inputPath)))).build()).build()).setHdrMode(colorSettings.hdrMode).build(), sdrTempFile.getPath());

    }

    /**
     * An error here clears processing and still calls onDone.
     */
    private static void transformHDRtoSDRwithOpenGL(Context context, VideoProject project, Runnable onDone) {
        String inputPath = project.originalMp4FilePath;
        // HDR mode 2: tone map HDR to SDR using OpenGL
        TransformationRequest colorSettings = new TransformationRequest.Builder().setHdrMode(2).build();

        // Same path as the codec export, so a fallback run writes to the file the failed attempt
        // targeted.
        java.io.File sdrTempFile = getSdrTempFile(context);

        Transformer transformer = new Transformer.Builder(context).addListener(new Transformer.Listener() {
            @Override
            public void onFallbackApplied(Composition composition, TransformationRequest requestedSettings, TransformationRequest supportedSettings) {
                Transformer.Listener.super.onFallbackApplied(composition, requestedSettings, supportedSettings);

            }
            @Override
            public void onCompleted(Composition composition, ExportResult result) {
                Transformer.Listener.super.onCompleted(composition, result);

                // Same exact-duration check as the codec path; a mismatch only logs, and playback
                // is still switched off and onDone run below.
                if (VideoProjectManager.getInstance().readVideoMetadata(sdrTempFile.getPath()) == VideoProjectManager.getInstance().getProject().duration) {
                    project.originalMp4FilePath = sdrTempFile.getPath();
                    AnalyticsModel.getInstance().logMessage("transformHDRtoSDRwithOpenGL done");
                } else {
                    AnalyticsModel.getInstance().logMessage("transformHDRtoSDRwithOpenGL failed not the same length");
                }
                DisplayModel.getInstance().callback.setPlaybackEnabled(false);

                onDone.run();

            }
            @Override
            public void onError(Composition composition, ExportResult result, ExportException exception) {
                Transformer.Listener.super.onError(composition, result, exception);
                // The error is logged and not retried, and the project path stays unchanged.
                DisplayModel.getInstance().callback.setPlaybackEnabled(false);

                AnalyticsModel.getInstance().logError("HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL failed", exception);
                onDone.run();
            }
        }).build();

        // Same single-item composition shape as the codec export, differing only in HDR mode 2; it
        // also starts asynchronously.
        transformer.start(new Composition.Builder(new EditedMediaItemSequence.Builder(new EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(new java.io.File(inputPath)))).build()).build()).setHdrMode(colorSettings.hdrMode).build(), String.valueOf(sdrTempFile.getPath()));

    }


}
