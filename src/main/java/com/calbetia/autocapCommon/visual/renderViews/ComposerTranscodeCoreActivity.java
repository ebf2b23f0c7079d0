/*
 * Runs the export screen. It reads the source's media formats from the launching intent, starts a
 * render when the user saves, and afterwards previews, publishes and shares the result.
 * startTranscode picks one of three back ends: a text overlay exporter for projects that are not
 * video-origin, a transformer render for muted video projects, or a MediaComposer given target
 * video and audio formats. Every back end reports through the shared renderCallback, which posts
 * start, progress, finish and error tasks to the UI thread. The error task may call startTranscode
 * again, with the verticalFlip, audioResend and transformerRetry flags changing the setup. Render
 * size lives in renderWidth and renderHeight, and project state comes from the VideoProjectManager
 * and DisplayModel singletons.
 */
package com.calbetia.autocapCommon.visual.renderViews;

import mediacomposer.AudioFormatInfo;
import mediacomposer.ComposerCallback;
import mediacomposer.MediaComposer;
import mediacomposer.MediaFormatReader;
import mediacomposer.MediaUriSource;
import mediacomposer.VideoFormatInfo;

import encoding.AudioEncoderConfig;
import encoding.MediaSourceContext;
import encoding.VideoEncoderConfig;

import mediasource.AudioMediaSource;
import mediasource.SurfaceRef;

import effects.RotationConfig;

import resources.ArrayIds;
import resources.ColorIds;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import app.fab.Analytics;

import base.BaseActivity;

import app.export.video.ExportCallback;
import app.export.video.TextOverlayExporter;

import app.ui.media.LanguagePopup;
import app.ui.media.LogoPicker;

import storage.ExportPaths;

import util.DensityUtil;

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

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calbetia.autocapCommon.m4m.domain.FileSegment;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.RenderModel.TransformerRender;
import com.calbetia.autocapCommon.model.SrtExporter;
import com.calbetia.autocapCommon.model.TranslationService;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.editorViews.util.DoubleClickListener;
import com.calbetia.autocapCommon.visual.views.SignInActivity;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Of the surface callbacks, only surfaceCreated does anything: it draws a source frame through the
 * format reader.
 */
public class ComposerTranscodeCoreActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * This single worker thread holds the MediaStore copy queued by onTranscodeFinished, so two
     * copies never run at once. onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected Spinner resolutionSpinner;
    protected Spinner formatSpinner;
    /**
     * Output size in pixels. initSpinners sets it from the project's original size or an export
     * preset, and the configure methods may overwrite it on a vertical-flip retry. The stats and
     * the video bitrate fallback also read it.
     */
    protected int renderWidth;
    protected int renderHeight;
    /**
     * srcMediaName, outputPath and sourceUri all come from the intent extras in readIntentExtras.
     * outputPath is replaced each time a composer is configured.
     */
    protected String srcMediaName = null;
    protected Button saveButton;
    protected Button cancelButton;
    Button addLogoButton;
    Button removeLogoButton;
    /**
     * Set by onDestroy only when a composer was still present. RenderFinishTask then skips all UI
     * work for a render that completes afterwards.
     */
    boolean activityDestroyed=false;
    ImageView logoImage;
    protected String statusMessage = null;
    protected String outputPath = null;
    protected ProgressBar progressBar;
    protected TextView pathInfoText;
    protected TextView durationText;
    protected TextView infoText;
    private TextView channelCountText;
    private TextView sampleRateText;
    protected ImageView coverImage;
    FrameLayout overlayLayout;
    VideoView videoView;
    protected MediaSourceContext mediaSourceContext;
    /**
     * Null while idle. startComposer only builds a composer when this is null, and the finish and
     * error callbacks reset it to null.
     */
    protected MediaComposer mediaComposer;

    Bitmap coverBitmap;

    protected MediaUriSource sourceUri;
    protected MediaFormatReader mediaInfoReader = null;
    /**
     * Source duration in microseconds from the format reader. updateDurationText shows it in whole
     * seconds.
     */
    protected long durationMicros = 0;
    /**
     * Retry flags read and set by RenderErrorTask. verticalFlip switches the configure methods to
     * smaller presets and swapped dimensions. audioResend and transformerRetry mark retries
     * already tried, so each retry path fires once until the flags are cleared.
     */
    boolean verticalFlip = false;
    boolean audioResend = false;
    boolean transformerRetry = false;
    boolean paused = false;
    /**
     * When true, addVideoTrack enables rotation rendering on the encoder config. rotationRender
     * and a double tap on the mail button set it.
     */
    boolean rotationRenderMode = false;

    /**
     * Source formats read in readMediaFormats. Both stay null when the reader has no info; a null
     * videoFormat makes configureSurfaceOutput do nothing.
     */
    protected AudioFormatInfo audioFormat = null;
    protected VideoFormatInfo videoFormat = null;

    protected String videoMimeType = "video/avc";
    /**
     * Placeholder until readMediaFormats copies the source's bitrate or computes a fallback from
     * the render size.
     */
    protected int videoBitRate = 10000;
    protected int frameRate = 30;
    protected int iFrameInterval = 1;

    protected String audioMimeType = "audio/mp4a-latm";
    /**
     * Audio defaults, used when the source audio info is missing or one of its getters throws.
     */
    protected int audioSampleRate = 44100;
    protected int audioChannelCount = 2;
    protected int audioBitRate = 128000;

    String removeWatermarkProductId = "remove_watermark";
    String monthlySubProductId = "monthly_sub_5";
    String yearlySubProductId = "yearly_subsciption_01";

    String speakerMonthlyProductId = "speaker_monthly_1";
    String speakerYearlySubProductId = "speaker_yearly_subscription_1";

    /**
     * Analytics key/value pairs for one render attempt. startTranscode and startComposer recreate
     * it, errors and retries add to it, and it is cleared after being logged.
     */
    List statsPairs;
    LogoPicker logoPicker;

    private void playPreviewVideo() {
        videoView.start();
    }

    /**
     * Exceptions are logged, not thrown, so onCreate carries on. This includes a null audioFormat
     * when the source had no audio info.
     */
    private void showAudioInfo() {
        try {
            channelCountText.setText(String.valueOf(audioFormat.getChannelCount()));
            sampleRateText.setText(String.valueOf(audioFormat.getSampleRate()));
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }
    }

    /**
     * The URI is built with Uri.fromFile, so outputPath must be a plain file path. The broadcast
     * goes out after every finished render, on every Android version.
     */
    private void scanMedia() {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
    }

    /**
     * Runs on the UI thread from RenderFinishTask after a successful render. The statistics are
     * built in a try that swallows exceptions, so the UI reset, the media scan, the uploads and
     * the preview below still run when a project field is null.
     */
    void onTranscodeFinished() {
        try {
            // Only above Android 10 is the file copied into MediaStore; older versions rely on the
            // scanner broadcast further down. Queued first, so a failure in the statistics below
            // does not skip it.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                executor.execute(() -> {
                    addToGalleryAndroid11();
                });
            }
            Analytics.showHappyMoment(this, 500);
            TextLayerPlayer.getInstance().clearOverrideColor();
            // The transcode counter is only persisted by the saveUserStats thread started near the
            // end of this method.
            UserStatsNew.getInstance().totalTranscodes++;

            List<Pair<String, String>> list = new ArrayList<>();
            // Builds a transform tag that lists only values differing from their defaults. With
            // scale at 1 and transformX at 0, only the Ty part remains, for example Ty:12.0 for a
            // transformY of 12.
            String transform =
                    (VideoProjectManager.getInstance().getProject().scale == 1 ? "" : "S:" + VideoProjectManager.getInstance().getProject().scale)
                            + (VideoProjectManager.getInstance().getProject().transformX == 0f ? "" : "Tx:" + VideoProjectManager.getInstance().getProject().transformX)
                            + (VideoProjectManager.getInstance().getProject().transformY == 0f ? "" : "Ty:" + VideoProjectManager.getInstance().getProject().transformY);

            list.add(new Pair<>("VidTr", " Logo " + TextLayerPlayer.getInstance().showLogo + " exp:" + VideoProjectManager.getInstance().getProject().exportMode.name() + " "
                    + renderWidth + " X " + renderHeight + " " + transform));
            // Counts the project's edited sentences when it has them, otherwise the live sentences
            // from DisplayModel.
            int dsSize = (VideoProjectManager.getInstance().getProject().editedDisplaySentences != null ? VideoProjectManager.getInstance().getProject().editedDisplaySentences : DisplayModel.getInstance().getSentences()).size();
            int staticDSize = VideoProjectManager.getInstance().getProject().staticObjects != null ? VideoProjectManager.getInstance().getProject().staticObjects.size() : 0;

            NumberFormat formatter = new DecimalFormat("0.00");
            list.add(new Pair<>("VidSentences", "sen: " + dsSize + " Stat:" + staticDSize + " VidID:" + VideoProjectManager.getInstance().getProject().created_time_id + " orgfile:" + VideoProjectManager.getInstance().getProject().originalMp4FilePath));
            list.add(new Pair<>("VidDefaultLoaction",
                    DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass + "_f:"
                            + DisplayModel.getInstance().defaultStylePack.fontName + " a:" + DisplayModel.getInstance().defaultStylePack.isAnimated
                            + " h:" + DisplayModel.getInstance().defaultStylePack.ishighLighted + " f:" + DisplayModel.getInstance().defaultStylePack.fitFrmae
                            + " uniques:" + formatter.format(VideoProjectManager.getInstance().getProject().getUniqueSentencePercent())));

            // Recomputed from zero as the total word count of all edited sentences, so repeated
            // finishes don't add up. It stays 0 when there are no edited sentences.
            VideoProjectManager.getInstance().getProject().sttSavedWords = 0;
            if (VideoProjectManager.getInstance().getProject().editedDisplaySentences != null) {
                for (DisplaySentence ds : VideoProjectManager.getInstance().getProject().editedDisplaySentences) {
                    VideoProjectManager.getInstance().getProject().sttSavedWords += ds.wordItems.size();
                }
            }

            list.add(new Pair<>("Vidstt",
                    "recognized: " + VideoProjectManager.getInstance().getProject().sttRecognizedWords
                            + " changed:" + VideoProjectManager.getInstance().getProject().sttChangedWords
                            + " saved:" + VideoProjectManager.getInstance().getProject().sttSavedWords));

            // The event name matches the one startTranscode passes to ignoreEvent before
            // rendering.
            AnalyticsModel.getInstance().logEventWithPairs("transcode video", list);


        } catch (Exception e) {
        }

        // Undoes the enabledFlag set by a vertical-flip configuration or retry, and resets the
        // project's rotation to 0 after such a render.
        if (TextLayerPlayer.getInstance().enabledFlag) {
            TextLayerPlayer.getInstance().enabledFlag = false;
            VideoProjectManager.getInstance().getProject().rotationDegree = 0;
        }

        // Hiding the progress overlay also re-enables back and home, which both check its
        // visibility.
        overlayLayout.setVisibility(View.GONE);
        ((LinearLayout) findViewById(ViewIds.rotationParentLayout)).setVisibility(View.VISIBLE);

        // The logo add/remove buttons are shown only while the watermark logo is applied.
        if (!TextLayerPlayer.getInstance().showLogo) {
            ((Button) findViewById(ViewIds.addLogoButton)).setVisibility(View.GONE);
            removeLogoButton.setVisibility(View.GONE);
        } else {
            addLogoButton.setVisibility(View.VISIBLE);
            removeLogoButton.setVisibility(View.VISIBLE);
        }

        scanMedia();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.GONE);

                findViewById(ViewIds.saveButton).setVisibility(View.GONE);
                findViewById(ViewIds.cancelButton).setVisibility(View.GONE);

                final View.OnClickListener playOnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.INVISIBLE);
                        playPreviewVideo();
                    }
                };

                // show the play button
                ImageButton playButton = (ImageButton) findViewById(ViewIds.playVideoButton);
                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(playOnClick);

            }
        };
        // The upload and the stats save each run on a new thread, keeping network and disk work
        // off the UI thread. The upload only happens when the manager's shouldUploadVideo is set.
        if (VideoProjectManager.getInstance().shouldUploadVideo) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    AnalyticsModel.getInstance().uploadVideo(outputPath);
                }
            });
            t.start();
        }

        Thread t = new Thread(new Runnable() {
            public void run() {
                VideoProjectManager.getInstance().saveUserStats();
            }
        });
        t.start();

        // Switches the screen into preview mode and may show a hint about another render path.
        showDeviceSpecificHints();
    }

    /**
     * Save and cancel are never enabled together. While rendering only cancel works, and the
     * save-and-share button is hidden but keeps its layout space.
     */
    void setRenderingState(boolean isRendering) {
        saveButton.setEnabled(!isRendering);
        cancelButton.setEnabled(isRendering);

        findViewById(ViewIds.saveShareButton).setVisibility(isRendering ? View.INVISIBLE : View.VISIBLE);

        if (isRendering) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Publishes the rendered file into the shared Movies collection under the app folder. A
     * pending row is inserted first, then the bytes are copied in 8 KB chunks through a write
     * descriptor, then the pending flag is cleared. It runs on the executor thread and returns at
     * once if the activity is finishing or destroyed.
     */
    public void addToGalleryAndroid11() {
        if (isFinishing() || isDestroyed())
            return;


        ContentValues values;
        values = new ContentValues();
        String Path = outputPath;

        // RELATIVE_PATH puts the entry in Movies/<app folder>; TITLE and DISPLAY_NAME get the full
        // output path.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + ExportPaths.getFolderName(this));
        values.put(MediaStore.MediaColumns.TITLE, Path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, Path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // DATE_ADDED takes seconds while DATE_TAKEN takes milliseconds, hence the division only on
        // the first.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = this.getContentResolver();
        // insert returns null when the row can't be created; nothing is copied then.
        Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        if (uri != null) {
            ParcelFileDescriptor descriptor = null;
            FileOutputStream out = null;
            FileInputStream fs = null;
            try {
                descriptor = getContentResolver().openFileDescriptor(uri, "w");
                out = new FileOutputStream(descriptor.getFileDescriptor());
                byte[] buf = new byte[8192];
                File cacheFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), ExportPaths.getFolderName(this));

                // The file is looked up by the part of outputPath from its last slash onward,
                // inside the app-specific Movies/<folder> directory. The rendered file must
                // therefore have been written there.
                File dst1 = new File(cacheFile, Path.substring(Path.lastIndexOf("/")));
                fs = new FileInputStream(dst1);
                int len;
                while ((len = fs.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("addToGaleryAndroid11", e);
            } finally {
                try {
                    if (out != null) out.close();
                    if (fs != null) fs.close();
                    if (descriptor != null) descriptor.close();
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("addToGaleryAndroid11_cleanup", e);
                }
            }
            // Clearing IS_PENDING makes the entry visible to others. It runs whether or not the
            // copy above succeeded.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
    }

    /**
     * Shows at most one hint. The rotation hint, for vertical projects on the listed
     * manufacturers, takes precedence over the transformer hint for video-origin Regular exports.
     */
    public void showDeviceSpecificHints() {
        setupVideoPreview();
        saveButton.setVisibility(View.INVISIBLE);
        findViewById(ViewIds.exportOptionsLayout).setVisibility(View.GONE);
        ((LinearLayout) findViewById(ViewIds.rotationParentLayout)).setVisibility(View.VISIBLE);
        String[] legacyDevices = new String[]{"xiaomi", "realme", "oneplus", "oppo", "redmi"};

        // Build.MANUFACTURER is lower-cased so it matches the lower-case list whatever its
        // original case.
        if (VideoProjectManager.getInstance().getProject().isVertical() && Arrays.asList(legacyDevices).contains(Build.MANUFACTURER.toLowerCase())) {
            findViewById(ViewIds.rotationRenderMessage).setVisibility(View.VISIBLE);
        } else if (VideoProjectManager.getInstance().getProject().isVideoOrigin() && VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Regular) {
            findViewById(ViewIds.transformerRenderMessage).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the AAC target format. Sample rate and channel count come from a pending audio source
     * in DisplayModel when one is set, otherwise from the values readMediaFormats stored or the
     * defaults. Bitrate and profile 2 are the same either way.
     */
    protected void addAudioTrack(MediaComposer mediaComposer) {

        AudioEncoderConfig audioFormat = null;
        if (DisplayModel.getInstance().pendingTag != null && DisplayModel.getInstance().pendingTag instanceof AudioMediaSource) {
            AudioFormatInfo sourceFormat = (AudioEncoderConfig) DisplayModel.getInstance().pendingTag;
            audioFormat = new AudioEncoderConfig(audioMimeType, sourceFormat.getSampleRate(), sourceFormat.getChannelCount());
            audioFormat.setBitRate(audioBitRate);
            audioFormat.setAacProfile(2);
        } else {
            audioFormat = new AudioEncoderConfig(audioMimeType, audioSampleRate, audioChannelCount);
            audioFormat.setBitRate(audioBitRate);
            audioFormat.setAacProfile(2);
        }

        mediaComposer.setTargetAudioFormat(audioFormat);
    }

    /**
     * Builds the H.264 target format at the size given. Callers pass width and height already
     * swapped when the output should be rotated.
     */
    protected void addVideoTrack(MediaComposer mediaComposer, int renderWidth, int renderHeight) {
        VideoEncoderConfig videoFormat = new VideoEncoderConfig(
                videoMimeType,
                renderWidth,
                renderHeight
        );
        videoFormat.setBitRate(videoBitRate);
        videoFormat.setFrameRate(frameRate);
        videoFormat.setIFrameInterval(iFrameInterval);
        if (VideoProjectManager.getInstance().getProject().rotationDegree == 180) {
        } else {
            int rotationDegree = VideoProjectManager.getInstance().getProject().rotationDegree;
        }

        // The project's rotation in degrees is passed unchanged; the width/height swap is left
        // entirely to the callers.
        videoFormat.setRotation(VideoProjectManager.getInstance().getProject().rotationDegree);
        videoFormat.prepareFormat();
        // rotationRenderMode is applied after prepareFormat, as the last step before the format is
        // handed to the composer.
        if (rotationRenderMode)
            videoFormat.enableRotationRender();
        mediaComposer.setTargetVideoFormat(videoFormat);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        configureSurfaceOutput(holder);
    }


    /**
     * Does nothing until readMediaFormats has found video format info. Otherwise it sets the
     * holder's surface as the reader's output and asks the reader for the frame at position 100
     * into a 1-byte buffer. Any failure is shown in an alert.
     */
    protected void configureSurfaceOutput(SurfaceHolder holder) {
        if (videoFormat == null)
            return;
        try {
            SurfaceRef surfaceRef = MediaSourceContext.SurfaceFactory.create(holder.getSurface());
            mediaInfoReader.setOutputSurface(surfaceRef);
            ByteBuffer buffer = ByteBuffer.allocate(1);
            mediaInfoReader.readFrameAt(100, buffer);
        } catch (Exception e) {
            String error = e.getMessage() != null ? e.getMessage() : e.toString();
            showAlert(error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface widget, int which) {

                }
            });
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Reveals the share buttons. Used for premium users and when DisplayModel is shuffling.
     */
    public void showSaveButtons() {
        findViewById(ViewIds.share_button).setVisibility(View.VISIBLE);
        findViewById(ViewIds.tt_share_button).setVisibility(View.VISIBLE);
        findViewById(ViewIds.saveShareButton).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the source name, output path and source URI from the extras. With no extras, getExtras
     * returns null and the first getString throws; onCreate's outer catch logs it.
     */
    protected void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        this.srcMediaName = bundle.getString("srcMediaName1");
        this.outputPath = bundle.getString("dstMediaPath");
        this.sourceUri = new MediaUriSource(bundle.getString("srcUri1"));
    }

    //STUB
    protected void onBeforeDurationText() {

    }


    /**
     * Copies duration, audio and video parameters from the source into the encoder fields. It must
     * run after readIntentExtras, which sets sourceUri, and after initSpinners, because the
     * bitrate fallback reads renderWidth and renderHeight. Each audio getter has its own try, so
     * one failure keeps only that field's default.
     */
    protected void readMediaFormats() {
        try {
            // The reader is kept in mediaInfoReader, because configureSurfaceOutput later uses the
            // same instance to draw a frame.
            mediaInfoReader = new MediaFormatReader(new MediaSourceContext(this.getApplicationContext()));
            mediaInfoReader.setDataSource(this.sourceUri);
            this.durationMicros = mediaInfoReader.getDuration();


            this.audioFormat = (AudioFormatInfo) mediaInfoReader.getAudioFormat();

            if (this.audioFormat == null) {
                showAlert("Audio format info unavailable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {

                String error = "";
                try {
                    this.audioSampleRate = this.audioFormat.getSampleRate();

                } catch (Exception e) {
                    error += " audioSampleRate ";
                }
                try {
                    this.audioChannelCount = this.audioFormat.getChannelCount();
                } catch (Exception e) {
                    error += " audioChannelCount ";
                }
                try {
                    int audioBitRateTemp = this.audioFormat.getBitRate();
                    // Audio bitrate never drops below the 128000 default: a 96000 source keeps
                    // 128000, while a 192000 source raises it to 192000.
                    this.audioBitRate = (audioBitRateTemp > this.audioBitRate) ? audioBitRateTemp : this.audioBitRate;
                } catch (Exception e) {
                    error += " audioBitRate ";
                }

            }

            // Video info is read only for video-origin projects. Otherwise videoFormat stays null
            // and the source bitrate is not copied.
            if (VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
                this.videoFormat = (VideoFormatInfo) mediaInfoReader.getVideoFormat();

                if (this.videoFormat == null) {
                    showAlert("Video format info unavailable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    try {
                        this.videoBitRate = this.videoFormat.getBitRate();
                    } catch (Exception e) {
                        // Fallback that scales with size and frame rate in steps of 2000. For
                        // 1920x1080 at 30 fps: 3000 × 30 / 30 / 500 = 6, giving 12000.
                        videoBitRate = ((int) Math.floor(((double) (renderWidth + renderHeight) * frameRate / 30.0 / 500.0))) * 2000;
                    }

                }
            }
        } catch (Exception e) {
            String error = e.getMessage() != null ? e.getMessage() : e.toString();
            showAlert(error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    /**
     * Fills both spinners from array resources and derives the render size. The base is the
     * project's original size, with 1024 or 768 for a zero dimension, and non-Regular export modes
     * replace it with fixed presets.
     */
    protected void initSpinners() {
        try {
            resolutionSpinner = (Spinner) findViewById(ViewIds.resolution_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    ArrayIds.video_size_array,
                    android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            renderWidth = VideoProjectManager.getInstance().getProject().originalWidth != 0 ? VideoProjectManager.getInstance().getProject().originalWidth : 1024;
            renderHeight = VideoProjectManager.getInstance().getProject().originalHeight != 0 ? VideoProjectManager.getInstance().getProject().originalHeight : 768;

            // A null exportMode is treated like Regular and keeps the original size.
            if (VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
                switch (VideoProjectManager.getInstance().getProject().exportMode) {

                    case Story:
                        renderWidth = 1080;
                        renderHeight = 1920;
                        break;
                    case Facebook:
                        renderWidth = 1536;
                        renderHeight = 1920;
                        break;
                    case Twitter:
                        renderWidth = 1920;
                        renderHeight = 1536;
                        break;
                    case Square:
                        // Square uses the longer side, so 1280x720 becomes 1280x1280.
                        renderWidth = renderHeight = Math.max(renderHeight, renderWidth);
                        break;
                    case Regular:
                    default:
                }
            }

            // For two specific device models a height of exactly 1080 becomes 1072; every other
            // height is kept.
            if (AnalyticsModel.getInstance().getDeviceName().indexOf("Redmi Note 4X") > -1 || AnalyticsModel.getInstance().getDeviceName().indexOf("Meizu MX6") > -1
            ) {
                renderHeight = renderHeight == 1080 ? 1072 : renderHeight;
            }


            resolutionSpinner.setAdapter(adapter);
            resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            formatSpinner = (Spinner) findViewById(ViewIds.format_spinner);
            ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter.createFromResource(this,
                    ArrayIds.video_format_array,
                    android.R.layout.simple_spinner_item);

            formatSpinner.setAdapter(formatAdapter);


            formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        } catch (Exception e) {
            // The log records whether the project was null, since every step above reads it.
            AnalyticsModel.getInstance().logError("initVideoSpinners videoproject null:" + (VideoProjectManager.getInstance().getProject() == null), e);

        }
    }

    /**
     * Appends the error message, the stack trace split into 250-character pieces keyed
     * VidErrorTrace0, VidErrorTrace1 and so on, the render size and the source file to statsPairs.
     * A 600-character trace gives pieces of 250, 250 and 100. Any exception in here is ignored.
     */
    public void recordErrorStats(Exception Error) {
        try {
            String errorMessage = Error.getMessage() != null ? Error.getMessage() : Error.toString();
            statsPairs.add(new Pair<>("VidErrorMessage", errorMessage));
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            Error.printStackTrace(pw);
            String sStackTrace = sw.toString();

            int pivot = 250;
            int part = 0;
            for (int i = 0; i < sStackTrace.length(); ) {
                // end is clamped to the trace length, so the last piece can be shorter and the
                // loop always ends.
                int end = i + pivot < sStackTrace.length() ? i + pivot : sStackTrace.length();
                statsPairs.add(new Pair<>("VidErrorTrace" + part, sStackTrace.substring(i, end)));
                i = end;
                part++;
            }
            statsPairs.add(new Pair<>("VidWH", renderWidth + "X" + renderHeight));

            statsPairs.add(new Pair<>("VidFile", VideoProjectManager.getInstance().getProject().originalMp4FilePath));

        } catch (Exception e) {

        }
    }

    /**
     * Truncates to whole seconds, so 90,500,000 µs shows as 90 sec. The hook runs first so
     * subclasses can act before the text changes.
     */
    protected void updateDurationText() {
        onBeforeDurationText();
        this.durationText.setText(String.format("Duration = %d sec", TimeUnit.MICROSECONDS.toSeconds(durationMicros)));
    }


    //STUB
    protected void onExtraInfoUpdate() {

    }


    /**
     * Refreshes all info labels. showAudioInfo catches its own failures.
     */
    protected void refreshInfoViews() {
        updateSourceInfoText();
        updateDurationText();
        onExtraInfoUpdate();
        showAudioInfo();
    }

    protected void updateSourceInfoText() {
        this.pathInfoText.setText(String.format("srcMediaFileName = %s\ndstMediaPath = %s\n", this.srcMediaName, this.outputPath));
    }

    /**
     * Uploads the project file, then opens the support email flow.
     */
    public void sendErrorReport(View view, Exception error) {

        AnalyticsModel.getInstance().logMessage("composer mailclicked");
        VideoProjectManager.getInstance().uploadProjectFile();
        Analytics.sendSupportEmail(this);
    }

    /**
     * Configures a composer from the project's file. It adds the file with its duration and the
     * render size, writes to a new output path and sizes the text layout surface. It then picks
     * the target video dimensions, adds the audio format, and finally attaches a rotation effect
     * over the segment (0, 0). startComposer calls it for projects that are not video-origin.
     */
    protected void configureVideoComposer(MediaComposer mediaComposer) throws IOException {
        TextLayerPlayer.getInstance().prepared = true;
        TextLayerPlayer.getInstance().logoPadding = VideoProjectManager.getInstance().getProject().rotationDegree;

        mediaComposer.addSourceFile(VideoProjectManager.getInstance().getProject().originalMp4FilePath, VideoProjectManager.getInstance().getProject().getDuration(), renderWidth, renderHeight);

        // Each configuration creates a new output path that replaces the intent's, so a retry
        // writes to another file.
        outputPath = ExportPaths.createOutputPath(this);
        mediaComposer.setTargetFile(outputPath);
        // The text layout is sized with the current render size before any verticalFlip
        // recalculation, and sized again below if that changes it.
        BasicTextLocationHelper.getInstance().setSufaceSize(renderWidth, renderHeight);

        if (verticalFlip) {
            if (VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
                // A flip retry first resets the size to the original, or 1024x768, so the Square
                // case below works from the source dimensions.
                renderWidth = VideoProjectManager.getInstance().getProject().originalWidth != 0 ? VideoProjectManager.getInstance().getProject().originalWidth : 1024;
                renderHeight = VideoProjectManager.getInstance().getProject().originalHeight != 0 ? VideoProjectManager.getInstance().getProject().originalHeight : 768;

                switch (VideoProjectManager.getInstance().getProject().exportMode) {
                    case Story:
                        renderWidth = 720;
                        renderHeight = 1280;
                        break;
                    case Facebook:
                        renderWidth = 1024;
                        renderHeight = 1280;
                        break;
                    case Twitter:
                        renderWidth = 1280;
                        renderHeight = 1024;
                        break;
                    case Square:
                        // Square takes the shorter side here: a 1280x720 original gives 720x720.
                        renderWidth = renderHeight = Math.min(renderHeight, renderWidth);
                        break;
                    case Regular:
                    default:
                }
                BasicTextLocationHelper.getInstance().setSufaceSize(renderWidth, renderHeight);

                // The track's width and height are swapped when the text layer is enabled or the
                // rotation is 90 or 270 degrees.
                if (TextLayerPlayer.getInstance().enabledFlag) {
                    TextLayerPlayer.getInstance().logoPadding = 270;
                    addVideoTrack(mediaComposer, renderHeight, renderWidth);
                } else {
                    if (VideoProjectManager.getInstance().getProject().rotationDegree == 90 || VideoProjectManager.getInstance().getProject().rotationDegree == 270) {
                        addVideoTrack(mediaComposer, renderHeight, renderWidth);
                    } else {
                        addVideoTrack(mediaComposer, renderWidth, renderHeight);
                    }
                }
            } else {
                // Regular mode on a flip retry turns the text layer on and always swaps, so a
                // 1920x1080 size gives a 1080x1920 track.
                TextLayerPlayer.getInstance().enabledFlag = true;
                TextLayerPlayer.getInstance().logoPadding = 270;
                addVideoTrack(mediaComposer, renderHeight, renderWidth);

            }
        } else {
            // Without a retry, Regular exports keep the computed size, while other modes swap only
            // for 90 or 270 degree rotations.
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Regular) {
                addVideoTrack(mediaComposer, renderWidth, renderHeight);
            } else if (VideoProjectManager.getInstance().getProject().rotationDegree == 90 || VideoProjectManager.getInstance().getProject().rotationDegree == 270) {
                addVideoTrack(mediaComposer, renderHeight, renderWidth);
            } else {
                addVideoTrack(mediaComposer, renderWidth, renderHeight);
            }
            ;
        }
        addAudioTrack(mediaComposer);
        // The rotation effect reads the render context from mediaSourceContext, which
        // startComposer creates before configuring.
        RotationConfig rotationConfig = new RotationConfig(VideoProjectManager.getInstance().getProject().rotationDegree, mediaSourceContext.getRenderContext());
        rotationConfig.setSegment(new FileSegment(0, 0));

        mediaComposer.addVideoEffect(rotationConfig);
    }

    /**
     * Uses the same sizing rules as configureVideoComposer, with four differences. The source is
     * added by URI, the text layer is marked unprepared, a Square flip retry uses a fixed 720x720,
     * and no rotation effect is added. startComposer uses it for video-origin projects.
     */
    protected void configureAudioComposer(MediaComposer mediaComposer) throws IOException {
        TextLayerPlayer.getInstance().prepared = false;

        mediaComposer.addSourceUri(sourceUri);

        outputPath = ExportPaths.createOutputPath(this);

        mediaComposer.setTargetFile(outputPath);
        BasicTextLocationHelper.getInstance().setSufaceSize(renderWidth, renderHeight);
        // logoPadding takes the rotation degree here and becomes 270 in the enabled-flag branches
        // below.
        TextLayerPlayer.getInstance().logoPadding = VideoProjectManager.getInstance().getProject().rotationDegree;
        if (verticalFlip) {
            if (VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
                renderWidth = VideoProjectManager.getInstance().getProject().originalWidth != 0 ? VideoProjectManager.getInstance().getProject().originalWidth : 1024;
                renderHeight = VideoProjectManager.getInstance().getProject().originalHeight != 0 ? VideoProjectManager.getInstance().getProject().originalHeight : 768;

                switch (VideoProjectManager.getInstance().getProject().exportMode) {
                    case Story:
                        renderWidth = 720;
                        renderHeight = 1280;
                        break;
                    case Facebook:
                        renderWidth = 1024;
                        renderHeight = 1280;
                        break;
                    case Twitter:
                        renderWidth = 1280;
                        renderHeight = 1024;
                        break;
                    case Square:
                        renderWidth = 720;
                        renderHeight = 720;
                        break;
                    case Regular:
                    default:
                }
                BasicTextLocationHelper.getInstance().setSufaceSize(renderWidth, renderHeight);


                if (TextLayerPlayer.getInstance().enabledFlag) {
                    TextLayerPlayer.getInstance().logoPadding = 270;
                    addVideoTrack(mediaComposer, renderHeight, renderWidth);

                } else {
                    if (VideoProjectManager.getInstance().getProject().rotationDegree == 90 || VideoProjectManager.getInstance().getProject().rotationDegree == 270) {
                        addVideoTrack(mediaComposer, renderHeight, renderWidth);
                    } else {
                        addVideoTrack(mediaComposer, renderWidth, renderHeight);
                    }
                }
            } else {
                TextLayerPlayer.getInstance().enabledFlag = true;
                TextLayerPlayer.getInstance().logoPadding = 270;
                addVideoTrack(mediaComposer, renderHeight, renderWidth);

            }
        } else {
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Regular) {
                addVideoTrack(mediaComposer, renderWidth, renderHeight);
            } else if (VideoProjectManager.getInstance().getProject().rotationDegree == 90 || VideoProjectManager.getInstance().getProject().rotationDegree == 270) {
                addVideoTrack(mediaComposer, renderHeight, renderWidth);
            } else {
                addVideoTrack(mediaComposer, renderWidth, renderHeight);
            }
            ;
        }
        addAudioTrack(mediaComposer);

    }

    /**
     * Wires the save and cancel buttons.
     */
    protected void setupClickListeners() {


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only verticalFlip and audioResend are cleared; transformerRetry is cleared only
                // in RenderErrorTask's final branch.
                verticalFlip = false;
                audioResend = false;
                // The session timer started here is what RenderCallback.recordSavingTime reports
                // when the render ends.
                VideoProjectManager.getInstance().startSessionTimer();
                if (VideoProjectManager.getInstance().getProject().isVideoOrigin())
                    AnalyticsModel.getInstance().logAnalyticsEvent("video_save_to_gallery");
                else
                    AnalyticsModel.getInstance().logAnalyticsEvent("audio_save_to_gallery");
                AnalyticsModel.getInstance().logMessage("save video clicked");
                startTranscode();

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelTranscode();
            }
        });


    }

    /**
     * Shows fixed title and message strings. Confirming sends the error report; the other button
     * just closes the dialog.
     */
    public void showErrorDialog(String err, Exception error) {
        new AlertDialog.Builder(this)
                .setTitle(StringIds.error_title)
                .setMessage(StringIds.error_message)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setPositiveButton(StringIds.confirm_error_report,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendErrorReport(null, error);
                            }
                        })
                .setNegativeButton(StringIds.cancel_error_report,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    /**
     * onActivityResult passes an image returned for request code 99 to this picker.
     */
    public void addLogoClicked(View view) {
        logoPicker = new LogoPicker(this);
        logoPicker.showAtAnchor(videoView, true);
    }

    /**
     * Replaces the cover with a VideoView that plays the rendered file at outputPath with standard
     * media controls.
     */
    public void setupVideoPreview() {
        ((FrameLayout) findViewById(ViewIds.coverLayout)).setVisibility(View.GONE);

        videoView.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(ComposerTranscodeCoreActivity.this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(outputPath);
        videoView.start();

    }

    /**
     * Entry point for every render and every retry. It resets statsPairs, then picks a back end.
     * All three back ends report through renderCallback. An exception thrown synchronously
     * disables save, logs the collected stats and shows either a missing-source or a generic
     * error.
     */
    public void startTranscode() {
        System.gc();
        try {
            statsPairs = new ArrayList<>();
            AnalyticsModel.getInstance().ignoreEvent("transcode video");

            if (!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {

                TextOverlayExporter textOverlayExporter = new TextOverlayExporter(this, VideoProjectManager.getInstance().getProject().originalMp4FilePath, outputPath, new ExportCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // The exporter reports whole percents, and dividing by 100 gives the 0–1
                        // fraction the callback expects: 42 becomes 0.42.
                        renderCallback.onMediaProgress((float) progress / (float) 100);
                    }

                    @Override
                    public void onComplete(String path) {
                        renderCallback.onMediaDone();
                    }

                    @Override
                    public void onError(Exception e) {
                        renderCallback.onError(e);
                    }
                });
                // onMediaStart is only sent after render returns.
                textOverlayExporter.render();
                renderCallback.onMediaStart();
            } else {
                // Video-origin projects take the transformer path when DisplayModel is muted, and
                // the composer path otherwise.
                if (DisplayModel.getInstance().isMuted)
                    startTransformerRender();
                else
                    startComposer();

            }
            VideoProjectManager.getInstance().saveUserStats();
        } catch (Exception e) {
            saveButton.setEnabled(false);

            recordErrorStats(e);
            AnalyticsModel.getInstance().logEventPairs("transcode fail a", statsPairs);
            statsPairs.clear();

            AnalyticsModel.getInstance().logError("transcode fail a", e);

            // The alert tells a deleted source file apart from other failures.
            File file = new File(VideoProjectManager.getInstance().getProject().originalMp4FilePath);
            if (!file.exists()) {
                showAlert(getResources().getString(StringIds.error_source_file_not_found), null);
            } else {
                showAlert(getResources().getString(StringIds.error_message), null);
            }
        }
    }

    /**
     * Cancel is only enabled while rendering, through setRenderingState.
     */
    public void cancelTranscode() {
        mediaComposer.stop();
    }

    /**
     * Shared by every render back end. Its callbacks post UI tasks on this activity.
     */
    public ComposerCallback renderCallback = new RenderCallback(this);

    /**
     * Builds, configures and starts a composer only when none exists; otherwise it just logs. The
     * finish and error callbacks clear mediaComposer, which is what lets a retry from
     * RenderErrorTask build a fresh one.
     */
    protected void startComposer() throws IOException {
        if (mediaComposer == null) {
            statsPairs = new ArrayList<>(5);

            mediaSourceContext = new MediaSourceContext(this.getApplicationContext());

            mediaComposer = new MediaComposer(mediaSourceContext, renderCallback);
            if (VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
                configureAudioComposer(mediaComposer);
            } else {
                configureVideoComposer(mediaComposer);
            }

            // Start comes after both the video and the audio target formats are set by the
            // configure method.
            mediaComposer.start();

            String info = "transcode started";
            info += " l:" + TextLayerPlayer.getInstance().showLogo;
            AnalyticsModel.getInstance().logInfo(info);
        } else
            AnalyticsModel.getInstance().logInfo("tmediaComposer null");
    }

    /**
     * Sizes the text layout with width and height swapped when the project is vertical but the
     * render size is landscape, so 1920x1080 becomes 1080x1920. It then renders the original file
     * to outputPath, routing progress, completion and errors into renderCallback.
     */
    public void startTransformerRender() {
        if (VideoProjectManager.getInstance().getProject().isVertical() && renderWidth > renderHeight) {
            BasicTextLocationHelper.getInstance().setSufaceSize(renderHeight, renderWidth);
        } else {
            BasicTextLocationHelper.getInstance().setSufaceSize(renderWidth, renderHeight);
        }
        TransformerRender transformerRender = new TransformerRender(this, new ExportCallback(){

            @Override
            public void onProgress(int progress) {
                renderCallback.onMediaProgress((float) progress / (float) 100);
            }

            @Override
            public void onComplete(String path) {
                renderCallback.onMediaDone();
            }

            @Override
            public void onError(Exception e) {
                renderCallback.onError(e);
            }
        });
        // Unlike the overlay path, the start task is posted before rendering begins.
        renderCallback.onMediaStart();
        transformerRender.renderVideo(VideoProjectManager.getInstance().getProject().originalMp4FilePath, outputPath, false);
    }


    /**
     * Posts to the UI thread, so it can be called from a worker thread. On failure it shows the
     * TranslationService error, or a fixed text when that error is empty.
     */
    public void finishOrShowError(boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    finish();
                } else {
                    String errorMsg = TranslationService.getInstance().errorMessage.equals("") ? "Translation failed" : TranslationService.getInstance().errorMessage;
                    showAlert(errorMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 99 is handled: a picked logo image whose URI goes to the text layer
        // and the picker. Failures are ignored, such as a null data intent or no picker having
        // been opened.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99: {
                    try {
                        Uri uri = data.getData();
                        TextLayerPlayer.getInstance().logoUri = uri;
                        logoPicker.setLogo(uri);
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
    }


    /**
     * Back is ignored while the progress overlay is visible, that is, during a render.
     */
    public void onBackBtnClicked(View view) {
        if (overlayLayout.getVisibility() != View.VISIBLE) {
            AnalyticsModel.getInstance().logMessage(" <comp ");
            finish();
        }

    }


    /**
     * Non-premium users are sent to the purchase flow. Premium users get the exported plain text
     * copied to the clipboard when there is any.
     */
    public void onClickGetTxt(View view) {
        if (!Analytics.isPremium()) {
            showRemoveWatermarkPopup(null);
        } else {
            String txt = SrtExporter.getInstance().getPlainText();
            if (txt != "") {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", txt);
                    clipboard.setPrimaryClip(clip);

                    AnalyticsModel.getInstance().logEventSimple("cliped video txt");
                    Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }
            }
        }
    }

    /**
     * For premium users, exports an SRT file and shares it through the app's FileProvider
     * authority, the package name plus .fileprovider.
     */
    public void onClickSrt(View view) {
        if (!Analytics.isPremium()) {
            showRemoveWatermarkPopup(null);
        } else {
            String path = SrtExporter.getInstance().exportSrtFile(this);
            if (path != "") {
                try {
                    File myFile = new File(path);
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("text/*");
                    Uri myFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", myFile);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, myFileUri);

                    startActivity(Intent.createChooser(intentShareFile, "share file with"));
                    AnalyticsModel.getInstance().logEventSimple("download srt");

                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }
            }
        }

    }

    public void onClickTrsanslate(View view) {
        LanguagePopup languagePopup = new LanguagePopup(this);
        languagePopup.showAtAnchor(videoView, true);
    }

    /**
     * Order matters here. Views are looked up first, and initSpinners sets the render size before
     * readMediaFormats needs it. The text layer flag and the pending audio source are reset before
     * formats are read. A null project finishes the activity after those steps, and any exception
     * is logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(LayoutIds.formatter);
            saveButton = findViewById(ViewIds.saveButton);
            cancelButton = findViewById(ViewIds.cancelButton);
            addLogoButton = findViewById(ViewIds.addLogoButton);
            removeLogoButton = findViewById(ViewIds.removeLogoButton);
            pathInfoText = findViewById(ViewIds.path_info_text);
            durationText = findViewById(ViewIds.durationText);
            infoText = findViewById(ViewIds.info_alpha_text);
            channelCountText = findViewById(ViewIds.channel_count_text);
            sampleRateText = findViewById(ViewIds.sample_rate_text);
            overlayLayout = findViewById(ViewIds.transcodeProgressbarLayout);
            videoView = (VideoView) findViewById(ViewIds.videoView);
            initSpinners();
            coverImage = findViewById(ViewIds.coverImage);
            coverBitmap = VideoProjectManager.getInstance().loadThumbnailJpg();
            coverImage.setImageBitmap(coverBitmap);
            logoImage = findViewById(ViewIds.logoImage);
            if (VideoProjectManager.getInstance().app == VideoProjectManager.APPS.SPEAKER
            ) {
                logoImage.setImageDrawable(getDrawable(DrawableRes.waves_icon));

            }
            progressBar = findViewById(ViewIds.progressBar);
            progressBar.setMax(100);

            // Marks formatting as active; onDestroy clears it.
            DisplayModel.getInstance().isFormatting = true;


            TextLayerPlayer.getInstance().enabledFlag = false;
            // Clearing pendingTag makes addAudioTrack use the source or default audio values until
            // something sets it again.
            DisplayModel.getInstance().pendingTag = null;

            readIntentExtras();
            readMediaFormats();
            setupClickListeners();
            refreshInfoViews();
            if (VideoProjectManager.getInstance().getProject() == null) {
                finish();
                return;
            }
            setRenderingState(false);

            if (DisplayModel.getInstance().isShuffling) {
                showSaveButtons();
            }
            // A double tap forces a rotation render, resetting the retry flags first; a single tap
            // opens the support email.
            findViewById(ViewIds.send_mail_button).setOnClickListener(new DoubleClickListener() {

                @Override
                public void onDoubleClick(View v) {
                    rotationRenderMode = true;
                    verticalFlip = false;
                    audioResend = false;
                    Toast.makeText(getApplicationContext(), "Rotation Render", Toast.LENGTH_SHORT).show();
                    startTranscode();

                }

                @Override
                public void onSingleClick(View v) {
                    sendSupportEmail(v);
                }

            });

            // Logs the session stats as one JSON event, adding subscription data only when the
            // type isn't "n". JSON failures are ignored.
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("VidSession", UserStatsNew.getInstance().getSessionData());
                jobj.put("VidGeneralData", UserStatsNew.getInstance().getGeneralData());
                jobj.put("vidRating", UserStatsNew.getInstance().getRatingData());
                if (UserStatsNew.getInstance().subscritonType != "n")
                    jobj.put("vidSubscribe", UserStatsNew.getInstance().getSubscriptionData());
                AnalyticsModel.getInstance().logEventObject("composer", jobj);
                VideoProjectManager.getInstance().saveUserStats();
            } catch (Exception e) {

            }
            Window window = this.getWindow();
            // Colors the navigation bar with the app's dominant color.
            window.setNavigationBarColor(ContextCompat.getColor(this, ColorIds.dominantColor));
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("composer", e);
        }

    }

    /**
     * Stops a running composer and sets activityDestroyed so a late finish callback skips UI work.
     * After shutdown an already queued gallery copy still runs, but it returns at once because the
     * activity is finishing or destroyed.
     */
    @Override
    protected void onDestroy() {
        DisplayModel.getInstance().isFormatting = false;
        if (mediaComposer != null) {
            mediaComposer.stop();
            activityDestroyed=true;
        }
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Like back, but also tells DisplayModel's callback that the flow has ended.
     */
    public void onHomeBtnClicked(View view) {
        if (overlayLayout.getVisibility() != View.VISIBLE) {
            AnalyticsModel.getInstance().logMessage(" <home ");
            finish();
            DisplayModel.getInstance().callback.onEnd();
        }

    }

    /**
     * Re-checks premium status on every resume. Non-premium users get the watermark logo forced
     * back on, undoing renderWithoutWatermark. Premium users get the logo controls hidden and the
     * share buttons shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Analytics.isPremium()) {
            TextLayerPlayer.getInstance().showLogo = true;
        } else {
            TextLayerPlayer.getInstance().showLogo = false;
            logoImage.setVisibility(View.GONE);
            addLogoButton.setVisibility(View.GONE);
            removeLogoButton.setVisibility(View.GONE);
            showSaveButtons();
        }
    }

    /**
     * Places the logo over the bottom-right of the cover, which is shown 200 dp tall. cw is the
     * cover's width at that height: a 1280x720 cover at 600 px gives cw ≈ 1066.7. For covers
     * narrower than they are tall, the x formula treats the cover as horizontally centered. y puts
     * the logo 10 px above the cover's bottom edge. A null cover bitmap is caught and logged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            logoImage = findViewById(ViewIds.logoImage);
            float dark = DensityUtil.dpToPx(200f, this);
            float cw = dark / coverBitmap.getHeight() * coverBitmap.getWidth();
            float lw = logoImage.getWidth();
            float lh = logoImage.getHeight();

            if (cw < dark) {
                logoImage.setX(getWindow().getDecorView().getWidth() / 2 + cw / 2f - lw - 5);
            } else
                logoImage.setX(cw - lw - 5);
            logoImage.setY(dark - (lh) - 10);
        } catch (Exception E) {
            AnalyticsModel.getInstance().logError("", E);
        }
    }

    /**
     * Turns the logo off only until the next onResume, then starts a render.
     */
    public void renderWithoutWatermark(View view) {
        TextLayerPlayer.getInstance().showLogo = false;
        startTranscode();

    }

    /**
     * Starts a render with rotation rendering on. Nothing in this class clears rotationRenderMode,
     * so later saves from this screen use it too. The hint row is hidden and the preview paused,
     * and a pause failure is ignored.
     */
    public void rotationRender(View view) {
        rotationRenderMode = true;
        verticalFlip = false;
        audioResend = false;
        Toast.makeText(getApplicationContext(), "Rotation Render", Toast.LENGTH_SHORT).show();
        AnalyticsModel.getInstance().logEventSimple("Rotation Render");
        startTranscode();
        findViewById(ViewIds.rotationParentLayout).setVisibility(View.GONE);
        try {
            videoView.pause();
        } catch (Exception e) {
        }
    }

    public void sendSupportEmail(View view) {
        sendErrorReport(view, null);
    }

    /**
     * Shares the output file through FileProvider with a chooser and counts the share.
     */
    public void share(View view) {
        if (VideoProjectManager.getInstance().getProject().isVideoOrigin())
            AnalyticsModel.getInstance().logAnalyticsEvent("video_save_share");
        else
            AnalyticsModel.getInstance().logAnalyticsEvent("audio_save_share");

        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
       Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(outputPath));
        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
        intentShareFile.setType("video/mp4");
        startActivity(Intent.createChooser(intentShareFile, "Upload video via:"));
        UserStatsNew.getInstance().totalShares++;
    }

    public void tikTokshare(View view) {
    }

    public void showGoogleSignIn(View view) {
        AnalyticsModel.getInstance().logMessage("export clicked");
        Intent intent = new Intent();
        intent.setClass(this, SignInActivity.class);
        startActivity(intent);
    }

    /**
     * Logs which event it came from. While the counter is 0 it also logs a detailed render pair.
     * Every click increments the counter and starts the purchase flow.
     */
    public void showRemoveWatermarkPopup(View view) {
        if (VideoProjectManager.getInstance().getProject().isVideoOrigin())
            AnalyticsModel.getInstance().logAnalyticsEvent("video_save_remove_watermark");
        else
            AnalyticsModel.getInstance().logAnalyticsEvent("audio_save_remove_watermark");
        if (UserStatsNew.getInstance().totalRemoveClicked == 0) {
            List<Pair<String, String>> list = new ArrayList<>();
            list.add(new Pair<>("VidTr", " Logo " + TextLayerPlayer.getInstance().showLogo + " exp:" + VideoProjectManager.getInstance().getProject().exportMode.name() + " "
                    + renderWidth + " X " + renderHeight + " v:" + VideoProjectManager.getInstance().getProject().isVertical()));
            AnalyticsModel.getInstance().logEventWithPairs("remove clicked comp", list);
        }
        UserStatsNew.getInstance().totalRemoveClicked++;
        Analytics.startPurchaseFlow(this,"composer_transcode_remove_watermark");
    }

    /**
     * Re-renders through the transformer path directly, skipping the composer, after resetting two
     * retry flags.
     */
    public void transformerRender(View view) {
        verticalFlip = false;
        audioResend = false;
        Toast.makeText(getApplicationContext(), "Transformer Render", Toast.LENGTH_SHORT).show();
        AnalyticsModel.getInstance().logEventSimple("Transformer Render");
        AnalyticsModel.getInstance().logAnalyticsEvent("rerender_click");
        startTransformerRender();
        findViewById(ViewIds.rotationParentLayout).setVisibility(View.GONE);
        try {
            videoView.pause();
        } catch (Exception e) {
        }
    }

}
