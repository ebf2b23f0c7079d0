/*
 * Runs the main screen, where the user picks a media source (gallery video or audio, camera
 * capture, audio recording or teleprompter) and the chosen file is handed to the shared project
 * manager singleton. Each dispatch method first sets sourceType, then checkPermissionsThen asks
 * for that source's permissions and, once all are granted, runs a launch method that checks them
 * again against the same field. Picked files come back through onActivityResult or the camera
 * launcher callback, which turn the content URI into a local path and call openProject. The
 * manager then calls back through the ProjectCallbacks methods here, which start the progress,
 * pre-analysis or editor activities. onStart binds the project slider that onResume rebuilds, and
 * onDestroy saves stats, clears the handlers and unregisters the lifecycle counter.
 */
package com.calbetia.kinetictypovid;

import window.WindowHelper;

import app.permission.PermissionChecker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import app.data.AssetLoader;
import app.data.MediaPathResolver;
import app.data.StopWordFilter;
import app.data.TeleprompterData;
import app.export.video.HdrToSdrConverter;
import app.ui.media.AddMenuPopup;
import app.ui.media.SettingsPopup;

import autocap.AnalyticsLogger;
import autocap.TeleprompterManager;
import autocap.WordTiming;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.views.AnalizeProgressActivity;
import com.calbetia.autocapCommon.visual.views.AudioRecordDialog;
import com.calbetia.autocapCommon.visual.views.PreAnalyzeActivity;
import com.calbetia.autocapCommon.visual.views.ProjectSliderListView;
import com.calbetia.teleprompterCommon.teleprompter.modules.listContents.ListContentsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import script.ScriptListener;
import app.fab.Analytics;
import logging.ErrorLogger;
import dialog.MessageDialog;
import storage.ExportPaths;
import migration.MigrationDialog;
import source.DefaultSourceHandler;
import source.SourceHandler;

/**
 * Acts as the listener for project-manager events, the host for message dialogs, the click target
 * for the numbered buttons added at runtime, and the script listener that receives teleprompter
 * events.
 */
public class MainActivity extends AppCompatActivity
        implements
        VideoProjectManager.ProjectCallbacks,
        MessageDialog.DialogHost,
        View.OnClickListener,
        ScriptListener {
    /**
     * Set in onCreate to this activity through getContext. copyVideoToMovies and the HDR
     * conversion read it, so it is null until onCreate reaches that line.
     */
    protected Context appContext;
    ConstraintLayout rootLayout;
    SettingsPopup settingsPopup;
    ProjectSliderListView projectSlider;
    TextView statusText;
    /**
     * Raw list filled by startDownLoadTestFiles from downloadSamples. openGalleryOrNextVideo casts
     * each element to File.
     */
    List videoList;
    Button testFilesButton;
    Handler delayHandler;
    Handler auxHandler;
    GoogleSignInClient signInClient;
    /**
     * Released in onDestroy only if non-null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Last URI returned by a picker or capture, kept in a field so the error path in
     * onActivityResult can still log it.
     */
    private Uri selectedUri = null;
    private SourceHandler pendingSource = null;
    private VideoProject currentProject = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Current media source. hasMissingPermissions reads it to build the permission list, so each
     * dispatch method sets it before checking permissions. It defaults to Gallery.
     */
    public SourceType sourceType = SourceType.Gallery;
    /**
     * Index of the next sample in videoList. It grows on every test-mode call, even past the end
     * of the list, so once the list runs out those calls open nothing.
     */
    int videoIndex = 0;
    /**
     * While true, the dispatch methods append a numbered button instead of launching anything. The
     * sample-download thread and the test branch of openGalleryOrNextVideo clear it.
     */
    boolean timerRunning = false;
    /**
     * Number of 100 ms ticks counted by timerTick. For example, 25 ticks shows as 2500 ms.
     */
    int elapsedTicks = 0;
    private Handler timerHandler = new Handler();
    /**
     * Suffix for the runtime buttons, so they are labelled b0, b1 and so on. Every method that
     * adds a button increments it.
     */
    int extraButtonCount = 0;
    /**
     * Set when the teleprompter list is opened and cleared on the next onResume.
     */
    boolean teleprompterLaunched = false;
    boolean audioMode = false;
    /**
     * Gates whether onTeleprompterDone writes the teleprompter JSON before analysis starts.
     */
    boolean shouldSaveProject = true;
    /**
     * Lets anonymous callbacks pass the activity where this would refer to the callback object.
     */
    Activity selfActivity = this;

    /**
     * Registered during field initialization because registerForActivityResult must be called
     * before the activity reaches STARTED. It handles the result of the video capture intent from
     * launchCameraCapture.
     */
    ActivityResultLauncher cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Cancelled or failed captures are ignored without any message.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        AnalyticsModel.getInstance().logAnalyticsEvent("camera_ok");
                        Intent data = result.getData();
                        selectedUri = data.getData();
                        String param1 = MediaPathResolver.getPath(selfActivity, selectedUri);
                        // If no local path can be resolved, nothing is opened and the user sees no
                        // message.
                        if (param1 != null) {
                            File file = new File(param1);
                            VideoProjectManager.getInstance().openProject(file.getPath());
                        }
                    }
                }
            });

    // Ticks every 100 ms while the timer runs and shows the elapsed time
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // The tick reschedules itself only while timerRunning is true, so clearing the flag
            // ends the loop after at most one more tick.
            if (timerRunning) {
                elapsedTicks++;
                try {
                    // runOnUiThread runs the text update at once on the UI thread and posts it
                    // from any other thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText("current ms : " + elapsedTicks * 100);
                        }
                    });
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("ui update 4 test mHandler :", e);
                }
                // Reposting this same runnable keeps a 100 ms cadence. onDestroy clears any
                // pending tick through removeCallbacksAndMessages.
                timerHandler.postDelayed(this, 100);
            }
        }
    };


    /**
     * Gives the localized name of a source, shown in the permission-denied dialog. The switch
     * expression must cover every SourceType constant, so a new constant needs a new case here.
     */
    private String getSourceLabel(SourceType type) {
        return switch (type) {
            case Camera -> getString(R.string.camera);
            case Teleprompter -> getString(R.string.testing);
            case RecordAudio -> getString(R.string.record_audio);
            case Gallery -> getString(R.string.gallery);
            case Audio -> getString(R.string.random_audio);
        };
    }

    /**
     * Builds the runtime permissions a source needs. Examples: Teleprompter on API 30 needs
     * CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE, while Gallery or Audio on API 33 or higher
     * needs none.
     */
    private List<String> getRequiredPermissions(SourceType type) {
        List<String> permissions = new ArrayList<>();

        switch (type) {
            case Camera:
                permissions.add(Manifest.permission.CAMERA);
                break;

            case Teleprompter:
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;

            case RecordAudio:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;

            case Gallery:
            case Audio:
                // Storage read permission (API-aware)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
        }

        // Write permission only needed on API < 33
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // An empty list comes back only for Gallery or Audio on API 33 or higher. In that case
        // checkPermissionsThen runs the action directly.
        return permissions;
    }

    /**
     * Signs out of the sign-in client and hides the info button when the task completes. Because
     * the listener is registered with this activity, it is removed once the activity stops.
     */
    private void signOut() {
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Update the UI for the signed-out state
                findViewById(R.id.info_button).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Runs the deferred launch action only when every requested permission was granted. Otherwise
     * it shows a dialog naming the source that could not be used.
     */
    private void onPermissionResult(Runnable action, SourceType type, boolean allGranted, List deniedPermissions, boolean resultMapsPopulated) {

        if (allGranted) {
            action.run();
            return;
        }
        showMessageDialog(getSourceLabel(type));

    }

    /**
     * Runs action at once if the source needs no permissions. Otherwise it waits for the grant
     * result delivered to the lambda by Analytics.showListDialog. Callers pass the same type they
     * just stored in sourceType, because the launch methods re-check permissions through that
     * field.
     */
    private void checkPermissionsThen(SourceType type, Runnable action) {

        List<String> requiredPermissions = getRequiredPermissions(type);
        if (requiredPermissions.isEmpty()) {
            action.run();
            return;
        }

        Analytics.showListDialog(this, requiredPermissions, (allGranted, deniedPermissions, resultMapsPopulated) -> onPermissionResult(action, type, allGranted, deniedPermissions, resultMapsPopulated));
    }


    /**
     * Shows a fragment dialog with the given text. Any exception thrown while showing it, such as
     * showing after state is saved, is logged instead of crashing the activity.
     */
    private void showMessageDialog(String message) {
        try {
            MessageDialog.newInstance(message).show(getSupportFragmentManager(), "message_dialog");
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(getLocalClassName(), e);
        }
    }

    @Override
    public void onProjectCleared() {
        // A cleared project sends the user into the camera flow, which still goes through the
        // test-mode, timer and permission checks.
        dispatchTakeVideoIntent(null);
    }

    @Override
    public void onProcessStarted() {
        // Opens the analysis progress screen once the manager reports that processing has begun.
        Intent myIntent = new Intent();
        myIntent.setClass(this, AnalizeProgressActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void onProjectLoaded() {
        Intent myIntent = new Intent();
        myIntent.setClass(this, EditVideoActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void onProjectSaved() {
        // Starts the manager's process timer before the pre-analysis screen opens. The activity
        // start is wrapped in runOnUiThread so this callback also works when it arrives off the
        // main thread.
        VideoProjectManager.getInstance().startProcessTimer();
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent myIntent = new Intent();
                myIntent.setClass(activity, PreAnalyzeActivity.class);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Called from onCreate after a 500 ms delay, so the check runs once the screen has been set
     * up.
     */
    public void checkRegionRestrictionAndLoad() {
        VideoProjectManager.getInstance().checkRegionRestriction();
    }

    /**
     * Runs on a worker thread started by onActivityResult for photo-picker paths. It shows the
     * loading panel, copies the file into the app's export folder under Movies and opens the copy.
     * If the copy fails or the target does not pass the existence check, the original path is
     * opened instead. UI changes go through runOnUiThread because this method is not on the main
     * thread.
     */
    public void copyVideoToMovies(String param1) {
        File file = new File(param1);
        String fileName = file.getName();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.didnthear_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });

        String folderPath;
        // From API 30 the app-specific external Movies directory is used. Older versions use the
        // shared public Movies directory.
        if (Build.VERSION.SDK_INT > 29) {
            AnalyticsModel.getInstance().logMessage("android 11 file name");
            folderPath = ExportPaths.getDirectoryPath(new File(appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES), ExportPaths.getFolderName(appContext)));
        } else {

            File moviesFolder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES);
            folderPath = ExportPaths.getChildDirectoryPath(moviesFolder, ExportPaths.getFolderName(appContext));

        }
        // The doubled separator is harmless because java.io.File normalizes repeated separators
        // when the path is turned into a File.
        String targetPath = folderPath + "//" + fileName;

        File targetFile = new File(targetPath);

        try {
            FileUtils.copy(new FileInputStream(file), new FileOutputStream(targetFile));
            // param1 switches to the copied path only after a copy with no exception. If an
            // exception is thrown, it is printed and param1 keeps the source path.
            if (targetFile.exists() && targetFile.getTotalSpace() > 10) {
                param1 = targetPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File eventFile = new File(param1);
        // A project is opened whether or not the copy succeeded.
        VideoProjectManager.getInstance().openProject(eventFile.getPath());

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
                findViewById(R.id.didnthear_button).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTeleprompterDone() {
        try {
            AnalyticsModel.getInstance().logEventDeferred("teleprompterDone");
            List<WordTiming> timings = TeleprompterManager.getInstance().getRecordedTimings();

            if (new File(TeleprompterManager.getInstance().scriptName).exists() && timings.size() > 0) {
                // Normalizes whitespace: it trims, turns tabs and newlines into spaces and
                // collapses runs of whitespace. For example, " a\tb\n\nc " becomes "a b c".
                String text = TeleprompterManager.getInstance().lastWord.trim().replace("\t", " ").replace("\n", " ").replaceAll("\\s+", " ");

                VideoProjectManager.getInstance().createTeleprompterProject(timings, TeleprompterManager.getInstance().scriptName, VideoProjectManager.getInstance().getLocaleTag());
                AudioAnalyzer.getInstance().trialMode = true;
                AudioAnalyzer.getInstance().retryCount = 0;
                AudioAnalyzer.getInstance().statusText = text;
                // Splits the stop-word-filtered text on single spaces, so each remaining word
                // becomes one entry.
                AudioAnalyzer.getInstance().languageCodes = StopWordFilter.filter(text).split(" ");
                List<WordTiming> wordTimes = TeleprompterManager.getInstance().wordTimings;
                // Pre-sized to the number of word timings, since the loop below adds exactly one
                // item per timing.
                AudioAnalyzer.getInstance().sentences = new ArrayList<>(wordTimes.size());
                AnalyticsModel.getInstance().csvContent.append("path: \t" + TeleprompterManager.getInstance().scriptName + "\n");
                AnalyticsModel.getInstance().csvContent.append("text: \t" + text);

                for (WordTiming w : wordTimes) {
                    WordItem t = new WordItem();
                    t.text = w.word;
                    t.starttime = w.startTime;
                    // Duration is end minus start. For example, a word from 1200 to 1650 gets a
                    // duration of 450.
                    t.duration = w.endTime - t.starttime;
                    t.lastWord = w.tag;
                    AudioAnalyzer.getInstance().sentences.add(t);

                }

                if (shouldSaveProject == true) {
                    TeleprompterData data = new TeleprompterData();
                    data.text = text;
                    data.timings = timings;
                    data.wordTimings = wordTimes;
                    data.scriptPath = TeleprompterManager.getInstance().scriptName;

                    String fname = VideoProjectManager.getInstance().saveTeleprompterJson(data);
                    AnalyticsModel.getInstance().csvContent.append("\n fname : \t" + fname);
                    AnalyticsModel.getInstance().logLongMessage(fname);
                }

                // Order matters here. The pre-analysis screen is started first, and onProjectReady
                // follows 400 ms later through timerHandler, which onDestroy clears.
                onProjectSaved();
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoProjectManager.getInstance().onProjectReady();
                    }
                }, 400);

            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError(" teleprompterDone", ex);
        } finally {
            // The finished flag is reset on every exit: success, skipped conditions or an
            // exception.
            TeleprompterManager.getInstance().finished = false;
        }
    }


    @Override
    public void onHeightChanged() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean hdr = HdrToSdrConverter.isHdrVideo(VideoProjectManager.getInstance().getProject().originalMp4FilePath);
                    if (hdr) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HdrToSdrConverter.convertHdrToSdrWithCodec(MainActivity.this.appContext, VideoProjectManager.getInstance().getProject(), () -> {
                                        AnalyticsModel.getInstance().logEventSimple("rendered to HDR");

                                    });
                                } catch (Exception e) {
                                    AnalyticsModel.getInstance().logError("renderhdr", e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().addPair(new Pair<String, String>("debugMsg", HdrToSdrConverter.debugLog));
                    AnalyticsModel.getInstance().logError("isHdr", e);
                }
            }


        };
        // The runnable is invoked directly, not on a new thread, so HDR detection runs on the
        // thread that delivered this callback.
        task.run();


    }

    /**
     * Returns true at the first permission in sourceType's list that is not granted. An empty list
     * yields false.
     */
    public boolean hasMissingPermissions() {
        List<String> permissions = getRequiredPermissions(sourceType);
        for (String permission : permissions) {
            if (!PermissionChecker.isPermissionGranted(this, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProjectRenamed() {
        // Reuses onResume to rebuild the project slider and status text after a rename.
        onResume();
    }

    @Override
    public void onPreviewUpdated() {
        // Switches the picker back to video before reopening the gallery flow.
        audioMode = false;
        selectMedia(null);
    }


    /**
     * Posts an informational dialog to the UI thread. Its OK button only dismisses it.
     */
    public void showUnsupportedFileDialog() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.unsupported_file_title)
                        .setMessage(R.string.unsupported_file_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onTimeLimitExceeded() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A subscription type of "n" gets the free-tier limit message. Any other value
                // gets the other message.
                if (UserStatsNew.getInstance().subscritonType.equals("n")) {
                    Toast.makeText(activity, R.string.time_limit_reached_free, Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(activity, R.string.subscribtion_new_file, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onNewProjectCreated() {
        Analytics.openSettings(this);
    }

    /**
     * Re-checks permissions for the current sourceType, because this can run after the grant
     * callback. It then opens the recorder dialog anchored to the record-audio button.
     */
    public void openAudioRecorder() {
        if (hasMissingPermissions()) {
            showMessageDialog("Unable to perform action due to lack of permissions");
            return;
        }
        AnalyticsModel.getInstance().logMessage("from audio record");
        new AudioRecordDialog(this).show(findViewById(R.id.recordaudio_button), true);

    }

    /**
     * Launches the system video capture intent through cameraLauncher, so the result arrives in
     * that launcher's callback. Any launch exception, such as having no camera app, is only
     * logged.
     */
    public void launchCameraCapture() {
        if (hasMissingPermissions()) {
            showMessageDialog("Unable to perform action due to lack of permissions");
            return;
        }
        AnalyticsModel.getInstance().logMessage("from camera");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "select camera");
        AnalyticsModel.getInstance().logSelectContent(bundle);

        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Analytics.prepareLaunch();
            cameraLauncher.launch(intent);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(" ", e);
        }
    }

    public void openTeleprompterList() {
        if (hasMissingPermissions()) {
            showMessageDialog("Unable to perform action due to lack of permissions");
            return;
        }

        // Copies the two session keys into AnalyticsLogger before the teleprompter module starts
        // logging.
        AnalyticsLogger.getInstance().appName = AnalyticsModel.getInstance().sessionKeyPrimary;
        AnalyticsLogger.getInstance().deviceId = AnalyticsModel.getInstance().sessionKeySecondary;

        AnalyticsModel.getInstance().logMessage("from com.calbetia.teleprompterCommon.teleprompter");
        teleprompterLaunched = true;

        TeleprompterManager.getInstance().debug = true;
        Intent myIntent = new Intent();
        myIntent.setClass(this, ListContentsActivity.class);
        startActivity(myIntent);
    }

    /**
     * Has three paths. In test mode with samples, it opens the next sample: with 3 samples, calls
     * open indexes 0, 1 and 2, and later calls open nothing. In test mode without samples, it only
     * logs. Otherwise it shows the system content chooser for local files, and the result comes
     * back to onActivityResult with request code 1.
     */
    public void openGalleryOrNextVideo() {
        if (hasMissingPermissions()) {
            showMessageDialog("Unable to perform action due to lack of permissions");
            return;
        }
        if (VideoProjectManager.getInstance().flagT == true && videoList != null && videoList.size() != 0) {
            // Opening a sample stops the elapsed-time display loop.
            timerRunning = false;
            if (videoIndex < videoList.size()) {
                File sampleFile = (File) videoList.get(videoIndex);
                VideoProjectManager.getInstance().openProject(sampleFile.getPath());
            }
            videoIndex++;
            AnalyticsModel.getInstance().logLongMessage("vid_pro started");
        } else if (VideoProjectManager.getInstance().flagT == true) {
            AnalyticsModel.getInstance().logEventSimple("test permission no vid list");
        } else {

            AnalyticsModel.getInstance().logMessage("from gallery");
            Bundle bundle = new Bundle();

            bundle.putString("item_name", "select video");
            AnalyticsModel.getInstance().logSelectContent(bundle);

            Intent i = new Intent();
            i.setType(audioMode ? "audio/*" : "video/mp4");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            Analytics.prepareLaunch();
            startActivityForResult(Intent.createChooser(i, "Select Video"), 1);
        }
    }

    @Override
    public void onTextChanged() {
        // Moves into the record-audio flow with audioMode set, so a later gallery pick accepts
        // audio files.
        audioMode = true;
        sourceType = SourceType.RecordAudio;
        dispatchTakeAudioIntent(null);

    }

    @Override
    public void onWordsChanged() {
        // Marks the teleprompter ready before routing into the teleprompter flow.
        TeleprompterManager.getInstance().ready = true;
        dispatchTeleprompterIntent(null);
    }

    @Override
    public void onThumbnailReady() {
        // Opens the editor once a thumbnail is available.
        Intent myIntent = new Intent();
        myIntent.setClass(this, EditVideoActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void onCancelled() {
        // Cancelling routes back into the teleprompter flow.
        dispatchTeleprompterIntent(null);
    }

    /**
     * In test mode it opens the first project in the slider. While the timer runs, it shows a
     * toast and appends a numbered button. Otherwise it starts the permission-gated recorder flow.
     * sourceType must be set before checkPermissionsThen because openAudioRecorder re-checks
     * permissions through it.
     */
    public void dispatchTakeAudioIntent(View view) {
        if (VideoProjectManager.getInstance().flagT) {
            projectSlider.openFirstProject();
            return;
        }
        if (timerRunning) {
            Toast.makeText(this, R.string.video_started, Toast.LENGTH_LONG).show();
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
            Button button = new Button(this);
            button.setText("b" + extraButtonCount);
            button.setOnClickListener(this);
            layout.addView(button);
            extraButtonCount++;
            return;
        }
        sourceType = SourceType.RecordAudio;
        checkPermissionsThen(sourceType, this::openAudioRecorder);

    }

    /**
     * Follows the same three-way rule as the audio dispatch, except that the timer branch appends
     * a button without showing a toast. Permissions are checked for Camera, and the action is
     * launchCameraCapture.
     */
    public void dispatchTakeVideoIntent(View view) {
        if (VideoProjectManager.getInstance().flagT) {
            projectSlider.openFirstProject();
            return;
        }
        if (timerRunning) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
            Button button = new Button(this);
            button.setText("b" + extraButtonCount);
            button.setOnClickListener(this);
            layout.addView(button);
            extraButtonCount++;
            return;
        }
        sourceType = SourceType.Camera;
        checkPermissionsThen(sourceType, this::launchCameraCapture);


    }


    /**
     * Follows the same three-way rule as the audio dispatch, with the Teleprompter permission set
     * of camera and microphone. The action is openTeleprompterList.
     */
    public void dispatchTeleprompterIntent(View view) {
        if (VideoProjectManager.getInstance().flagT) {
            projectSlider.openFirstProject();
            return;
        }
        if (timerRunning) {
            Toast.makeText(this, R.string.video_started, Toast.LENGTH_LONG).show();
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
            Button button = new Button(this);
            button.setText("b" + extraButtonCount);
            button.setOnClickListener(this);
            layout.addView(button);
            extraButtonCount++;
            return;
        }

        sourceType = SourceType.Teleprompter;
        checkPermissionsThen(sourceType, this::openTeleprompterList);

    }

    /**
     * Asks the user what to do with the project on the UI thread. The positive button clears
     * pending work in the manager, and the negative button duplicates the project.
     */
    @Override
    public void onProcessingDone() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.cancel_project_message)
                        .setMessage(R.string.save_now_message)
                        .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                        .setPositiveButton(R.string.resume_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                VideoProjectManager.getInstance().clearPending();
                            }
                        })
                        .setNegativeButton(R.string.set_vocal_vol, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                VideoProjectManager.getInstance().duplicateProject();
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * Always sets sourceType to Gallery, even when a caller such as onStateRefreshed had set
     * Audio. audioMode is what keeps the picker on audio, and Gallery and Audio need the same
     * permissions.
     */
    public void selectMedia(View view) {
        sourceType = SourceType.Gallery;
        checkPermissionsThen(sourceType, this::openGalleryOrNextVideo);
    }

    /**
     * Returns the activity itself, which onCreate stores in appContext.
     */
    public Context getContext() {
        return this;
    }

    public void showSettings(View view) {
        settingsPopup.show(view, false);
    }

    @Override
    public void onIdle() {
    }

    /**
     * Skips any result whose intent carries the widget-update action and any result that is not
     * OK. Request code 1 is the gallery chooser. Codes 2 and 4 resolve the returned URI to a path
     * and open it, ignoring a null path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((data == null || !"android.appwidget.action.APPWIDGET_UPDATE".equals(data.getAction())) && resultCode == RESULT_OK) {
            if (requestCode == 1) {

                boolean fromCloud = false;
                try {

                    selectedUri = data.getData();
                    String param1 = MediaPathResolver.getPath(this, selectedUri);
                    // No local path could be resolved for the chosen file
                    if (param1 == null || param1.equals("")) {
                        param1 = null;
                        fromCloud = true;
                    }
                    // MediaPathResolver.getPath is called again only to build these log lines, and
                    // the result already stored in param1 is unaffected.
                    AnalyticsModel.getInstance().logMessage("onActivityResult : uri:" + selectedUri + " " + selectedUri.getEncodedPath() + " " + selectedUri.getPath() + " " + MediaPathResolver.getPath(this, selectedUri));
                    AnalyticsModel.getInstance().logMessage("file chosen : " + MediaPathResolver.getPath(this, selectedUri));

                    // Any path containing "mp4" passes, for example "/Movies/a.mp4". In audio mode
                    // this check is skipped entirely.
                    if (param1 != null && !param1.contains("mp4") && audioMode == false) {
                        showUnsupportedFileDialog();
                        return;
                    }

                    // A null param1 from a cloud file throws here and lands in the catch block
                    // with fromCloud set, which shows the cloud-file message. Photo-picker paths
                    // are copied on a background thread, because copyVideoToMovies does file I/O.
                    if (param1.indexOf("com.android.providers.media.photopicker") > -1) {
                        String path = param1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                copyVideoToMovies(path);
                            }
                        }).start();

                    } else {
                        File eventFile = new File(param1);
                        VideoProjectManager.getInstance().openProject(eventFile.getPath());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
                                findViewById(R.id.didnthear_button).setVisibility(View.VISIBLE);
                            }
                        });

                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("main onActivityResult", e);
                    // The message depends on whether path resolution failed (cloud file) or a
                    // later step threw (local file).
                    String msg = !fromCloud ? getResources().getString(R.string.failed_loading_local) : "Can not open cloud file, please download localy and select local file ";
                    AnalyticsModel.getInstance().logMessage("failVideoFromGallery_" + (selectedUri != null ? selectedUri.getPath() : null));

                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
                            findViewById(R.id.didnthear_button).setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                try {
                    selectedUri = data.getData();
                    String param1 = MediaPathResolver.getPath(this, selectedUri);
                    if (param1 != null) {
                        File eventFile = new File(param1);
                        VideoProjectManager.getInstance().openProject(eventFile.getPath());
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("REQUEST_VIDEO_CAPTURE", e);
                }


            } else if (requestCode == 4 && resultCode == RESULT_OK) {
                try {
                    selectedUri = data.getData();
                    String param1 = MediaPathResolver.getPath(this, selectedUri);
                    if (param1 != null) {
                        File eventFile = new File(param1);
                        VideoProjectManager.getInstance().openProject(eventFile.getPath());
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("REQUEST_RECORD_AUDIO", e);
                }
            }
        }

    }

    /**
     * Hides the button and downloads the sample videos on a background thread into videoList. It
     * then shows the button again and calls onResume on the UI thread to rebuild the slider. The
     * teleprompter-update button is hidden at once and is not restored here.
     */
    public void startDownLoadTestFiles(View view) {

        testFilesButton.setVisibility(View.GONE);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                videoList = VideoProjectManager.getInstance().downloadSamples();
                try {
                    timerRunning = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            testFilesButton.setVisibility(View.VISIBLE);
                            onResume();
                        }
                    });
                } catch (Exception ex) {
                }
            }
        });

        t.start();

        ((Button) findViewById(R.id.updateteleprompter_button)).setVisibility(View.GONE);
    }

    public void stoplisteningclk(View view) {

    }

    @Override
    public void onClick(View v) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        Button button = new Button(this);
        button.setText("b" + extraButtonCount);
        button.setOnClickListener(this);
        layout.addView(button);
        Toast.makeText(this, getString(R.string.video_started) + ":" + extraButtonCount, Toast.LENGTH_LONG).show();
        extraButtonCount++;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == 1) {
            Toast.makeText(this, "Import Subscription selected", Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == 2) {
            Toast.makeText(this, "Contact Support selected", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose an action");
        menu.add(0, 1, 0, "Import Subscription");
        menu.add(0, 2, 1, "Contact Support");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The decor-fits-system-windows flag is set before super.onCreate and set again after
            // the content view, with WindowHelper applied last.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            super.onCreate(savedInstanceState);
            getSupportActionBar().hide();
            setContentView(R.layout.activity_main7_new);
            rootLayout = (ConstraintLayout) findViewById(R.id.content_layout);
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowHelper.configureWindow(getWindow(), true);

            // Register menu
            registerForContextMenu(findViewById(R.id.more_button));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.new_color_8_1));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.new_color_8_1));

            pendingSource = new DefaultSourceHandler();

            // From here the project manager delivers its ProjectCallbacks events to this activity.
            VideoProjectManager.getInstance().setCallbacks(this);
            AssetLoader.getInstance().load(getAssets());

            statusText = findViewById(R.id.status_text);
            settingsPopup = new SettingsPopup(this);

            appContext = getContext();

            AnalyticsModel.getInstance().initialize(this, "YOUR_ANALYTICS_KEY");


            UserStatsNew.getInstance().totalSessions++;

            Uri data = getIntent().getData();
            if (data != null) {
                // When the parameter repeats, the last value wins. For example, ?org=a&org=b
                // records "b".
                List<String> queryParams = data.getQueryParameters("org");
                if (!queryParams.isEmpty()) {
                    String orgValue = queryParams.get(queryParams.size() - 1);
                    AnalyticsModel.getInstance().addPair(new Pair<String, String>("install from ", orgValue));
                    UserStatsNew.getInstance().logoPath = orgValue;
                }
            }

            VideoProjectManager.getInstance().loadStylePack();
            DisplayModel.getInstance().isShuffling = false;

            final Activity activity = this;
            findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsModel.getInstance().logAnalyticsEvent("plus_button_click");
                    new AddMenuPopup(activity).show(view, true);
                }
            });

            TeleprompterManager.getInstance().setContext(this);
            TeleprompterManager.getInstance().sourceTag = "autocap";
            TeleprompterManager.getInstance().setViewListener(this);
            AnalyticsLogger.getInstance().init(this, "YOUR_ANALYTICS_KEY");


            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRegionRestrictionAndLoad();
                }
            }, 500);

            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                // Counts started minus stopped activities across the whole application. For
                // example, start this screen (1), start the editor (2), stop this screen (1), stop
                // the editor (0): reaching 0 logs the session summary.
                int startedCount = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }


                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedCount++;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedCount--;
                    if (startedCount == 0) {
                        AnalyticsModel.getInstance().logSessionSummary();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            // Registered on the Application, so the reference outlives the activity unless
            // onDestroy unregisters it, which it does.
            getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);


        } catch (Exception ex) {
            Log.e("MAIN", ex.getMessage());
            AnalyticsModel.getInstance().logError(this.getLocalClassName(), ex);
        }

        // Kept in a separate try so that a failure in the main setup does not skip sign-in setup.
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            signInClient = GoogleSignIn.getClient(this, gso);

            // Check for existing Google Sign In account, if signed in, update the UI
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            // With a previously signed-in account, the info button becomes a sign-out control.
            // Pressing it signs out, sets the subscription type to "n" and saves user stats on a
            // background thread.
            if (account != null) {
                String personName = account.getDisplayName();
                String personGivenName = account.getGivenName();
                String personFamilyName = account.getFamilyName();
                String personEmail = account.getEmail();
                findViewById(R.id.info_button).setVisibility(View.VISIBLE);

                findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsModel.getInstance().logMessage("signout clicked");
                        signOut();
                        UserStatsNew.getInstance().subscritonType = "n";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VideoProjectManager.getInstance().saveUserStats();
                            }
                        }).start();

                    }
                });
            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError(ex.getMessage(), ex);
        }
        // Shown after the rest of setup, using the support fragment manager.
        if (UserStatsNew.getInstance().shouldShowMigrationDialog()) {
            MigrationDialog.showDialog(getSupportFragmentManager());
        }

    }

    @Override
    public void onDestroy() {
        AnalyticsModel.getInstance().flushSessionLog();
        try {
            AnalyticsModel.getInstance().logSessionSummary();

            VideoProjectManager.getInstance().setContext(getContext());
            VideoProjectManager.getInstance().saveUserStats();
            VideoProjectManager.getInstance().clearFfmpegFolder();
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // reset comes before release so the player is back in its idle state before
                    // its resources are freed.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    ErrorLogger.e(e);
                }
            }
            // timerHandler and delayHandler are set before onDestroy can run. auxHandler is never
            // assigned in this file, which is why each handler is null-checked.
            if (timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
            }
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
            }
            if (auxHandler != null) {
                auxHandler.removeCallbacksAndMessages(null);
            }
            if (lifecycleCallbacks != null) {
                getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsModel.getInstance().logMessage(">background");
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayModel.getInstance().setSentences(null);
        try {

            projectSlider.removeAllViews();
            projectSlider.empty = false;
            projectSlider.refresh();

            if (projectSlider.empty == false) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.select);
            } else {
                statusText.setVisibility(View.INVISIBLE);
            }

            if (teleprompterLaunched) {
                teleprompterLaunched = false;
            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("main onResume", ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {

            projectSlider = findViewById(R.id.projectSlider_Listview);
            statusText = findViewById(R.id.status_text);
            if (projectSlider.empty) {
                statusText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), ex);
        }
    }


    @Override
    public void onProjectLoadFailed(final String param1) {

        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.project_load)
                        .setMessage(param1)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onStateRefreshed() {
        sourceType = SourceType.Audio;
        audioMode = true;
        selectMedia(null);
    }

    @Override
    public void onGptRequest() {
        // Only counts the request in the shared user stats.
        UserStatsNew.getInstance().gptRequestCount++;
    }

    /**
     * The five media sources. getRequiredPermissions and the getSourceLabel switch expression both
     * branch on every constant.
     */
    static enum SourceType {
        Gallery,
        Camera,
        Teleprompter,
        Audio,
        RecordAudio
    }
}
