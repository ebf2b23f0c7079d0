/*
 * Runs a trial transcode of the current project's original media to a temporary file and tells a
 * TranscodeListener whether it worked. prepare must come first: it creates the report list, takes
 * the project's dimensions and reads the source's audio and video formats into the encoder
 * settings. restart calls startEncoding, which builds a fresh MediaComposer, configures it for a
 * video or a still image, starts it and arms a 30-second timeout on a Handler. Results arrive
 * through listener: onMediaDone counts success only if the output file exists, while onError
 * either fails or retries once in another mode.
 */
package app.analysis;

import mediasource.AudioMediaSource;
import mediasource.TrimRange;

import mediacomposer.AudioFormatInfo;
import mediacomposer.ComposerCallback;
import mediacomposer.MediaComposer;
import mediacomposer.MediaFormatReader;
import mediacomposer.MediaUriSource;
import mediacomposer.SegmentTrack;
import mediacomposer.VideoFormatInfo;

import encoding.AudioEncoderConfig;
import encoding.MediaSourceContext;
import encoding.VideoEncoderConfig;

import effects.RotationConfig;

import storage.ExportPaths;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.calbetia.autocapCommon.m4m.domain.FileSegment;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class VideoTranscoder {
    protected String videoMime = "video/avc";
    /**
     * Video defaults; prepare replaces the size from the project and readSourceFormats replaces
     * the bit rate.
     */
    protected int videoWidth, videoHeight, videoBitRate = 10000, frameRate = 30, iFrameInterval = 1;

    protected String audioMime = "audio/mp4a-latm";
    /**
     * Audio defaults, overwritten by readSourceFormats when the source has an audio track.
     */
    protected int audioSampleRate = 44100, audioChannelCount = 2, audioBitRate = 96 * 1024;
    Context context;

    protected MediaComposer transcoder;
    protected MediaSourceContext source;
    protected int timeoutMillis = 30 * 1000;
    String outputPath;

    /**
     * fallbackMode and audioResent are set once each in onError and never cleared, so each kind of
     * retry happens at most once per instance; setupFailed keeps startEncoding from starting a
     * composer whose setup threw.
     */
    boolean fallbackMode = false;
    boolean audioResent = false;
    boolean setupFailed = false;

    TranscodeListener callback;

    public VideoTranscoder(Context context, TranscodeListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * When DisplayModel's pendingTag holds an AudioMediaSource its sample rate and channel count
     * are used; otherwise the fields from readSourceFormats or their defaults. Bit rate and
     * profile are the same in both branches.
     */
    protected void setupAudioTrack(MediaComposer audioTrackComposer) {
        if (DisplayModel.getInstance().pendingTag != null && DisplayModel.getInstance().pendingTag instanceof AudioMediaSource) {
            AudioFormatInfo audioFormat = (AudioFormatInfo) DisplayModel.getInstance().pendingTag;
            AudioEncoderConfig audioConfig = new AudioEncoderConfig(audioMime, audioFormat.getSampleRate(), audioFormat.getChannelCount());
            audioConfig.setBitRate(audioBitRate);
            audioConfig.setAacProfile(2);
            audioTrackComposer.setTargetAudioFormat(audioConfig);
        } else {
            AudioEncoderConfig audioConfig = new AudioEncoderConfig(audioMime, audioSampleRate, audioChannelCount);
            audioConfig.setBitRate(audioBitRate);
            audioConfig.setAacProfile(2);
            audioTrackComposer.setTargetAudioFormat(audioConfig);
        }
    }

    /**
     * The rotation comes from TextLayerPlayer's shared logoPadding, so callers set it first; the
     * size is passed in because fallback mode swaps it.
     */
    protected void setupVideoTrack(MediaComposer videoTrackComposer, int width, int height) {
        VideoEncoderConfig videoConfig = new VideoEncoderConfig(videoMime, width, height);
        videoConfig.setBitRate(videoBitRate);
        videoConfig.setFrameRate(frameRate);
        videoConfig.setIFrameInterval(iFrameInterval);
        videoConfig.setRotation(TextLayerPlayer.getInstance().logoPadding);
        videoTrackComposer.setTargetVideoFormat(videoConfig);
    }

    protected AudioFormatInfo audioFormat = null;
    protected VideoFormatInfo videoFormat = null;
    protected MediaFormatReader extractor = null;

    /**
     * Each getter is wrapped on its own so one missing key does not lose the others; a label for
     * each failed field is appended to errorTag and stored in report as VidConfigureErr. If the
     * reader itself fails, only the message is logged and all fields keep their earlier values.
     * report must already exist, which prepare ensures.
     */
    protected void readSourceFormats() {
        String errorTag = "";
        try {

            extractor = new MediaFormatReader(new MediaSourceContext(context));
            extractor.setDataSource(new MediaUriSource(VideoProjectManager.getInstance().getProject().originalMp4FilePath));
            audioFormat = (AudioFormatInfo) extractor.getAudioFormat();

            if (audioFormat == null) {
                AnalyticsModel.getInstance().logInfo("no audio format");
            } else {
                try {
                    audioSampleRate = audioFormat.getSampleRate();
                } catch (Exception ex) {
                    errorTag += " audioSampleRate ";
                }
                try {
                    audioChannelCount = audioFormat.getChannelCount();
                } catch (Exception ex) {
                    errorTag += " audioChannelCount ";
                }
                try {
                    audioBitRate = audioFormat.getBitRate();
                } catch (Exception ex) {
                    errorTag += " audioBitRate ";
                }
            }

            videoFormat = (VideoFormatInfo) extractor.getVideoFormat();
            if (videoFormat == null) {
                AnalyticsModel.getInstance().logInfo("no videoFormat ");
            } else {
                int inputVideoBitrate;
                try {
                    inputVideoBitrate = videoFormat.getBitRate();
                    videoBitRate = inputVideoBitrate;
                } catch (Exception ex) {
                    // For the estimate below, 1920x1080 at 30 fps gives (1920 + 1080) * 30 / 30 /
                    // 500 = 6, times 2000 = 12000.
                    errorTag += " videoBitRateInKBytes ";
                    // Estimate the bit rate from the frame size and frame rate
                    videoBitRate = (int) Math.floor((double) (videoWidth + videoHeight) * frameRate / 30.0 / 500.0) * 2000;
                }
            }
        } catch (Exception e2) {
            String msg = (e2.getMessage() != null) ? e2.getMessage() : e2.toString();
            AnalyticsModel.getInstance().logInfo(msg);
        }

        // errorTag changes only by concatenation, which makes a new string, so this reference test
        // is true exactly when some getter failed.
        if (errorTag != "")
            report.add(new Pair<>("VidConfigureErr", errorTag));
    }

    /**
     * Raw list of Pair entries for analytics, created fresh by prepare and logged whole on
     * failure.
     */
    List report;

    public void prepare() {
        report = new ArrayList(5);
        // With pendingTag cleared, the first attempt takes the default audio branch and the
        // audio-resend retry stays off until pendingTag is set again.
        DisplayModel.getInstance().pendingTag = null;
        videoWidth = VideoProjectManager.getInstance().getProject().originalWidth;
        videoHeight = VideoProjectManager.getInstance().getProject().originalHeight;
        String model = AnalyticsModel.getInstance().getDeviceName();
        // This device model is given a height of 1072 instead of 1080
        if (model.indexOf("Redmi Note 4X") > -1) {
            videoHeight = (videoHeight == 1080) ? 1072 : videoHeight;
        }

        readSourceFormats();


    }

    /**
     * Created in startEncoding; onError and onMediaDone remove timeoutTask from it.
     */
    Handler handler;

    /**
     * Every branch below asks setupVideoTrack for 720x720; fallback mode also sets enabledFlag and
     * overrides the rotation with 270. logoPadding is set first because setupVideoTrack reads it,
     * and source must already exist, which startEncoding ensures.
     */
    protected void encodeStill(MediaComposer videoTranscoder) throws IOException {
        TextLayerPlayer.getInstance().logoPadding = VideoProjectManager.getInstance().getProject().rotationDegree;
        videoTranscoder.addImageSource(VideoProjectManager.getInstance().getProject().originalMp4FilePath, 5 * 1000 * 1000, 720, 720);
        outputPath = ExportPaths.getTempVideoPath(context);
        videoTranscoder.setTargetFile(outputPath);
        BasicTextLocationHelper.getInstance().setSufaceSize(720, 720);

        if (fallbackMode) {
            TextLayerPlayer.getInstance().enabledFlag = true;
            TextLayerPlayer.getInstance().logoPadding = 270;
            setupVideoTrack(videoTranscoder, 720, 720);
        } else {
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Regular)
                setupVideoTrack(videoTranscoder, 720, 720);
            else {
                if (VideoProjectManager.getInstance().getProject().rotationDegree == 90 || VideoProjectManager.getInstance().getProject().rotationDegree == 270) {
                    setupVideoTrack(videoTranscoder, 720, 720);
                } else
                    setupVideoTrack(videoTranscoder, 720, 720);
            }
        }
        setupAudioTrack(videoTranscoder);
        RotationConfig rotation = new RotationConfig(VideoProjectManager.getInstance().getProject().rotationDegree, source.getRenderContext());
        rotation.setSegment(new FileSegment(0, 0));
        videoTranscoder.addVideoEffect(rotation);
    }

    /**
     * Setup errors skip listener: setupFailed tells startEncoding not to start, onFailure is
     * called directly, and no timeout is ever posted.
     */
    protected void encodeVideo(MediaComposer videoTranscoder) {
        try {
            videoTranscoder.addSourceFile(VideoProjectManager.getInstance().getProject().originalMp4FilePath);
            outputPath = ExportPaths.getTempVideoPath(context);
            videoTranscoder.setTargetFile(outputPath);
            videoTranscoder.setTrackSegment(1, new FileSegment(0, 3000));

            // In fallback mode a 1920x1080 source is encoded as 1080x1920, alongside the 270
            // rotation set in onError.
            if (fallbackMode)
                setupVideoTrack(videoTranscoder, videoHeight, videoWidth);
            else {
                setupVideoTrack(videoTranscoder, videoWidth, videoHeight);
            }
            setupAudioTrack(videoTranscoder);
            // Long videos are only checked over their first three seconds
            if (VideoProjectManager.getInstance().getProject().getDuration() > 5000000L) {
                // The cast relies on the first source being the file added above; durations of
                // 5000000 or less are encoded whole.
                SegmentTrack segmentTrack = (SegmentTrack) videoTranscoder.getSourceFiles().get(0);
                segmentTrack.addTrimRange(new TrimRange(0, 3000000L));
            }
        } catch (Exception ex) {
            setupFailed = true;
            reportError(ex);
            callback.onFailure(ex, AnalyticsModel.getInstance().getPendingPairs());
            AnalyticsModel.getInstance().logEventPairs("CheckVideoTranscode fail err", report);
            AnalyticsModel.getInstance().logError(".", ex);
        }
    }

    public ComposerCallback listener = new ComposerCallback() {
        @Override
        public void onMediaProgress(float progress) {

        }


        // Chooses by lower-cased message text, using toString when the message is null:
        // bufferoverflow retries once with audioResent if pendingTag holds an AudioMediaSource,
        // divide by zero fails, an ArrayIndexOutOfBoundsException outside fallback mode retries
        // once in fallback mode, and anything else fails. Each branch first removes timeoutTask so
        // the timer cannot raise a second error. Retries return early because restart sets a new
        // output path; failures count an unsupported file, log the report and then delete the
        // partial output.
        @Override
        public void onError(Exception exception) {
            AnalyticsModel.getInstance().logError("", exception);
            try {
                String msg = (exception.getMessage() != null) ? exception.getMessage() : exception.toString();
                if (msg.toLowerCase().indexOf("bufferoverflow") > -1) {
                    handler.removeCallbacks(timeoutTask);
                    if (audioResent || DisplayModel.getInstance().pendingTag == null || !(DisplayModel.getInstance().pendingTag instanceof AudioMediaSource)) {
                        callback.onFailure(exception, AnalyticsModel.getInstance().getPendingPairs());
                        reportError(exception);
                        UserStatsNew.getInstance().unSupportedCount++;
                        AnalyticsModel.getInstance().logEventPairs("CheckVideoTranscode fail err", report);
                    } else {
                        audioResent = true;
                        AnalyticsModel.getInstance().logMessage("audio resend");
                        restart();
                        return;
                    }
                } else if (msg.toLowerCase().indexOf("divide by zero") > -1) {
                    handler.removeCallbacks(timeoutTask);
                    callback.onFailure(exception, AnalyticsModel.getInstance().getPendingPairs());
                    reportError(exception);
                    UserStatsNew.getInstance().unSupportedCount++;
                    AnalyticsModel.getInstance().logEventPairs("CheckVideoTranscode fail err", report);
                } else if (!fallbackMode && exception instanceof ArrayIndexOutOfBoundsException) {
                    // Retry once in fallback mode with a rotation of 270 degrees
                    handler.removeCallbacks(timeoutTask);
                    // logoPadding feeds setupVideoTrack on the next attempt.
                    TextLayerPlayer.getInstance().logoPadding = 270;
                    if (videoFormat != null)
                        videoFormat.setRotation(270);
                    fallbackMode = true;
                    restart();
                    return;
                } else {
                    handler.removeCallbacks(timeoutTask);
                    reportError(exception);
                    callback.onFailure(exception, AnalyticsModel.getInstance().getPendingPairs());
                    UserStatsNew.getInstance().unSupportedCount++;
                    AnalyticsModel.getInstance().logEventPairs("CheckVideoTranscode fail err", report);
                }

                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
                AnalyticsModel.getInstance().logError(",", ex);
            }
        }

        // Success is judged only by the output file existing, and the file is then deleted;
        // VIDresend marks a success that needed a retry.
        @Override
        public void onMediaDone() {
            try {
                handler.removeCallbacks(timeoutTask);
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                    callback.onSuccess();
                    if (fallbackMode || audioResent)
                        AnalyticsModel.getInstance().addPair(new Pair<>("VIDresend", "success"));
                } else {
                    callback.onFailure(new Exception("mediadone"), AnalyticsModel.getInstance().getPendingPairs());
                }
                System.gc();
            } catch (Exception ex) {
            }
        }

        @Override
        public void onMediaStart() {

        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaStop() {

        }
    };

    /**
     * Posted timeoutMillis after start and, unless removed first, fails the run through onError.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Exception e = new Exception("operation timed out");
            listener.onError(e);
        }
    };

    /**
     * Adds the message, the stack trace in pieces of at most 250 characters keyed VidErrorTrace0,
     * VidErrorTrace1 and so on, the size as for example 1920X1080, and the file path, then passes
     * the whole report to the analytics pending pairs. Exceptions are swallowed so reporting
     * cannot interrupt the failure path.
     */
    public void reportError(Exception ex) {
        try {
            String msg = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
            report.add(new Pair<>("VidErrorMessage", msg));
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String msg2 = sw.toString();
            int blockSize = 250;
            int part = 0, currentOffset = 0;
            while (currentOffset < msg2.length()) {
                int end = currentOffset + blockSize;
                int startIndex = currentOffset;
                int endIndex = (end < msg2.length()) ? end : msg2.length();
                String key = "VidErrorTrace" + part;
                report.add(new Pair<>(key, msg2.substring(startIndex, endIndex)));
                currentOffset = currentOffset + blockSize + 1;
                part++;
            }
            report.add(new Pair<>("VidWH", VideoProjectManager.getInstance().getProject().originalWidth + "X" + VideoProjectManager.getInstance().getProject().originalHeight));
            report.add(new Pair<>("VidFile", VideoProjectManager.getInstance().getProject().originalMp4FilePath));
            AnalyticsModel.getInstance().addPairs(report);
        } catch (Exception e4) {

        }
    }

    /**
     * Runs startEncoding and turns any exception, such as an IOException from addImageSource, into
     * onFailure plus a logged report; onError uses it for both retries.
     */
    public void restart() {
        System.gc();
        try {
            startEncoding();
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logInfo(ex.getMessage());
            callback.onFailure(ex, AnalyticsModel.getInstance().getPendingPairs());
            reportError(ex);
            AnalyticsModel.getInstance().logEventPairs("CheckVideoTranscode fail err", report);
        }
    }


    /**
     * Each call builds a new MediaSourceContext and MediaComposer, so a retry starts with fresh
     * composer state while fallbackMode and audioResent steer the setup.
     */
    protected void startEncoding() throws IOException {
        source = new MediaSourceContext(context);
        transcoder = new MediaComposer(source, listener);
        setupFailed = false;
        if (VideoProjectManager.getInstance().getProject().isVideoOrigin())
            encodeVideo(transcoder);
        else
            encodeStill(transcoder);
        if (setupFailed)
            return;
        transcoder.start();
        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one;
        // the timer starts only after the composer has started.
        handler = new Handler();
        handler.postDelayed(timeoutTask, timeoutMillis);

        AnalyticsModel.getInstance().logInfo("transcode started l:" + TextLayerPlayer.getInstance().showLogo);
    }

    /**
     * In every call here, onFailure receives AnalyticsModel's pending pairs, not the report list.
     */
    public interface TranscodeListener {
        public void onSuccess();

        public void onFailure(Exception ex, List report);
    }
}
