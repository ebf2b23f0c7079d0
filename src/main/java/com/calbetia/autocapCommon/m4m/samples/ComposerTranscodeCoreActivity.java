/*
 * Renders the current video project, with its caption layer, into an MP4 file, and then offers
 * preview, sharing, subtitle export and purchases. A save goes through startTranscode, which runs
 * either the MediaComposer pipeline or a TransformerRenderer. The composer pipeline is built by
 * configureFileSource or configureUriSource together with the audio and video track setup. Both
 * paths report to the single transcodeListener, which drives the progress UI and walks a chain of
 * retry fallbacks on errors, using the retry flags. On success it calls onTranscodeFinished to log
 * stats, publish the file and show the result panel, while billing callbacks toggle the watermark
 * UI and can start a new render without it.
 */
package com.calbetia.autocapCommon.m4m.samples;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calbetia.autocapCommon.m4m.domain.FileSegment;
import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.BillingManager;
import com.calbetia.autocapCommon.model.FfmpegTranscoder;
import com.calbetia.autocapCommon.model.SubtitleExporter;
import com.calbetia.autocapCommon.model.TranslationManager;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.editLayer.util.WordTouchListener;
import com.calbetia.autocapCommon.visual.views.SignInActivity;

import base.BaseActivity;

import compat.ResourceCompat;

import mediaandroid.AudioFormatAndroid;
import mediaandroid.MediaObjectFactory;
import mediaandroid.VideoFormatAndroid;

import mediaapi.AudioFormat;
import mediaapi.MediaComposer;
import mediaapi.MediaFileInfo;
import mediaapi.MediaUri;
import mediaapi.ProgressListener;
import mediaapi.VideoFormat;

import mediadomain.ExtractedAudioFormat;
import mediadomain.SurfaceWrapper;

import mediaeffects.OverlayEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import popups.LogoPopup;
import popups.SubscriptionPopup;
import popups.SupportPopup;
import popups.TranslatePopup;

import res.ArrayIds;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import storage.OutputFiles;

import transformer.TransformerListener;
import transformer.TransformerRenderer;

import util.DimensionUtils;

/**
 * Also serves as the SurfaceHolder callback for the source frame preview and as the billing
 * listener, so purchase and product results are delivered straight to this activity.
 */
public class ComposerTranscodeCoreActivity extends BaseActivity
        implements
        SurfaceHolder.Callback, BillingManager.BillingListener {

    /**
     * Built from the launch intent's "srcUri1" extra; the URI-based composer setup and
     * initTranscoder's format probe both read it.
     */
    protected MediaUri sourceUri;
    /**
     * Created anew for each composer run in startComposer; configureFileSource takes its EGL
     * helper for the overlay effect, so it must exist before that setup runs.
     */
    protected MediaObjectFactory mediaSource;
    /**
     * Probe for the source: it supplies duration, audio and video formats, and draws a frame onto
     * the preview surface; it never writes the output file.
     */
    protected MediaFileInfo transcoder = null;
    /**
     * Non-null only while a composer run exists. startComposer builds one only when this is null,
     * and the done and error handlers clear it so the next attempt gets a fresh instance.
     */
    protected MediaComposer composer = null;
    protected String srcMediaName = null;
    protected String mediaName = null;
    /**
     * Output file path. It starts from the intent extra, each composer source setup replaces it
     * with a fresh path, and the transformer, preview, gallery copy, media scan and share all read
     * it.
     */
    protected String dstMediaPath = null;

    protected TextView infoText;
    protected TextView durationText;
    protected TextView statusText;
    private TextView channelCountText;
    /**
     * Despite its name, this view shows the source audio sample rate (it is bound to the
     * sampleRateText view).
     */
    private TextView refreshViews;

    protected ProgressBar progressBar;
    protected Button saveButton;
    protected Button cancelButton;
    Button shareButton;
    Button srtButton;
    protected ImageView previewImage;
    ImageView logoImage;
    LogoPopup logoPopup;
    /**
     * Raw list of Pair<String,Object> entries gathered during one export attempt and sent along
     * with error logs; startTranscode replaces it and the final failure branch clears it.
     */
    List transcodeLog;
    protected Spinner resolutionSpinner;
    protected Spinner qualitySpinner;
    /**
     * Source duration in microseconds from the probe; showDuration turns it into whole seconds.
     */
    protected long durationMicros = 0;
    /**
     * Source audio format from the probe. When it is null, the sample rate and channel count
     * fields keep their defaults.
     */
    protected AudioFormat audioFormat = null;

    /**
     * Flags read by the onError cascade, each allowing one specific fallback. The final failure
     * branch resets all three, and user-started saves and renders reset the flip and audio flags.
     */
    boolean verticalFlipRetry = false;
    boolean audioRetry = false;
    boolean regularRetry = false;
    boolean restartPending = false;
    /**
     * Set only by the rotation render actions. From then on, configureVideoTrack applies the
     * rotation fix on every later track setup in this activity.
     */
    boolean rotationRequested = false;
    protected VideoFormat videoFormat = null;
    protected String videoMime = "video/avc";

    /**
     * Starting video bitrate, which initTranscoder replaces with the source bitrate or a
     * size-based estimate for video-origin projects.
     */
    protected int videoBitrate = 10 * 1000;
    protected int frameRate = 30;
    protected int iFrameInterval = 1;
    protected String audioMime = "audio/mp4a-latm";
    protected int audioSampleRate = 44100;
    protected int audioChannelCount = 2;
    /**
     * Acts as a floor: initTranscoder raises it to the source audio bitrate when that is higher
     * and never lowers it.
     */
    protected int audioBitrate = 128000;
    FrameLayout progressContainer;
    VideoView videoView;
    String removeWatermarkSku = "remove_watermark";
    String monthlySubSku = "monthly_sub_5";
    String yearlySubSku = "yearly_subsciption_01";
    String speakerMonthlySku = "speaker_monthly_1";
    String speakerYearlySku = "speaker_yearly_subscription_1";

    /**
     * Target output size. initSpinners sets it first from the project and the export mode, and the
     * verticalFlipRetry branches of the source setup may rewrite it.
     */
    protected int outputWidth;
    protected int outputHeight;
    SkuDetails skuDetails;
    List productList;
    Map purchaseMap;
    Bitmap previewBitmap;

    /**
     * Set by onDestroy when a composer was running, so a completion callback that arrives later
     * skips all view work.
     */
    private boolean isDestroyed = false;

    /**
     * Shared progress sink for the composer, the transformer and the ffmpeg path. Callbacks can
     * come from worker threads, so every UI change is posted with runOnUiThread.
     */
    public ProgressListener transcodeListener = new ProgressListener() {

        @Override
        public void onMediaStart() {
            try {

                // Locks both spinners and swaps the save and share buttons for the progress panel
                // until the render ends or fails.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);

                        resolutionSpinner.setEnabled(false);
                        qualitySpinner.setEnabled(false);
                        setTranscodingState(true);
                        saveButton.setVisibility(View.INVISIBLE);
                        shareButton.setVisibility(View.INVISIBLE);
                        progressContainer.setVisibility(View.VISIBLE);
                        findViewById(ViewIds.resultButtons).setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void onMediaDone() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity's views are gone once it is destroyed, so neither the
                        // finishing work nor the composer reset runs.
                        if (isDestroyed)
                            return;

                        setTranscodingState(false);
                        onTranscodeFinished();
                        // Clearing the composer here lets the next startComposer call build a new
                        // instance instead of only logging.
                        composer = null;
                        System.gc();
                    }
                });
            } catch (Exception e) {

            }

        }

        @Override
        public void onMediaPause() {
        }

        @Override
        public void onMediaStop() {
        }

        @Override
        public void onMediaProgress(float p) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // p runs from 0 to 1 and the bar maximum is 100 (set in onCreate), so p =
                        // 0.37 shows as 37.
                        progressBar.setProgress((int) (progressBar.getMax() * p));
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(final Exception error) {
            // Logged before any handling, so every failure is recorded, including those that are
            // then retried.
            AppLogger.getInstance().logException("", error);
            try {

                String message = "";
                if (error != null && error.getMessage() != null)
                    message = error.getMessage();
                // Cleared at once on the calling thread, so a retry started from the posted
                // runnable can construct a fresh composer.
                composer = null;

                final String finalMessage = message;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error whose message is exactly "ffmpg failed" skips every fallback
                        // and goes straight to an alert showing the message.
                        if (finalMessage.equals("ffmpg failed")) {
                            setTranscodingState(false);

                            String errorMessage = error.getMessage() != null ? error.getMessage() : error.toString();
                            showAlert(getResources().getString(StringIds.transcodeFailed) + "\n" + errorMessage, null);
                            AppLogger.getInstance().logEvent("transcode ffmpg fail err");
                            return;
                        }
                        try {

                            // retry with another render configuration before reporting the failure
                            transcodeLog.add(new Pair<String, Object>("resend", outputWidth + "X" + outputHeight + " fr" + frameRate));
                            // First fallback: an index error in Regular mode before any flip retry
                            // turns on the caption layer's vertical flip. On the next run, the
                            // source setup then takes the forced 270-degree branch.
                            if (!verticalFlipRetry
                                    && error instanceof ArrayIndexOutOfBoundsException
                                    && (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular)) {
                                AppLogger.getInstance().logParam(new Pair<String, Object>("VIDresend", "Regular verticalFlip"));
                                TextLayerPlayer.getInstance().verticalFlip = true;
                                verticalFlipRetry = true;
                                startTranscode();
                            } else if (!audioRetry
                                    && DisplayModel.getInstance().substituteAudioFormat != null
                                    && DisplayModel.getInstance().substituteAudioFormat instanceof ExtractedAudioFormat) {
                                // Second fallback: when a substitute extracted audio format is
                                // active, the export is simply run once more. configureAudioTrack
                                // keeps taking the sample rate and channel count from that
                                // substitute.
                                audioRetry = true;
                                AppLogger.getInstance().logParam(new Pair<String, Object>("VIDresend", "Audio resend"));

                                startTranscode();
                            } else if (!verticalFlipRetry
                                    && VideoProjectManager.getInstance().getCurrentProject().exportMode != null
                                    && (VideoProjectManager.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular)) {
                                // Third fallback for non-Regular modes: the flag alone makes the
                                // source setup recompute the output size from the original
                                // dimensions and the mode, while the flip stays off.
                                verticalFlipRetry = true;

                                startTranscode();
                                AppLogger.getInstance().logParam(new Pair<String, Object>("sqaure VIDresend", VideoProjectManager.getInstance().getCurrentProject().exportMode.name() + "  vid"));
                                transcodeLog.add(new Pair<String, Object>("sqaure resend", outputWidth + "X" + outputHeight + " fr" + frameRate));
                            } else if (
                                    error instanceof ArrayIndexOutOfBoundsException
                                            && verticalFlipRetry
                                            && !TextLayerPlayer.getInstance().verticalFlip
                                            && VideoProjectManager.getInstance().getCurrentProject().exportMode != null
                                            && (VideoProjectManager.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular)) {

                                // If the non-Regular retry still fails with an index error, the
                                // flip itself is turned on. This branch runs once, while the flip
                                // is still off.
                                TextLayerPlayer.getInstance().verticalFlip = true;
                                verticalFlipRetry = true;
                                startTranscode();
                                AppLogger.getInstance().logParam(new Pair<String, Object>("sqaure VIDresend", VideoProjectManager.getInstance().getCurrentProject().exportMode.name() + "  vid"));
                                transcodeLog.add(new Pair<String, Object>("sqaure resend", outputWidth + "X" + outputHeight + " fr" + frameRate));
                            } else if (!regularRetry
                                    && VideoProjectManager.getInstance().getCurrentProject().exportMode != null
                                    && (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular)) {
                                // Last fallback for Regular mode: the render is handed once to the
                                // TransformerRenderer, whose errors come back through this same
                                // handler.
                                regularRetry = true;

                                startTransformerRender();
                            } else {
                                // Every fallback has been used. The flags are reset so the next
                                // user save starts the whole cascade again, and the gathered log
                                // goes out before the report dialog.
                                verticalFlipRetry = false;
                                audioRetry = false;
                                regularRetry = false;
                                logError(error);
                                AppLogger.getInstance().logErrorParams("transcode fail err", transcodeLog);

                                showErrorDialog("err", error);
                                AppLogger.getInstance().logException("transcode fail err", error);
                                transcodeLog.clear();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            } catch (Exception e) {
                // Reached only if posting to the UI thread itself fails; the error was already
                // logged at the top.
                AppLogger.getInstance().logException(",", e);
            }

        }
    };


    /**
     * Runs on the UI thread after a successful render. The logging block sits in a try that
     * swallows failures, so a logging problem never stops the result UI that follows.
     */
    private void onTranscodeFinished() {
        try {
            TextLayerPlayer.getInstance().onRenderFinished();
            UserStatsNew.getInstance().totalTranscodes++;
            List l = new ArrayList();
            String ratio = "";
            // Only non-default values are added. Scale 1.5, transformX 0 and transformY 0.2 give
            // "S:1.5Ty:0.2"; scale 1 with no translation gives an empty string.
            ratio += VideoProjectManager.getInstance().getCurrentProject().scale == 1 ? "" : "S:" + VideoProjectManager.getInstance().getCurrentProject().scale;
            ratio += VideoProjectManager.getInstance().getCurrentProject().transformX == 0.0f ? "" : ("Tx:" + VideoProjectManager.getInstance().getCurrentProject().transformX);
            ratio += VideoProjectManager.getInstance().getCurrentProject().transformY == 0.0f ? "" : ("Ty:" + VideoProjectManager.getInstance().getCurrentProject().transformY);
            l.add(new Pair<String, Object>("VidTr", " Logo " + TextLayerPlayer.getInstance().showWatermark +
                    " exp:" + VideoProjectManager.getInstance().getCurrentProject().exportMode.name() + " " + outputWidth + " X " + outputHeight + " " + ratio));

            // Edited sentences take precedence; the model's sentences are counted only when the
            // project has no edits.
            List<DisplaySentence> sentences = VideoProjectManager.getInstance().getCurrentProject().editedDisplaySentences != null ?
                    VideoProjectManager.getInstance().getCurrentProject().editedDisplaySentences : DisplayModel.getInstance().getDisplaySentences();
            int sen = sentences.size();
            int numOfPre = VideoProjectManager.getInstance().getCurrentProject().staticObjects != null ? VideoProjectManager.getInstance().getCurrentProject().staticObjects.size() : 0;

            NumberFormat formater = new DecimalFormat("0.00");

            l.add(new Pair<String, Object>("VidSentences", "sen: " + sen + " Stat:" + numOfPre + " VidID:"
                    + VideoProjectManager.getInstance().getCurrentProject().created_time_id + " orgfile:" + VideoProjectManager.getInstance().getCurrentProject().originalMp4FilePath));
            l.add(new Pair<String, Object>("VidDefaultLoaction",
                    DisplayModel.getInstance().defaultLocation.implemantingDisplaySentenceClass + "_f:" + DisplayModel.getInstance().defaultLocation.fontName + " a:" + DisplayModel.getInstance().defaultLocation.isAnimated + " h:" + DisplayModel.getInstance().defaultLocation.ishighLighted + " f:" + DisplayModel.getInstance().defaultLocation.fitFrmae +
                            " uniques:" + formater.format(VideoProjectManager.getInstance().getCurrentProject().getUniqueSentencePercent())));

            // Recounted from zero as the sum of word items over the edited sentences. Two
            // sentences of 4 and 6 words give 10; with no edits it stays 0.
            VideoProjectManager.getInstance().getCurrentProject().sttSavedWords = 0;
            if (VideoProjectManager.getInstance().getCurrentProject().editedDisplaySentences != null)
                for (DisplaySentence ds : VideoProjectManager.getInstance().getCurrentProject().editedDisplaySentences) {
                    VideoProjectManager.getInstance().getCurrentProject().sttSavedWords += ds.wordItems.size();
                }
            l.add(new Pair<String, Object>("Vidstt", "recognized: " + VideoProjectManager.getInstance().getCurrentProject().sttRecognizedWords + " changed:" + VideoProjectManager.getInstance().getCurrentProject().sttChangedWords + " saved:" + VideoProjectManager.getInstance().getCurrentProject().sttSavedWords));

            AppLogger.getInstance().logEventParams("transcode video", l);

            // On SDK 30 and above, the file is also copied into the shared Movies collection
            // through MediaStore.
            if (Build.VERSION.SDK_INT > 29) {
                saveToGallery();
            }
        } catch (Exception e) {

        }
        // A flip switched on by a retry is undone after success, together with the project
        // rotation, so the next export starts unrotated.
        if (TextLayerPlayer.getInstance().verticalFlip) {

            TextLayerPlayer.getInstance().verticalFlip = false;
            VideoProjectManager.getInstance().getCurrentProject().rotationDegree = 0;
        }
        progressContainer.setVisibility(View.GONE);
        LinearLayout buttons = findViewById(ViewIds.resultButtons);
        buttons.setVisibility(View.VISIBLE);

        // With the watermark off, the share and subtitle buttons stay hidden; with the watermark
        // on, both are shown.
        if (!TextLayerPlayer.getInstance().showWatermark) {
            Button b = findViewById(ViewIds.shareButton);
            b.setVisibility(View.GONE);
            srtButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            srtButton.setVisibility(View.VISIBLE);
        }
        // Asks the media scanner to index the output path so other apps can find the file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dstMediaPath))));

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                progressBar.setVisibility(View.INVISIBLE);
                findViewById(ViewIds.saveButton).setVisibility(View.GONE);
                findViewById(ViewIds.cancelButton).setVisibility(View.GONE);

                View.OnClickListener ClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.INVISIBLE);
                        playPreview();
                    }
                };
                ImageButton playBtn = findViewById(ViewIds.playButton);
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setOnClickListener(ClickListener);

            }
        };

        // Upload and stats saving each run on their own thread so the UI thread is not blocked;
        // neither result is waited for.
        if (VideoProjectManager.getInstance().uploadOutput) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().reportOutputFile(dstMediaPath);
                }
            });
            thread.start();
        }
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                VideoProjectManager.getInstance().saveStats();
            }
        });
        thread1.start();

        showResultPanel();
    }

    /**
     * Sets up a composer that reads the project's original MP4 file. Source and target are
     * registered with the current output size first. On a flip retry, the size and caption surface
     * may then be replaced before the video track is configured with them.
     */
    protected void configureFileSource(MediaComposer composer) throws IOException {
        TextLayerPlayer.getInstance().fromFileSource = true;
        TextLayerPlayer.getInstance().rotationDegree = VideoProjectManager.getInstance().getCurrentProject().rotationDegree;
        composer.addSourceFile(VideoProjectManager.getInstance().getCurrentProject().originalMp4FilePath, VideoProjectManager.getInstance().getCurrentProject().getDuration(), outputWidth, outputHeight);
        dstMediaPath = OutputFiles.createOutputPath(this);
        composer.setTargetFile(dstMediaPath);
        BasicTextLocationHelper.getInstance().setSufaceSize(outputWidth, outputHeight);
        // On a retry, non-Regular modes recompute a mode-specific size; Square takes the smaller
        // side, so 1920x1080 becomes 1080x1080. Regular mode, or a null mode, instead forces the
        // flip on at 270 degrees.
        if (verticalFlipRetry) {
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode != null && (VideoProjectManager.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular)) {
                outputWidth = VideoProjectManager.getInstance().getCurrentProject().originalWidth != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalWidth : 1024;
                outputHeight = VideoProjectManager.getInstance().getCurrentProject().originalHeight != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalHeight : 768;

                switch (VideoProjectManager.getInstance().getCurrentProject().exportMode) {
                    case Regular:
                        break;
                    case Square:
                        outputWidth = outputHeight = Math.min(outputHeight, outputWidth);
                        break;
                    case Story:
                        outputHeight = 1280;
                        outputWidth = 720;
                        break;
                    case Facebook:
                        outputHeight = 1280;
                        outputWidth = 1024;
                        break;
                    case Twitter:
                        outputHeight = 1024;
                        outputWidth = 1280;
                        break;
                }
                BasicTextLocationHelper.getInstance().setSufaceSize(outputWidth, outputHeight);
                // Width and height are passed swapped whenever the frame is turned a quarter: flip
                // on (rotation 270), or project rotation 90 or 270. For example, Story 720x1280
                // becomes a 1280x720 track.
                if (TextLayerPlayer.getInstance().verticalFlip) {
                    TextLayerPlayer.getInstance().rotationDegree = 270;
                    configureVideoTrack(composer, outputHeight, outputWidth);
                } else if (VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 90 || VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 270) {//rotation is 90 or 270

                    configureVideoTrack(composer, outputHeight, outputWidth);
                } else {
                    configureVideoTrack(composer, outputWidth, outputHeight);
                }
            } else {//set vertical flip to regular
                TextLayerPlayer.getInstance().verticalFlip = true;
                TextLayerPlayer.getInstance().rotationDegree = 270;
                configureVideoTrack(composer, outputHeight, outputWidth);
            }

        } else {

            // Without a retry, Regular mode always keeps the size as it is, even for rotated
            // projects; only other modes swap on 90 or 270.
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular) {
                configureVideoTrack(composer, outputWidth, outputHeight);
            } else if (VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 90 || VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 270) {
                configureVideoTrack(composer, outputHeight, outputWidth);
            } else {
                configureVideoTrack(composer, outputWidth, outputHeight);
            }

        }

        configureAudioTrack(composer);


        // Added after both tracks. It receives the project rotation and the factory's EGL helper,
        // which exists because startComposer creates mediaSource before calling this setup.
        OverlayEffect trimExclude = new OverlayEffect(VideoProjectManager.getInstance().getCurrentProject().rotationDegree,
                mediaSource.getEglUtil());
        trimExclude.setSegment(new FileSegment(0, 0));
        composer.addVideoEffect(trimExclude);

    }

    /**
     * Follows the same layout rules as the file variant but reads sourceUri. It sets the caption
     * rotation before the retry branch, uses a fixed 720x720 for Square on retry, and adds no
     * overlay effect.
     */
    protected void configureUriSource(MediaComposer composer) throws IOException {
        TextLayerPlayer.getInstance().fromFileSource = false;
        composer.addSourceUri(sourceUri);
        dstMediaPath = OutputFiles.createOutputPath(this);
        composer.setTargetFile(dstMediaPath);
        BasicTextLocationHelper.getInstance().setSufaceSize(outputWidth, outputHeight);
        TextLayerPlayer.getInstance().rotationDegree = VideoProjectManager.getInstance().getCurrentProject().rotationDegree;


        if (verticalFlipRetry) {
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode != null && (VideoProjectManager.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular)) {
                outputWidth = VideoProjectManager.getInstance().getCurrentProject().originalWidth != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalWidth : 1024;
                outputHeight = VideoProjectManager.getInstance().getCurrentProject().originalHeight != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalHeight : 768;

                switch (VideoProjectManager.getInstance().getCurrentProject().exportMode) {
                    case Regular:
                        break;
                    case Square:
                        outputWidth = 720;
                        outputHeight = 720;
                        break;
                    case Story:
                        outputHeight = 1280;
                        outputWidth = 720;
                        break;
                    case Facebook:
                        outputHeight = 1280;
                        outputWidth = 1024;
                        break;
                    case Twitter:
                        outputHeight = 1024;
                        outputWidth = 1280;
                        break;
                }
                BasicTextLocationHelper.getInstance().setSufaceSize(outputWidth, outputHeight);

                if (TextLayerPlayer.getInstance().verticalFlip) {
                    TextLayerPlayer.getInstance().rotationDegree = 270;
                    configureVideoTrack(composer, outputHeight, outputWidth);
                } else if (VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 90 || VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 270) {//rotation is 90 or 270

                    configureVideoTrack(composer, outputHeight, outputWidth);
                } else {
                    configureVideoTrack(composer, outputWidth, outputHeight);
                }
            } else {//set vertical flip to regular
                TextLayerPlayer.getInstance().verticalFlip = true;
                TextLayerPlayer.getInstance().rotationDegree = 270;
                configureVideoTrack(composer, outputHeight, outputWidth);
            }

        } else {

            if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular) {
                configureVideoTrack(composer, outputWidth, outputHeight);
            } else if (VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 90 || VideoProjectManager.getInstance().getCurrentProject().rotationDegree == 270) {

                configureVideoTrack(composer, outputHeight, outputWidth);
            } else {
                configureVideoTrack(composer, outputWidth, outputHeight);
            }
        }
        configureAudioTrack(composer);
    }

    /**
     * Passing true means a render is running: save disabled, cancel enabled, translate hidden,
     * progress bar shown. Passing false restores the opposite state.
     */
    private void setTranscodingState(boolean b) {
        saveButton.setEnabled(!b);
        cancelButton.setEnabled(b);
        findViewById(ViewIds.translateButton).setVisibility(b ? View.INVISIBLE : View.VISIBLE);

        if (b)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    protected void bindButtons() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each user save clears the flip and audio retry flags so the onError cascade can
                // use them again; regularRetry is cleared only by the final failure branch.
                verticalFlipRetry = false;
                audioRetry = false;
                AppLogger.getInstance().logUserAction("save video clicked");
                startTranscode();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a composer run can be stopped here, because the transformer and ffmpeg
                // paths keep no handle in this class.
                cancelTranscode();
            }
        });
    }

    /**
     * Posts the dialog to the UI thread, so worker threads can call this.
     */
    public void showInfoDialog(final String title, final String message) {
        final ComposerTranscodeCoreActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    public void showErrorDialog(String title, final Exception error) {
        // Shows the fixed transcode-failed text. The report button forwards the exception, so its
        // stack trace ends up in the support email body.
        new AlertDialog.Builder(this)
                .setTitle(StringIds.errorTitle)
                .setMessage(StringIds.transcodeFailed)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setPositiveButton(StringIds.sendReport, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmailReport(null, error);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * Replaces the still preview frame with a VideoView that plays the output file, with a media
     * controller anchored to it.
     */
    public void showPreview() {
        ((FrameLayout) findViewById(ViewIds.previewFrame)).setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(videoView);
        videoView.setMediaController(mediacontroller);
        videoView.setVideoPath(dstMediaPath);
        videoView.start();
    }

    /**
     * Single entry point for every render, including retries from onError; each attempt starts a
     * new transcodeLog. A synchronous failure disables save and shows the missing-original message
     * when the project's original file no longer exists, or the generic failure otherwise.
     */
    public void startTranscode() {
        System.gc();

        try {
            transcodeLog = new ArrayList<Pair<String, Object>>();

            AppLogger.getInstance().startTimedEvent("transcode video");


            // DisplayModel's flag picks the render path. Errors from either path still reach
            // transcodeListener, so the retry cascade is shared.
            if (DisplayModel.getInstance().useTransformer) {
                startTransformerRender();
            } else {
                startComposer();
            }
            VideoProjectManager.getInstance().saveStats();
        } catch (Exception e) {
            saveButton.setEnabled(false);
            logError(e);
            AppLogger.getInstance().logErrorParams("transcode fail a", transcodeLog);
            transcodeLog.clear();
            AppLogger.getInstance().logException("transcode fail a", e);

            File originalFileExist = new File(VideoProjectManager.getInstance().getCurrentProject().originalMp4FilePath);
            if (!originalFileExist.exists())
                showAlert(getResources().getString(StringIds.originalFileMissing), null);
            else
                showAlert(getResources().getString(StringIds.transcodeFailed), null);
        }
    }

    public void cancelTranscode() {

        if (composer != null)
            composer.stop();

    }

    /**
     * Posts its work to the UI thread, so callers off that thread can use it. The
     * manage-subscription button stays hidden for subscription types starting with "external".
     */
    public void hideWatermarkUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextLayerPlayer.getInstance().showWatermark = false;

                logoImage.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                srtButton.setVisibility(View.GONE);
                showActionButtons();

                if (!UserStatsNew.getInstance().subscritonType.startsWith("external"))
                    findViewById(ViewIds.manageSubscriptionButton).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the factory and the composer, then uses the URI source for video-origin projects and
     * the file source otherwise before starting. While a composer already exists, the call only
     * logs, which is why the done and error handlers clear composer first.
     */
    protected void startComposer() throws IOException {

        if (composer == null) {
            transcodeLog = new ArrayList<Pair<String, Object>>(5);
            mediaSource = new MediaObjectFactory(getApplicationContext());
            composer = new MediaComposer(mediaSource, transcodeListener);

            if (VideoProjectManager.getInstance().getCurrentProject().isVideoOrigin())
                configureUriSource(composer);
            else
                configureFileSource(composer);

            composer.start();
            AppLogger.getInstance().logDebug("transcode started l:" + TextLayerPlayer.getInstance().showWatermark);
        } else {
            AppLogger.getInstance().logDebug("tmediaComposer null");
        }
    }

    /**
     * For vertical projects whose stored output size is landscape, the caption surface gets the
     * swapped size, so 1920x1080 becomes 1080x1920. Progress, completion and errors are fed into
     * transcodeListener, so finishing and retries behave as for the composer.
     */
    public void startTransformerRender() {
        if (VideoProjectManager.getInstance().getCurrentProject().isVertical() && outputWidth > outputHeight)
            BasicTextLocationHelper.getInstance().setSufaceSize(outputHeight, outputWidth);
        else
            BasicTextLocationHelper.getInstance().setSufaceSize(outputWidth, outputHeight);

        TransformerRenderer transformPlayer = new TransformerRenderer(this, new TransformerListener() {
            @Override
            public void onProgress(int progress) {//progress 0..100
                // Transformer progress runs 0..100 and the shared listener expects 0..1, so 45
                // becomes 0.45 and then 45 on the bar.
                transcodeListener.onMediaProgress(progress / 100f);
            }

            @Override
            public void onCompleted(String text) {
                transcodeListener.onMediaDone();

            }

            @Override
            public void onError(Exception error) {
                transcodeListener.onError(error);
            }
        });
        // Called before render, so the UI switches to the running state before any progress
        // arrives.
        transcodeListener.onMediaStart();

        // Renders from the original MP4 into whatever dstMediaPath the intent or the last composer
        // setup left in place.
        transformPlayer.render(VideoProjectManager.getInstance().getCurrentProject().originalMp4FilePath, dstMediaPath, false);
    }

    public void onTranslationChecked(boolean checked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful translation check closes this screen. Otherwise the translation
                // manager's error text is shown, or a default title when that text is empty.
                if (checked) {
                    finish();
                } else {
                    String title = TranslationManager.getInstance().errorMessage.equals("") ? "Translation failed" : TranslationManager.getInstance().errorMessage;
                    showAlert(title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onProductDetailsLoaded(List productDetailsList) {
        try {
            // Kept for showRemoveWatermarkPopup, which falls back to this list when the billing
            // manager's SKU list is too short.
            productList = productDetailsList;
        } catch (Exception e) {
            productList = null;
        }
    }

    public void addLogoClicked(View v) {
        logoPopup = new LogoPopup(this);
        logoPopup.show(videoView, true);
    }

    @Override
    public void onSkuDetailsLoaded(List skuDetailsList) {
        try {
            // Only the first entry is kept; an empty list leaves null.
            skuDetails = skuDetailsList.size() > 0 ? (SkuDetails) skuDetailsList.get(0) : null;
        } catch (Exception e) {
            skuDetails = null;
        }
    }

    @Override
    public void onPurchasesLoaded(Map purchases) {
        try {
            purchaseMap = purchases;
        } catch (Exception e) {
            purchaseMap = null;
        }
    }

    @Override
    public void onPurchasesUpdated() {
        // Any subscription type other than "n" counts as paid and hides the watermark UI.
        if (!UserStatsNew.getInstance().subscritonType.equals("n"))
            hideWatermarkUi();
    }

    @Override
    public void onPurchaseCompleted(String purchaseToken, Purchase purchase) {
        // Copies the subscription type onto the project, where onCreate later reads it to decide
        // on the watermark; the project is then saved on a background thread.
        VideoProjectManager.getInstance().getCurrentProject().purchaseDetails = UserStatsNew.getInstance().subscritonType;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VideoProjectManager.getInstance().saveProject();
            }
        });
        thread.start();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWatermarkUi();
                    // Re-renders at once without the watermark, reusing the current retry flags.
                    renderWithoutWatermark(null);

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Runs the ffmpeg transcoder on a new thread, writing dstMediaPath with the probed
     * videoFormat. onMediaStart is called from that thread, which works because it posts its own
     * UI work.
     */
    public void ffmpgTranscode(View view) {

        FfmpegTranscoder ffmpgTranscoder = new FfmpegTranscoder(this, transcodeListener);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transcodeListener.onMediaStart();

                ffmpgTranscoder.transcode(dstMediaPath, videoFormat);
            }
        });
        thread.start();
    }

    /**
     * Publishes the output into the shared Movies/<folder> collection with the pending-item
     * pattern: insert with IS_PENDING 1, copy the bytes through a file descriptor, then clear
     * IS_PENDING. The bytes come from the app-specific Movies folder, using the name after
     * dstMediaPath's last slash.
     */
    public void saveToGallery() {
        String filePath = dstMediaPath;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH,
                Environment.DIRECTORY_MOVIES + "/" + OutputFiles.getFolderName(this));
        contentValues.put(MediaStore.MediaColumns.TITLE, filePath);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);

        try {
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");

            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());

            File root = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), OutputFiles.getFolderName(this));
            File source = new File(root, filePath.substring(filePath.lastIndexOf("/")));
            FileInputStream fileInputStream = new FileInputStream(source);
            // 8 KiB copy buffer; the loop ends when read returns 0 or -1 at end of file.
            byte[] buffer = new byte[1024 * 8];
            int read;

            while ((read = fileInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.close();
            fileInputStream.close();
            pfd.close();

        } catch (Exception e) {
            AppLogger.getInstance().logException("addToGaleryAndroid11", e);
        }

        // clear contentValues for updating the IS_PENDING flag
        contentValues.clear();
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
        getContentResolver().update(uri, contentValues, null, null);
    }

    /**
     * Starts playback and hides the render options. Vertical projects on devices whose
     * manufacturer is in a fixed list get the rotation render hint; otherwise, video-origin
     * projects in Regular mode get the transformer render hint.
     */
    public void showResultPanel() {
        showPreview();
        saveButton.setVisibility(View.INVISIBLE);
        findViewById(ViewIds.renderOptions).setVisibility(View.GONE);

        LinearLayout buttons = findViewById(ViewIds.resultButtons);
        buttons.setVisibility(View.VISIBLE);

        List<String> manufacturers = Arrays.asList("xiaomi", "realme", "oneplus", "oppo", "redmi");
        if (VideoProjectManager.getInstance().getCurrentProject().isVertical() && manufacturers.contains(Build.MANUFACTURER.toLowerCase()))
            findViewById(ViewIds.rotationRenderHint).setVisibility(View.VISIBLE);
        else if (VideoProjectManager.getInstance().getCurrentProject().isVideoOrigin()
                && VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular) {
            findViewById(ViewIds.transformerRenderHint).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Refreshes the info panels in a fixed order; subclasses hook in through onInfoUpdated and,
     * via showDuration, onExtraInfoAdded.
     */
    protected void refreshViews() {
        updateInfoText();
        showDuration();
        onInfoUpdated();
        showAudioInfo();
    }

    /**
     * Any failure, such as a null audio format, is logged and leaves both texts unchanged.
     */
    private void showAudioInfo() {
        try {
            channelCountText.setText(String.valueOf(audioFormat.getChannelCount()));
            refreshViews.setText(String.valueOf(audioFormat.getSampleRate()));
        } catch (Exception e) {
            AppLogger.getInstance().logException("", e);
        }

    }

    /**
     * Empty hook that subclasses override to react after the info panels refresh.
     */
    protected void onInfoUpdated() {
    }

    protected void updateInfoText() {
        String infoStr = String.format("srcMediaFileName = %s\n"
                        + "dstMediaPath = %s\n",
                srcMediaName, dstMediaPath);
        infoText.setText(infoStr);
    }

    /**
     * Stops preview playback and restores the still frame before the purchase flow takes over; the
     * parameters go unchanged to the billing manager.
     */
    public void launchPurchase(com.android.billingclient.api.e_2 purchaseParams) {

        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.suspend();
            ((FrameLayout) findViewById(ViewIds.previewFrame)).setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        }

        BillingManager.getInstance().launchProductPurchase(this, purchaseParams);
    }

    /**
     * Same preview shutdown as launchPurchase, then starts the purchase for the given SKU.
     */
    public void launchSkuPurchase(SkuDetails skuDetails) {

        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.suspend();
            ((FrameLayout) findViewById(ViewIds.previewFrame)).setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        }

        BillingManager.getInstance().launchSkuPurchase(this, skuDetails);
    }

    /**
     * Builds a mailto intent whose body holds the user ID, the project JSON file name and, when an
     * exception is given, its stack trace; the project JSON is exported first. When no app handles
     * the intent, a support popup anchored to the save button gets the project info instead.
     */
    public void sendEmailReport(final View view, Exception error) {
        AppLogger.getInstance().logUserAction("composer mailclicked");

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@videoapp.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "AutoCap Android support " + UserStatsNew.getInstance().userID);
        intent.putExtra(Intent.EXTRA_TEXT, "" + UserStatsNew.getInstance().userID + "\n composer \n prj_" + VideoProjectManager.getInstance().getCurrentProject().created_time_id + ".json\n" + (error != null ? AppLogger.getInstance().getStackTraceText(error) : ""));

        VideoProjectManager.getInstance().exportProjectJson();
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {

            List l = new ArrayList(3);
            l.add(new Pair<String, Object>("prj", "" + UserStatsNew.getInstance().userID + "\n composer \n prj_" + VideoProjectManager.getInstance().getCurrentProject().created_time_id + ".json"));

            SupportPopup supportPopup = new SupportPopup(this, "composer");
            supportPopup.setParams(l);
            supportPopup.show(findViewById(ViewIds.saveButton), false);
        }

    }


    /**
     * The target always uses audioMime, audioBitrate and profile 2. Sample rate and channel count
     * come from the substitute extracted format when one is set, and otherwise from the fields
     * initTranscoder filled from the source.
     */
    protected void configureAudioTrack(MediaComposer composer) {
        if (DisplayModel.getInstance().substituteAudioFormat != null && DisplayModel.getInstance().substituteAudioFormat instanceof ExtractedAudioFormat) {
            AudioFormat audioTemp = ((AudioFormatAndroid) DisplayModel.getInstance().substituteAudioFormat);
            AudioFormat audioFormat = new AudioFormatAndroid(audioMime, audioTemp.getSampleRate(), audioTemp.getChannelCount());
            audioFormat.setBitRate(audioBitrate);
            audioFormat.setProfile(2);
            composer.setTargetAudioFormat(audioFormat);

        } else {
            AudioFormat audioFormat = new AudioFormatAndroid(audioMime, audioSampleRate, audioChannelCount);
            audioFormat.setBitRate(audioBitrate);
            audioFormat.setProfile(2);

            composer.setTargetAudioFormat(audioFormat);
        }
    }

    /**
     * Width and height are used as given, because callers swap them for rotated layouts. The
     * project rotation is written into the format, applyDefaults runs first, and the rotation fix
     * is added only after a rotation render was requested.
     */
    protected void configureVideoTrack(MediaComposer composer, int width, int height) {
        VideoFormatAndroid format = new VideoFormatAndroid(videoMime, width, height);
        format.setBitRate(videoBitrate);
        format.setFrameRate(frameRate);
        format.setIFrameInterval(iFrameInterval);
        if (VideoProjectManager.getInstance().getCurrentProject().rotationDegree != 180) {
            int rotationDegree = VideoProjectManager.getInstance().getCurrentProject().rotationDegree;
        }
        format.setRotation(VideoProjectManager.getInstance().getCurrentProject().rotationDegree);
        format.applyDefaults();
        if (rotationRequested) {
            format.applyRotationFix();
        }
        composer.setTargetVideoFormat(format);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results for request code 99 by storing the returned image URI as the logo on
        // both the caption layer and the open logo popup; any failure is ignored.
        if (resultCode == RESULT_OK && requestCode == 99) {
            try {
                Uri logoUri = data.getData();
                TextLayerPlayer.getInstance().logoUri = logoUri;
                logoPopup.setLogoUri(logoUri);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Probes sourceUri for duration and formats. Each audio value is read in its own try, so one
     * unreadable value keeps just that default. Projects that are not video-origin stop after
     * audio and keep the default video bitrate.
     */
    protected void initTranscoder() {
        try {
            transcoder = new MediaFileInfo(new MediaObjectFactory(getApplicationContext()));
            transcoder.setUri(sourceUri);
            durationMicros = transcoder.getDurationInMicroSec();
            audioFormat = (AudioFormat) transcoder.getAudioFormat();
            if (audioFormat == null) {
                showAlert("Audio format info unavailable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                String extraError = "";
                try {
                    audioSampleRate = audioFormat.getSampleRate();
                } catch (Exception e) {
                    extraError += " audioSampleRate ";
                }
                try {
                    audioChannelCount = audioFormat.getChannelCount();
                } catch (Exception e) {
                    extraError += " audioChannelCount ";
                }

                try {
                    // A source at 192000 raises the target to 192000; a source at 96000 keeps
                    // 128000.
                    int sourceBitrate = audioFormat.getBitRate();
                    if (sourceBitrate > audioBitrate)
                        audioBitrate = sourceBitrate;
                } catch (Exception e) {
                    extraError += " audioBitRate ";
                }
            }
            if (!VideoProjectManager.getInstance().getCurrentProject().isVideoOrigin())
                return;

            videoFormat = (VideoFormat) transcoder.getVideoFormat();
            if (videoFormat == null) {
                showAlert("Video format info unavailable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                try {
                    videoBitrate = videoFormat.getBitRate();

                } catch (Exception e) {
                    // Fallback estimate when the source bitrate cannot be read. 1920x1080 at 30
                    // fps gives 3000 * 1.0 / 500 = 6, times 2000 = 12000; 1280x720 gives 4, so
                    // 8000.
                    double ratio = (outputWidth + outputHeight) * ((double) frameRate / 30d) / 500d;
                    videoBitrate = (int) Math.floor(ratio) * 2000;
                }
            }
        } catch (Exception e) {
            showAlert(e.getMessage() != null ? e.getMessage() : e.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    public void onClickTrsanslate(View v) {
        TranslatePopup translatePopup = new TranslatePopup(this);
        translatePopup.show(videoView, true);
    }

    /**
     * Non-subscribers get the subscription popup; subscribers get the plain caption text copied to
     * the clipboard with a toast.
     */
    public void onClickGetTxt(View v) {
        if (!UserStatsNew.getInstance().isSubscribed()) {
            showRemoveWatermarkPopup(null);
            return;
        }

        String txt = SubtitleExporter.getInstance().getPlainText();
        if (txt != "") {
            try {
                String label = "text";
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, txt);
                clipboard.setPrimaryClip(clip);
                AppLogger.getInstance().logEvent("cliped video txt");
                Toast.makeText(getApplicationContext(), "Copied to clipboard",
                        Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                AppLogger.getInstance().logException("", ex);
            }
        }
    }

    /**
     * For subscribers, exports an SRT file and shares it through FileProvider with authority
     * "<package>.fileprovider", which has to match a provider declared for this app.
     */
    public void onClickSrt(View v) {
        if (!UserStatsNew.getInstance().isSubscribed()) {
            showRemoveWatermarkPopup(null);
            return;
        }

        String filename = SubtitleExporter.getInstance().exportSrtFile(this);
        if (filename != "") {

            try {
                File file = new File(filename);
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("text/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(ComposerTranscodeCoreActivity.this,
                                ComposerTranscodeCoreActivity.this.getPackageName() + ".fileprovider", file));
                startActivity(Intent.createChooser(intentShareFile, "share file with"));
                AppLogger.getInstance().logEvent("download srt");
            } catch (Exception ex) {
                AppLogger.getInstance().logException("", ex);
            }
        }
    }

    /**
     * Order matters here. initSpinners sets the output size before initTranscoder may derive a
     * bitrate from it, readIntentExtras sets sourceUri before the probe, and flip and
     * substitute-audio state from earlier use is cleared first. Everything sits in one try, so an
     * exception logs and skips the remaining setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(LayoutIds.activityComposer);
            saveButton = (Button) findViewById(ViewIds.saveButton);
            cancelButton = (Button) findViewById(ViewIds.cancelButton);
            shareButton = (Button) findViewById(ViewIds.shareButton);
            srtButton = (Button) findViewById(ViewIds.srtButton);
            infoText = (TextView) findViewById(ViewIds.infoText);
            durationText = (TextView) findViewById(ViewIds.durationText);
            statusText = (TextView) findViewById(ViewIds.statusText);
            channelCountText = (TextView) findViewById(ViewIds.channelCountText);
            refreshViews = (TextView) findViewById(ViewIds.sampleRateText);
            progressContainer = (FrameLayout) findViewById(ViewIds.progressContainer);
            videoView = (VideoView) findViewById(ViewIds.videoView);

            initSpinners();
            previewImage = (ImageView) findViewById(ViewIds.previewImage);
            previewBitmap = VideoProjectManager.getInstance().getThumbnail();
            previewImage.setImageBitmap(previewBitmap);
            logoImage = (ImageView) findViewById(ViewIds.logoImage);

            if (VideoProjectManager.getInstance().currentApp == VideoProjectManager.APPS.SPEAKER)
                logoImage.setImageDrawable(getDrawable(DrawableIds.speakerLogo));

            progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
            progressBar.setMax(100);        // 100%
            DisplayModel.getInstance().composerOpen = true;
            TextLayerPlayer.getInstance().verticalFlip = false;

            // Cleared so a substitute audio format from an earlier screen cannot steer
            // configureAudioTrack or the audio retry.
            DisplayModel.getInstance().substituteAudioFormat = null;
            readIntentExtras();
            initTranscoder();
            bindButtons();
            refreshViews();
            // Runs after spinner and probe setup, whose own catches absorb the failures a missing
            // project causes there.
            if (VideoProjectManager.getInstance().getCurrentProject() == null) {
                finish();
                return;
            }

            // An empty purchase record means the export carries the watermark; any other value
            // hides the logo, share and subtitle buttons.
            if (VideoProjectManager.getInstance().getCurrentProject().purchaseDetails == "") {
                TextLayerPlayer.getInstance().showWatermark = true;

            } else {
                TextLayerPlayer.getInstance().showWatermark = false;
                logoImage.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                srtButton.setVisibility(View.GONE);
            }

            final BillingManager playStore = BillingManager.getInstance();
            playStore.setListener(this);
            // Registers for billing callbacks and asks for current purchases; a later
            // onPurchasesUpdated may then hide the watermark UI.
            playStore.queryPurchases();

            setTranscodingState(false);
            if (DisplayModel.getInstance().showExportActions)
                showActionButtons();

            // A single tap starts a rotation render with fresh flip and audio flags; a double tap
            // opens the support email.
            findViewById(ViewIds.rotationButton).setOnClickListener(new WordTouchListener() {
                @Override
                public void onSingleClick(View view) {
                    rotationRequested = true;
                    verticalFlipRetry = false;
                    audioRetry = false;
                    Toast.makeText(getApplicationContext(), "Rotation Render", Toast.LENGTH_SHORT).show();
                    startTranscode();
                }

                @Override
                public void onDoubleClick(View view) {
                    sendSupportEmail(view);
                }
            });

            if (UserStatsNew.getInstance().isSubscribed()) {
                this.hideWatermarkUi();
            }

            try {
                JSONObject data = new JSONObject();

                data.put("VidSession", UserStatsNew.getInstance().getSessionData());
                data.put("VidGeneralData", UserStatsNew.getInstance().getGeneralData());
                data.put("vidRating", UserStatsNew.getInstance().getRatingData());

                if(UserStatsNew.getInstance().subscritonType!="n")
                    data.put("vidSubscribe", UserStatsNew.getInstance().getSubscriptionData());

                AppLogger.getInstance().logJson("composer", data);
                VideoProjectManager.getInstance().saveStats();
            } catch (Exception e) {

            }

            getWindow().setNavigationBarColor(ResourceCompat.getColor(this, ColorIds.navigationBar));
        } catch (Exception e) {
            AppLogger.getInstance().logException("composer", e);
        }
    }

    public void showActionButtons() {
        findViewById(ViewIds.txtButton).setVisibility(View.VISIBLE);
        findViewById(ViewIds.srtExportButton).setVisibility(View.VISIBLE);
        findViewById(ViewIds.translateButton).setVisibility(View.VISIBLE);
    }

    public void sendSupportEmail(View view) {
        sendEmailReport(view, null);
    }

    /**
     * Same as the single tap on the rotation button, but it also hides the result buttons and
     * pauses the preview so the new render replaces the shown result.
     */
    public void rotationRender(View v) {
        rotationRequested = true;
        verticalFlipRetry = false;
        audioRetry = false;
        Toast.makeText(getApplicationContext(), "Rotation Render", Toast.LENGTH_SHORT).show();
        AppLogger.getInstance().logEvent("Rotation Render");
        startTranscode();
        findViewById(ViewIds.resultButtons).setVisibility(View.GONE);
        try {
            videoView.pause();
        } catch (Exception e) {
        }

    }

    /**
     * Forces the transformer path whatever useTransformer says. Because it skips startTranscode,
     * transcodeLog is not renewed and no timed event starts.
     */
    public void transformerRender(View v) {
        verticalFlipRetry = false;
        audioRetry = false;
        Toast.makeText(getApplicationContext(), "Transformer Render", Toast.LENGTH_SHORT).show();
        AppLogger.getInstance().logEvent("Transformer Render");
        startTransformerRender();
        findViewById(ViewIds.resultButtons).setVisibility(View.GONE);
        try {
            videoView.pause();
        } catch (Exception e) {
        }
    }

    public void tikTokshare(View v) {
    }

    /**
     * Reads the "srcMediaName1", "dstMediaPath" and "srcUri1" extras. A missing bundle throws
     * here, and onCreate's outer catch logs it.
     */
    protected void readIntentExtras() {

        final Bundle extras = getIntent().getExtras();
        srcMediaName = extras.getString("srcMediaName1");
        dstMediaPath = extras.getString("dstMediaPath");

        sourceUri = new MediaUri(extras.getString("srcUri1"));
    }

    /**
     * Output size starts from the project's original dimensions, falling back to 1024x768 when
     * they are zero. Non-Regular modes then override it: Square takes the larger side (1920x1080
     * becomes 1920x1920), Story becomes 1080x1920, and the other two modes become 1536x1920 or
     * 1920x1536.
     */
    protected void initSpinners() {
        try {
            resolutionSpinner = (Spinner) findViewById(ViewIds.resolutionSpinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.resolutions, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            outputWidth = VideoProjectManager.getInstance().getCurrentProject().originalWidth != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalWidth : 1024;
            outputHeight = VideoProjectManager.getInstance().getCurrentProject().originalHeight != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalHeight : 768;

            if (VideoProjectManager.getInstance().getCurrentProject().exportMode != null && (VideoProjectManager.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular)) {
                switch (VideoProjectManager.getInstance().getCurrentProject().exportMode) {
                    case Regular:
                        break;
                    case Square:
                        outputWidth = outputHeight = Math.max(outputHeight, outputWidth);
                        break;
                    case Story:
                        outputWidth = 1080;
                        outputHeight = 1920;
                        break;
                    case Facebook:
                        outputWidth = 1536;
                        outputHeight = 1920;
                        break;
                    case Twitter:
                        outputWidth = 1920;
                        outputHeight = 1536;
                        break;
                }
            }

            // On two device models matched in the device info string, an output height of exactly
            // 1080 is lowered to 1072.
            if (AppLogger.getInstance().getDeviceInfo().indexOf("Redmi Note 4X") > -1 || AppLogger.getInstance().getDeviceInfo().indexOf("Meizu MX6") > -1) {
                if (outputHeight == 1080) {
                    outputHeight = 1072;
                }
            }

            resolutionSpinner.setAdapter(adapter);
            resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    // In Regular mode, selecting a resolution resets the output to the original
                    // project dimensions, with the 1024x768 fallback. Other modes keep their size.
                    String resolution = resolutionSpinner.getSelectedItem().toString();
                    String[] res = resolution.split("x", 2);
                    if (VideoProjectManager.getInstance().getCurrentProject().exportMode == null || VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular) {
                        outputWidth = VideoProjectManager.getInstance().getCurrentProject().originalWidth != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalWidth : 1024;
                        outputHeight = VideoProjectManager.getInstance().getCurrentProject().originalHeight != 0 ? VideoProjectManager.getInstance().getCurrentProject().originalHeight : 768;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The quality spinner is filled for display only; its selection handler changes
            // nothing.
            qualitySpinner = (Spinner) findViewById(ViewIds.qualitySpinner);
            ArrayAdapter<CharSequence> aq = ArrayAdapter.createFromResource(this, ArrayIds.qualities, android.R.layout.simple_spinner_item);
            qualitySpinner.setAdapter(aq);
            qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception ex) {
            AppLogger.getInstance().logException("initVideoSpinners videoproject null:" + (VideoProjectManager.getInstance().getCurrentProject() == null ? "true" : "false"), ex);
        }
    }

    public void showGoogleSignIn(View view) {
        AppLogger.getInstance().logUserAction("export clicked");

        Intent myIntent = new Intent();
        myIntent.setClass(this, SignInActivity.class);
        startActivity(myIntent);
    }

    /**
     * The button text picks the branch. The rate label records the click, saves stats in the
     * background and opens the store listing through a market URI. Any other text opens the
     * feedback form, passing the subscription answer and the user ID.
     */
    public void rateMe(View view) {

        Button b = (Button) view;
        if (b.getText().toString().equals(getString(StringIds.rateUs))) {
            UserStatsNew.getInstance().clickedRate = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    VideoProjectManager.getInstance().saveStats();
                }
            });
            thread.start();
            AppLogger.getInstance().logEvent("RateClicked");
            Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(browserIntent);

        } else {
            AppLogger.getInstance().logEvent("FeedbackClicked");
            Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/d/e/feedback-form/viewform?usp=pp_url&entry.1950135304=" + (UserStatsNew.getInstance().subscritonType != "n" ? "Yes" : "No") + "&entry.1111416637=" + UserStatsNew.getInstance().userID));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onDestroy() {
        DisplayModel.getInstance().composerOpen = false;
        if (composer != null) {
            composer.stop();
            isDestroyed = true;
        }

        super.onDestroy();

    }

    /**
     * Ignored while the progress panel is visible, so a running render cannot be left this way.
     */
    public void onBackBtnClicked(View view) {
        if (progressContainer.getVisibility() != View.VISIBLE) {
            AppLogger.getInstance().logUserAction(" <comp ");
            finish();
        }
    }

    public void onHomeBtnClicked(View view) {
        if (progressContainer.getVisibility() != View.VISIBLE) {
            AppLogger.getInstance().logUserAction(" <home ");
            finish();
            DisplayModel.getInstance().editorController.goHome();
        }
    }

    /**
     * Appends to transcodeLog the message, the stack trace in pieces of up to 250 characters under
     * VidErrorTrace0, VidErrorTrace1 and so on, then the output size and the source file. A
     * 600-character trace gives three pieces; failures while building are ignored.
     */
    public void logError(Exception ex) {
        try {
            String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            transcodeLog.add(new Pair<String, Object>("VidErrorMessage", message));
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string

            int part = 0;
            for (int circ = 0; circ < sStackTrace.length(); ) {
                int playCount = circ + 250;
                if (playCount >= sStackTrace.length())
                    playCount = sStackTrace.length();
                transcodeLog.add(new Pair<String, Object>("VidErrorTrace" + part, sStackTrace.substring(circ, playCount)));
                circ = playCount + 1;
                part++;
            }

            transcodeLog.add(new Pair<String, Object>("VidWH", outputWidth + "X" + outputHeight));
            transcodeLog.add(new Pair<String, Object>("VidFile", VideoProjectManager.getInstance().getCurrentProject().originalMp4FilePath));
        } catch (Exception e) {

        }
    }


    protected void onExtraInfoAdded() {


    }

    /**
     * Seconds are truncated, so 12,700,000 microseconds shows as 12 sec.
     */
    protected void showDuration() {
        onExtraInfoAdded();
        durationText.setText(String.format("Duration = %d sec",
                TimeUnit.MICROSECONDS.toSeconds(durationMicros)));
    }

    /**
     * Draws a source frame onto the preview surface through the probe and is skipped when no video
     * format was read. A 1-byte buffer and position 100 are passed, and errors become an alert.
     */
    protected void attachSurface(SurfaceHolder holder) {
        if (videoFormat == null)
            return;

        try {
            SurfaceWrapper surface = MediaObjectFactory.SurfaceConverter.convert(holder.getSurface());
            transcoder.setOutputSurface(surface);
            ByteBuffer emptyBuffer = ByteBuffer.allocate(1);
            long time = 100L;
            transcoder.getFrameAtPosition(time, emptyBuffer);
        } catch (Exception ex) {
            showAlert(ex.getMessage() != null ? ex.getMessage() : ex.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Only creation triggers drawing; surface size changes and destruction are ignored.
        attachSurface(holder);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    private void playPreview() {

        videoView.start();
    }


    /**
     * Shares the output MP4 through FileProvider. The share counter rises as soon as the chooser
     * opens, whatever the user picks.
     */
    public void share(View view) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(ComposerTranscodeCoreActivity.this,
                        ComposerTranscodeCoreActivity.this.getPackageName() + ".fileprovider", new File(dstMediaPath)));
        share.setType("video/mp4");
        startActivity(Intent.createChooser(share, "Upload video via:"));
        UserStatsNew.getInstance().totalShares++;
    }

    /**
     * Turns the caption layer's watermark off and renders again, keeping the retry flags as they
     * are.
     */
    public void renderWithoutWatermark(View view) {
        TextLayerPlayer.getInstance().showWatermark = false;
        startTranscode();
    }

    public void showRemoveWatermarkPopup(View view) {
        // Details are logged only on the very first click, while the counter is still 0, and the
        // counter rises on every click.
        if (UserStatsNew.getInstance().totalRemoveClicked == 0) {
            List l = new ArrayList();
            l.add(new Pair<String, Object>("VidTr", " Logo " + TextLayerPlayer.getInstance().showWatermark +
                    " exp:" + VideoProjectManager.getInstance().getCurrentProject().exportMode.name() + " " + outputWidth + " X " + outputHeight + " v:" + VideoProjectManager.getInstance().getCurrentProject().isVertical()));
            AppLogger.getInstance().logEventParams("remove clicked", l);
        }

        UserStatsNew.getInstance().totalRemoveClicked++;

        // The popup uses the billing manager's SKU map when it has at least two SKUs, then the
        // product list when that has at least two entries, and otherwise shows a connection alert.
        if (BillingManager.getInstance().availableSkus != null && BillingManager.getInstance().availableSkus.size() >= 2) {
            SubscriptionPopup popup = new SubscriptionPopup(this, BillingManager.getInstance().skuDetailsMap);

            popup.show(videoView, true);
        } else if (productList != null && productList.size() >= 2) {
            SubscriptionPopup popup = new SubscriptionPopup(this, null, productList);

            popup.show(videoView, true);
        } else {
            showAlert("Cannot connect to Google Play", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    /**
     * Places the logo inside the preview area. maxWidth is 200dp in pixels, and logoMaxWidth is
     * the preview's width at that height. At 3x density maxWidth is 600; a 1280x720 bitmap gives
     * 1066.7, so x = 1066.7 - logoWidth - 5. A 720x1280 bitmap gives 337.5, centering around half
     * the window width.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            logoImage = (ImageView) findViewById(ViewIds.logoImage);

            float maxWidth = DimensionUtils.dpToPx(200, this);
            float logoMaxWidth = maxWidth / previewBitmap.getHeight() * previewBitmap.getWidth();
            float logoWidth = logoImage.getWidth();
            float logoHeight = logoImage.getHeight();

            if (logoMaxWidth < maxWidth) {
                logoImage.setX(getWindow().getDecorView().getWidth() / 2 + logoMaxWidth / 2 - logoWidth - 5);
            } else {
                logoImage.setX(logoMaxWidth - logoWidth - 5);
            }
            logoImage.setY(maxWidth - logoHeight - 10);


        } catch (Exception ex) {
            AppLogger.getInstance().logException("", ex);
        }


    }
}
