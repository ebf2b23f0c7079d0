/*
 * Lets the user pick a caption language and frame shape for a loaded video or audio project,
 * previews the source on a surface, and then starts the project's processing. The shared
 * VideoProjectManager singleton holds the project, the chosen locale tag and the export settings;
 * this screen reads and writes them. Preview starts from the surface callbacks, playback and
 * transcoder events arrive through the implemented callback interfaces, and the "next" handler
 * runs processing on a worker thread. A chain of alert dialogs covers failures, with store,
 * restart, exit and support-mail routes.
 */
package com.calbetia.autocapCommon.visual.views;

import window.WindowHelper;

import res.ArrayIds;
import res.ColorIds;
import res.DrawableRes;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.analysis.VideoTranscoder;
import app.fab.Analytics;
import app.editor.style.ColorPickerDialog;
import app.export.video.ExportCallback;
import util.DensityUtil;
import storage.ExportPaths;
import util.TextUtil;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.RenderModel.TransformerRender;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.visual.AspectFrameLayout;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.editorViews.format.FormatPanel;
import com.calbetia.autocapCommon.visual.editorViews.util.NamedRunnable;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own surface callback, playback callback, transcoder listener and click listener
 * for colour swatches, so each event is handled by a method of this class.
 */
public class PreAnalyzeActivity extends AppCompatActivity implements SurfaceHolder.Callback, VideoProjectManager.PlaybackCallbacks, VideoTranscoder.TranscodeListener, View.OnClickListener {

    private MediaPlayer mediaPlayer;
    /**
     * Edge length in pixels used by toSquare for the square box. It starts at 100, is set to 200dp
     * in onCreate, and becomes the larger of the surface's width and height on each
     * surfaceChanged.
     */
    int surfaceSize = 100;

    Context context;
    Button colorButton;
    Button regularButton;
    Button squareButton;
    FormatPanel formatPanel;
    VideoTranscoder analysisController;
    /**
     * Which panel next_clicked acts on: format means the format panel is showing, language means
     * the language tab is showing and the next click starts processing. onCreate sets it straight
     * to language.
     */
    EditStep step = EditStep.format;
    boolean analyzing = false;
    FrameLayout backgroundLayout;
    AspectFrameLayout videoFrame;
    private SurfaceView previewView;
    VideoProject project;
    /**
     * Filled only by onFailure, with the error list it was given when that list is empty.
     */
    List analysisErrors;
    /**
     * The two screens of the flow, in the order next_clicked moves through them.
     */
    enum EditStep {
        format,
        language

    }
    /**
     * Builds the spinner from a string array whose entries are "display,code" pairs: split[0] goes
     * into the display text and split[1] into a parallel code list, so an entry without a comma
     * throws here. The index into both lists is kept the same, so the listener can map a position
     * back to its code.
     */
    private void setupLanguageSpinner() {
        Spinner spinner = findViewById(ViewIds.languageSpinner);
        String[] supportedLanguagesStrings = getResources().getStringArray(ArrayIds.supportedLanguages);
        String[] texts = new String[supportedLanguagesStrings.length];
        final String[] languageCodes = new String[supportedLanguagesStrings.length];
        for (int i = 0; i < supportedLanguagesStrings.length; i++) {
            String[] split = supportedLanguagesStrings[i].split(",");
            texts[i] = TextUtil.formatLanguage(split[0], split[1]);
            languageCodes[i] = split[1];
        }
        // Mutable copies are needed because a fallback entry may be appended below, and
        // Arrays.asList alone gives a fixed-size list.
        final List<String> langues = new ArrayList(10);
        langues.addAll(Arrays.asList(texts));

        final String lastLanguageCode = DisplayModel.getInstance().getPreferences().getString("lastLanguageCode", null);
        String languageDisplayName = Locale.getDefault().getDisplayLanguage();

        final List<String> codes = new ArrayList<>(10);
        codes.addAll(Arrays.asList(languageCodes));


        // The default choice is the manager's locale tag, unless a restricted region forces
        // "en-US"; a code saved from an earlier pick still wins over both.
        String prefLanguage = VideoProjectManager.getInstance().getLocaleTag();
        if(VideoProjectManager.getInstance().arabicRestricted){
            // For non-premium users in the restricted case the free duration limit is set to 60 *
            // 1000 = 60000 ms; premium users keep the current value.
            VideoProjectManager.getInstance().maxFreeDuration = !Analytics.isPremium() ? 60 * 1000 : VideoProjectManager.getInstance().maxFreeDuration;
            prefLanguage = "en-US";
        }
        int selection;
        if (lastLanguageCode != null) {
            selection = codes.indexOf(lastLanguageCode);
        } else {
            selection = codes.indexOf(prefLanguage);
        }
        // When no list code matches, for example a saved code removed from the array, the device
        // language's display name and its BCP 47 tag are appended and selected. This keeps the
        // selection valid and the two lists aligned.
        if (selection == -1) {
            langues.add(languageDisplayName);
            codes.add(Locale.getDefault().toLanguageTag());
            selection = langues.size() - 1;
        }

        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, langues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //set the spinners adapter to the previously created one.
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
        // Each pick stores the code in the manager, where next_clicked reads it, and saves it
        // under "lastLanguageCode" so the next visit preselects it. Any exception in the write is
        // swallowed, so a failed save leaves the selection in place.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    VideoProjectManager.getInstance().localeTag = codes.get(position);
                    SharedPreferences.Editor prefEdit = DisplayModel.getInstance().getPreferences().edit();
                    prefEdit.putString("lastLanguageCode", VideoProjectManager.getInstance().localeTag);
                    prefEdit.commit();
                } catch (Exception ex) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Every dialog method posts its work with runOnUiThread, so it may be called from worker
     * threads such as the transcoder or render callbacks. Any exception while building or showing
     * the dialog is logged rather than thrown.
     */
    public void showInstallFfmpegDialog() {
        Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                            .setTitle(StringIds.errorTitle)
                            .setMessage(StringIds.installFfmpegMessage)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(StringIds.installFfmpeg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("market://details?id=com.silentlexx.ffmpeggui");
                                    try {
                                        Analytics.prepareLaunch();
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(context,
                                                     StringIds.storeNotFound,
                                                Toast.LENGTH_SHORT).show();

                                    }
                                    AnalyticsModel.getInstance().logMessage("ffmpeg");
                                }
                            }).setNegativeButton(StringIds.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNeutralButton(StringIds.contactSupport, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendSupportEmail(null);
                                        }
                                    });
                                }
                            });
                    alertDialogBuilder.show();
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("", ex);

                }
            }
        });
    }

    /**
     * Inverse of showAnalyzing: the action panel and next button come back and the progress bar is
     * removed from the layout.
     */
    public void showControls() {
        LinearLayout actionPanal = findViewById(ViewIds.actionPanel);
        actionPanal.setVisibility(View.VISIBLE);
        ProgressBar progress = findViewById(ViewIds.progressBar);
        progress.setVisibility(View.GONE);

        Button button = findViewById(ViewIds.nextButton);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Warns about low resolution and lets the user leave or carry on; carrying on only records an
     * analytics pair and closes the dialog.
     */
    public void showLowResolutionDialog() {
        Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                            .setTitle(StringIds.lowResolutionTitle)
                            .setMessage(StringIds.lowResolutionMessage)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(StringIds.lowResolutionExit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        finish();

                                    } catch (Exception ex) {
                                        AnalyticsModel.getInstance().logError("", ex);
                                    }
                                }
                            })


                            .setNegativeButton(StringIds.lowResolutionContinue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    AnalyticsModel.getInstance().addPair(new Pair<>("VideoLowResolutin", "continue"));
                                }
                            })

                    ;


                    alertDialogBuilder.show();
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("", ex);

                }
            }
        });
    }

    /**
     * Reached from the "my phone" choice in onFailure's dialog. It offers either the install
     * dialog or the restart dialog, so users reach the same end points by either route.
     */
    public void showAnalysisFailedDialog() {
        Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                            .setTitle(StringIds.errorTitle)
                            .setMessage(StringIds.analysisFailedMessage)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(StringIds.analysisFailedInstall, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showInstallFfmpegDialog();

                                }
                            }).setNeutralButton(StringIds.restart, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRestartDialog();

                                    AnalyticsModel.getInstance().logMessage("restart");
                                }
                            });

                    alertDialogBuilder.show();
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("", ex);

                }
            }
        });
    }

    /**
     * Last step of the failure chain: close finishes the activity, while the neutral button loops
     * back to the install dialog.
     */
    public void showRestartDialog() {
        Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                            .setTitle(StringIds.errorTitle)
                            .setMessage(StringIds.restartMessage)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(StringIds.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    finish();

                                }
                            }).setNeutralButton(StringIds.restartInstall, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showInstallFfmpegDialog();

                                }
                            });

                    alertDialogBuilder.show();
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("", ex);

                }
            }
        });
    }


    /**
     * Builds a fresh MediaPlayer on the preview surface each time the surface is created; any
     * earlier player is released first so two players never hold the surface. prepare() is
     * synchronous, so it blocks until the file is ready or throws, and any failure is logged and
     * the screen stays without a preview.
     */
    public void startPreview() {

        try {

            Surface s = previewView.getHolder().getSurface();

            String path = project.originalMp4FilePath;
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(s);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            // start followed at once by pause leaves the player paused at the beginning, ready for
            // onPlayPauseClcked to resume it.
            mediaPlayer.start();
            mediaPlayer.pause();
            mediaPlayer.setLooping(false);

            AspectFrameLayout videoFrame = findViewById(ViewIds.videoFrame);
            // Makes the frame match the video's proportions, for example 1920 / 1080 ≈ 1.78 for
            // landscape HD.
            videoFrame.setAspectRatio((double) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight());
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), ex);

        }

    }


    /**
     * Hides the action panel, shows the spinner and makes the next button INVISIBLE, not GONE, so
     * it keeps its space and the layout does not shift.
     */
    public void showAnalyzing() {
        LinearLayout actionPanal = findViewById(ViewIds.actionPanel);
        actionPanal.setVisibility(View.GONE);
        ProgressBar progress = findViewById(ViewIds.progressBar);
        progress.setVisibility(View.VISIBLE);
        Button button = findViewById(ViewIds.nextButton);
        button.setVisibility(View.INVISIBLE);
    }


    /**
     * The rotation runs off the UI thread. Relaunching the same intent then runs onCreate again
     * against the rotated project, and finish removes the old instance so only one copy stays on
     * the back stack.
     */
    public void rotateAndRestart(int rotationDegree) {
        new Thread() {
            @Override
            public void run() {

                VideoProjectManager.getInstance().rotateVideo(rotationDegree);
                startActivity(getIntent());//run onCreate for rotated video
                finish();
            }
        }.start();

    }


    /**
     * Sizes the preview box from the export mode. Height starts at 40% of the window height, and
     * width is derived with integer division done before the multiply. For a 2000 px window, h =
     * 800: Facebook gives 800/5*4 = 640, Twitter 800/4*5 = 1000, Story 800/16*9 = 450, and Square
     * 800. Regular keeps the full window width; for audio projects it sets h = w/16*9, so 1080
     * gives 67*9 = 603.
     */
    public void updateVideoLayout() {
        backgroundLayout.setBackgroundColor(Color.parseColor(VideoProjectManager.getInstance().getProject().backgroundColor));
        int h = (int) (getWindow().getDecorView().getHeight() * 0.4);
        int w = getWindow().getDecorView().getWidth();
        switch (VideoProjectManager.getInstance().getProject().exportMode) {
            case Facebook:
                w = h / 5 * 4;
                break;
            case Twitter:
                w = h / 4 * 5;
                break;
            case Story:
                w = h / 16 * 9;
                break;
            case Square:
                w = h;
                break;
            case Regular:
                if (VideoProjectManager.getInstance().getProject().isVideoOrigin())
                    backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                else
                    h = w / 16 * 9;
                break;
        }
        // The text-placement helper is told the on-screen size so caption positions are computed
        // against the box actually shown.
        BasicTextLocationHelper.getInstance().setSufaceSize(w, h);

        // The box is pinned to the parent's top, start and end, which centres it horizontally 20dp
        // below the top.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(w, h);

        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        float dpi = getResources().getDisplayMetrics().density;
        params.topMargin = (int) (20 * dpi);

        backgroundLayout.setLayoutParams(params);

        FrameLayout.LayoutParams paramsVideo = new FrameLayout.LayoutParams(w, h);
        paramsVideo.gravity = Gravity.CENTER;
        // The project's scale and offsets are applied to the inner video frame; offsets are
        // fractions of the helper's size. For example, transformX 0.1 on a 640 px box gives a 64
        // px left margin. Offsets are skipped in Regular mode.
        videoFrame.setScaleX(VideoProjectManager.getInstance().getProject().scale);
        videoFrame.setScaleY(VideoProjectManager.getInstance().getProject().scale);
        if (VideoProjectManager.getInstance().getProject().transformX != 0 && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
            paramsVideo.leftMargin = (int) (VideoProjectManager.getInstance().getProject().transformX * BasicTextLocationHelper.getInstance().width);
        }
        if (VideoProjectManager.getInstance().getProject().transformY != 0 && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
            paramsVideo.topMargin = (int) (VideoProjectManager.getInstance().getProject().transformY * BasicTextLocationHelper.getInstance().height);
        }
        videoFrame.setLayoutParams(paramsVideo);
    }

    /**
     * Called once the manager has the source dimensions. It sets a default caption rectangle in
     * source pixels: the band from 10% to 90% of the width, lower on landscape sources. A
     * 1920x1080 source gives (192, 810, 1728, 1058); a 1080x1920 source gives (108, 1056, 972,
     * 1728).
     */
    @Override
    public void onPlaybackReady() {
        Rect rect = new Rect();

        int height = VideoProjectManager.getInstance().getProject().originalHeight;
        int width = VideoProjectManager.getInstance().getProject().originalWidth;
        if (width > height) {
            rect.set((int) (width * 0.1), (int) (height * 0.75), (int) (width * 0.9), (int) (height * 0.98));
        } else {
            rect.set((int) (width * 0.1), (int) (height * 0.55), (int) (width * 0.9), (int) (height * 0.9));
        }
        BasicTextLocationHelper.getInstance().setSufaceSize(width, height);
        BasicTextLocationHelper.getInstance().setCustomTextLocation(rect);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Outside trial mode the transcoder is prepared and restarted, and its result
                // comes back through onSuccess or onFailure. In trial mode the controls are shown
                // at once.
                if (!AudioAnalyzer.getInstance().trialMode) {

                    showAnalyzing();
                    analysisController.prepare();

                    analysisController.restart();
                    analyzing = false;
                } else {
                    showControls();
                }

                formatPanel.updateRatioButtons();
                analyzing = false;
            }
        });
    }

    /**
     * Logs the elapsed processing time only when the manager reports a positive value, then
     * restores the controls on the UI thread. The low resolution check runs on the calling thread,
     * which is fine because the dialog method posts itself to the UI thread.
     */
    @Override
    public void onSuccess() {

        long time = VideoProjectManager.getInstance().getProcessElapsed();
        if (time > 0) {

            Bundle params = new Bundle();
            params.putLong("millis", time);
            params.putBoolean("isVideo", VideoProjectManager.getInstance().getProject().isVideoOrigin());
            params.putBoolean("isError", false);
            AnalyticsModel.getInstance().logAnalyticsEventWithBundle("analysing_time", params);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showControls();
            }
        });

        if (VideoProjectManager.getInstance().isLowResolution())
            showLowResolutionDialog();

    }

    /**
     * Shares the timing log with onSuccess but flags it as an error. With a non-empty error list
     * it falls back to startRendering; with an empty one it shows the "my phone / other device"
     * dialog. startRendering's own failures pass an empty list, so they always reach the dialog
     * and never loop back into rendering.
     */
    @Override
    public void onFailure(Exception ex, List errors) {

        long time = VideoProjectManager.getInstance().getProcessElapsed();
        if (time > 0) {

            Bundle params = new Bundle();
            params.putLong("millis", time);
            params.putBoolean("isVideo", VideoProjectManager.getInstance().getProject().isVideoOrigin());
            params.putBoolean("isError", true);
            AnalyticsModel.getInstance().logAnalyticsEventWithBundle("analysing_time", params);
        }

        if (errors.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startRendering();
                }
            });

        } else {
            analysisErrors = errors;
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                                .setTitle(StringIds.errorTitle)
                                .setMessage(StringIds.failureMessage)
                                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                                .setPositiveButton(StringIds.myPhone, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        showAnalysisFailedDialog();

                                        AnalyticsModel.getInstance().logMessage("myphone");
                                    }
                                })
                                .setNeutralButton(StringIds.otherDevice, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AnalyticsModel.getInstance().logMessage("other");
                                        showInstallFfmpegDialog();

                                    }
                                });

                        alertDialogBuilder.show();
                    } catch (Exception ex) {
                        AnalyticsModel.getInstance().logError("", ex);
                    }

                }
            });
        }
    }

    /**
     * Each playback update from the manager recomputes the preview box, so mode, scale or offset
     * changes made elsewhere show up right away.
     */
    @Override
    public void onPlaybackUpdate() {
        updateVideoLayout();
    }

    /**
     * Handles the next button in two stages. From format it swaps the format panel for the
     * language tab. From language it stops preview playback and starts processing. The analytics
     * event differs for video and audio sources.
     */
    public void next_clicked(View view) {

        if (VideoProjectManager.getInstance().getProject().isVideoOrigin())
            AnalyticsModel.getInstance().logAnalyticsEvent("video_next");
        else
            AnalyticsModel.getInstance().logAnalyticsEvent("audio_next");

        switch (step) {
            case format:
                FormatPanel formatTab = findViewById(ViewIds.formatPanel);
                formatTab.setVisibility(View.GONE);
                LinearLayout languageTab = findViewById(ViewIds.languageTab);
                languageTab.setVisibility(View.VISIBLE);
                step = EditStep.language;
                break;
            case language:


                showAnalyzing();

                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();

                // A missing project asks the activity to finish, but finish does not return, so
                // the lines below still run.
                if (VideoProjectManager.getInstance().getProject() == null) {
                    finish();
                }
                // RTL is decided from the first two characters of the locale tag, so "he-IL" gives
                // "he" and counts as right-to-left. A tag shorter than two characters would make
                // substring throw.
                String[] RTLLangs = {"ar", "dv", "fa", "ha", "he", "iw", "ji", "ps", "ur", "yi"};
                VideoProjectManager.getInstance().getProject().isRtlLanguage = Arrays.asList(RTLLangs).contains(VideoProjectManager.getInstance().localeTag.substring(0, 2));
                VideoProjectManager.getInstance().getProject().analizedLanguageCode = VideoProjectManager.getInstance().localeTag;
                // processProject runs on a worker thread so the UI keeps drawing the progress bar.
                // The activity finishes from that thread once processing returns, whatever the
                // outcome.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        VideoProjectManager.getInstance().processProject();
                        finish();
                    }
                });

                t.start();
                break;
        }
    }

    /**
     * Goes back to the format panel only when past the format step and the analyzing flag is set;
     * in every other case the default back behaviour closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (step != EditStep.format && analyzing) {
            LinearLayout tabOne = findViewById(ViewIds.formatPanel);
            tabOne.setVisibility(View.VISIBLE);
            LinearLayout tabTwo = findViewById(ViewIds.languageTab);
            tabOne.setVisibility(View.GONE);
            step = EditStep.format;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles colour swatch clicks. The tag holds the colour string from index 5 up to the first
     * '!', so a tag of five prefix characters followed by "#112233!..." yields "#112233". A tag
     * without '!' makes indexOf return -1, and substring then throws.
     */
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        String chosenColor = tag.substring(5, tag.indexOf("!"));
        backgroundLayout.setBackgroundColor(Color.parseColor(chosenColor));
        VideoProjectManager.getInstance().getProject().backgroundColor = chosenColor;
    }

    /**
     * Set-up order matters: the layout must be inflated before any findViewById, and the project
     * and preview view are stored before the surface callback can fire startPreview. Any exception
     * is logged, which can leave the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(LayoutIds.activityPreAnalyze);

            WindowHelper.configureWindow(getWindow(), true);


            project = VideoProjectManager.getInstance().getProject();
            previewView = findViewById(ViewIds.previewSurface);
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.addCallback(this);
            backgroundLayout = findViewById(ViewIds.backgroundLayout);
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);

            colorButton = findViewById(ViewIds.colorButton);
            colorButton.setBackgroundColor(Color.parseColor("#D29147"));
            // Audio projects have no picture, so the swatch is shown and the default colour is
            // applied to the preview, the box and the project at the same time.
            if (!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
                colorButton.setVisibility(View.VISIBLE);
                previewView.setBackgroundColor(Color.parseColor("#D29147"));
                backgroundLayout.setBackgroundColor(Color.parseColor("#D29147"));
                VideoProjectManager.getInstance().getProject().backgroundColor = "#D29147";
            }
            regularButton = findViewById(ViewIds.regularButton);
            squareButton = findViewById(ViewIds.squareButton);
            videoFrame = findViewById(ViewIds.videoFrame);

            context = this;
            // Opens a colour picker anchored on the button. The runnable reads the chosen colour
            // from the inherited tag field after super.run().
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The picker passes the chosen colour string in tag. It is applied to the
                    // box, the swatch, the preview for audio, and the project.
                    NamedRunnable runnable = new NamedRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            backgroundLayout.setBackgroundColor(Color.parseColor(tag));
                            colorButton.setBackgroundColor(Color.parseColor(tag));
                            if (!VideoProjectManager.getInstance().getProject().isVideoOrigin())
                                previewView.setBackgroundColor(Color.parseColor(tag));
                            VideoProjectManager.getInstance().getProject().backgroundColor = tag;

                        }
                    };
                    new ColorPickerDialog(context, runnable).show(v, false);

                }
            });
            setupLanguageSpinner();


            // The format panel starts hidden and the language tab visible, so the flow begins on
            // the language step. The pre-runnable lets the panel trigger updateVideoLayout before
            // its own changes.
            formatPanel = findViewById(ViewIds.formatPanel);
            formatPanel.setVisibility(View.GONE);
            Runnable preRunnable = new Runnable() {
                @Override
                public void run() {
                    updateVideoLayout();
                }
            };
            formatPanel.setPreRunnable(preRunnable);
            LinearLayout languageTab = findViewById(ViewIds.languageTab);
            languageTab.setVisibility(View.VISIBLE);

            step = EditStep.language;
            // Puts the project in Regular mode as the starting frame shape.
            toRegular(null);

            surfaceSize = (int) DensityUtil.dpToPx(200, this);

            // The transcoder gets this activity both as context and as its listener, so its
            // results arrive in onSuccess or onFailure.
            analysisController = new VideoTranscoder(this, this);
            // Registers for onPlaybackReady and onPlaybackUpdate from the manager.
            VideoProjectManager.getInstance().setPlaybackCallbacks(this);
            // A zero duration is treated as a project whose media is not loaded yet, so the
            // progress state is shown until onPlaybackReady runs.
            if (VideoProjectManager.getInstance().getProject().duration == 0)
                showAnalyzing();
            getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.navigationBar));
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);

        }

    }


    @Override
    public void onDestroy() {
        // Releases the player, pausing it first if it is currently playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            mediaPlayer.release();
            // Clearing the field lets a later startPreview or onPlayPauseClcked see that no player
            // exists.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Toggles playback and swaps the button icon to match the new state. Without a player it does
     * nothing.
     */
    public void onPlayPauseClcked(View view) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

                ((ImageButton) findViewById(ViewIds.playPauseButton)).setImageResource(DrawableRes.playIcon);
            } else {
                mediaPlayer.start();
                ((ImageButton) findViewById(ViewIds.playPauseButton)).setImageResource(DrawableRes.pauseIcon);
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // The project lives in the shared manager, so it can be gone when the activity returns; in
        // that case the screen closes.
        if (VideoProjectManager.getInstance().getProject() == null) {
            finish();
        }

    }


    /**
     * Rotation is relative to the current angle, and no range is enforced here, so 0 becomes -90.
     * The mode switch below runs on this activity while the worker thread is already rotating and
     * relaunching.
     */
    public void rotate_left(View view) {
        showAnalyzing();
        try {
            // On failure the controls come back so the user is not stuck on the progress bar.
            rotateAndRestart(VideoProjectManager.getInstance().getProject().rotationDegree - 90);
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
            showControls();
        }
        if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Square)
            toSquare(null);
        else
            toRegular(null);
    }

    public void rotate_right(View view) {


        showAnalyzing();
        try {
            rotateAndRestart(VideoProjectManager.getInstance().getProject().rotationDegree + 90);
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
            showControls();
        }
    }

    public void sendSupportEmail(View view) {
        AnalyticsModel.getInstance().logMessage("edit mailclicked");
        Analytics.sendSupportEmail(this);
    }

    /**
     * Runs each time the surface is created, so the player is rebuilt after the surface is
     * recreated. Exceptions are swallowed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            startPreview();
        } catch (Exception ex) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps the larger side, for example 1080 for a 1080x1920 surface.
        surfaceSize = (int) (width > height ? width : height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Marks Regular as selected and shows the colour swatch only for audio projects. Background
     * colour is cleared and the export mode set. Exceptions are logged and restore the controls.
     */
    public void toRegular(View view) {
        try {
            regularButton.setSelected(true);
            squareButton.setSelected(false);
            colorButton.setVisibility(VideoProjectManager.getInstance().getProject().isVideoOrigin() ? View.GONE : View.VISIBLE);
            int h = (int) (getWindow().getDecorView().getHeight() * 0.4);
            int w = (int) (h <= 0 ? DensityUtil.dpToPx(300, this) : h);

            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
            VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
            showControls();
        }
    }

    /**
     * Makes the box a surfaceSize square, using the same constraints and margin as
     * updateVideoLayout.
     */
    public void toSquare(View view) {
        try {
            squareButton.setSelected(true);
            regularButton.setSelected(false);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(surfaceSize, surfaceSize);
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            float dpi = getResources().getDisplayMetrics().density;
            params.topMargin = (int) (20 * dpi);

            backgroundLayout.setLayoutParams(params);

            colorButton.setVisibility(View.VISIBLE);
            // The swatch's background was set with setBackgroundColor, so it is read back as a
            // ColorDrawable. Its colour becomes the box fill and, as a hex string, the project's
            // background colour.
            int col = ((ColorDrawable) colorButton.getBackground()).getColor();
            backgroundLayout.setBackgroundColor(col);
            VideoProjectManager.getInstance().getProject().backgroundColor = StylePack.hexIntColor(col);
            VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Square;
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
            showControls();
        }
    }

    /**
     * Runs a full render of the original file to a fresh export path, seemingly to confirm the
     * media can be processed. The caption helper is set to source pixel size first, since
     * rendering works in source coordinates.
     */
    public void startRendering() {
        int width = VideoProjectManager.getInstance().getProject().originalWidth;
        int height = VideoProjectManager.getInstance().getProject().originalHeight;

        BasicTextLocationHelper.getInstance().setSufaceSize(width, height);

        final TransformerRender renderer = new TransformerRender(this, new ExportCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(String path) {
                // Success is judged by the output file existing; the file is then deleted, so only
                // the check is kept. If the user is still on the format step, the flow is moved on
                // before success is reported.
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                    DisplayModel.getInstance().analysisDone = true;
                    analyzing = false;
                    if (step == EditStep.format)
                        next_clicked(null);
                    onSuccess();
                } else {
                    // A missing output is reported with an empty list, which sends onFailure to
                    // its dialog branch rather than back into rendering.
                    ArrayList al = new ArrayList();
                    onFailure(new Exception("mediadone"), al);
                }
            }


            @Override
            public void onError(Exception ex) {

                ArrayList al = new ArrayList();
                onFailure(ex, al);

            }
        });
        String destPath = ExportPaths.createOutputPath(context);
        // The boolean argument is passed straight to renderVideo; its meaning is defined by
        // TransformerRender.
        renderer.renderVideo(VideoProjectManager.getInstance().getProject().originalMp4FilePath, destPath, true);
    }


}
