/*
 * Shows a waiting screen while the current project's speech is analysed, then routes to the editor
 * or to a dialog. onCreate works out an estimated total time from the project duration. It then
 * starts a ticker on a main-thread Handler that, every 250 ms, blends that countdown with the real
 * progress from PreprocessManager and shows the result in the progress view. When the ticker
 * reaches 100, finishAnalysisOrRoute stops the preview and either opens EditVideoActivity or shows
 * the failure, empty or no-speech dialog. Meanwhile, once the surface exists, a background thread
 * loops the shared TextLayerPlayer preview until the shared running flag is cleared.
 */
package com.calbetia.kinetictypovid.visual.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetia.kinetictypovid.EditVideoActivity;
import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.preprocess.PreprocessManager;
import com.calbetia.kinetictypovid.preprocess.PreprocessProgressView;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.kinetictypovid.visual.TextLayerPlayer;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the analysis listener, the surface callback and the render listener for the preview
 * player, so those callbacks all arrive in this activity.
 */
public class AnalizeProgressActivity extends Activity implements AppSettings.AnalysisListener, View.OnClickListener, SurfaceHolder.Callback, TextLayerPlayer.RenderListener {

    public TextView remainingTimeView;
    /**
     * Stays null until the first surface is created; startPlayer and surfaceChanged test it to
     * tell whether the preview has started.
     */
    TextLayerPlayer playerView;

    /**
     * Surface to preview in
     */
    SurfaceView surfaceView;

    /**
     * Progress view for the process
     */
    PreprocessProgressView progressView;

    /**
     * Whether the preview playback loop keeps running
     */
    public boolean running = true;

    /**
     * Whether the analysis already finished
     */
    public boolean finished = false;

    /**
     * Handler that schedules the progress ticks
     */
    private Handler progressHandler;

    /**
     * Duration of the analyzed media
     */
    public double totalDurationMs;

    /**
     * Estimated remaining time of the analysis
     */
    double remainingMs;

    /**
     * Estimated total time of the analysis
     */
    double targetMs;

    /**
     * Minimum time added to short media for the estimate
     */
    double minDurationMs = 45000;

    /**
     * Amount subtracted from the remaining time on each tick
     */
    double stepMs = 250;

    /**
     * Renders the text layer in a loop while the analysis runs
     */
    private final Runnable playbackLoop = new Runnable() {

        /**
         * Frame step in microseconds
         */
        private int stepUs = 40000;

        /**
         * Playback runs from 0 to this point, then starts over
         */
        private long loopLengthUs = 5000000;

        /**
         * Current playback position
         */
        private long positionUs = 0;

        // Runs on its own thread. It renders one frame, advances 40000 µs, then sleeps 40000 /
        // 1000 = 40 ms, which gives roughly 25 frames per second.
        @Override
        public void run() {
            try {
                while (running) {
                    // Wraps the position before each render so the preview repeats its first 5
                    // seconds; for example, 5000000 becomes 0.
                    positionUs %= loopLengthUs;

                    try {
                        playerView.renderFrame(positionUs);
                        positionUs += stepUs;
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        // A render failure clears the shared flag, so the loop ends after this
                        // pass and other code sees the preview as stopped.
                        running = false;
                    }

                    Thread.sleep(stepUs / 1000);
                }
            } catch (Exception e) {
                // The outer catch also receives an interruption thrown by Thread.sleep, which ends
                // the loop.
                System.out.println(e.getMessage());
            }
        }
    };

    /**
     * Runs at most while finished is false. It makes sure a style pack exists, stops the preview
     * and picks a route. If the project is missing or has no sentences, the manager's flags are
     * checked in order: failed, then emptyPacket, otherwise no speech. If sentences exist, the
     * editor opens and this activity closes.
     */
    public void finishAnalysisOrRoute() {


        if (!finished) {

            // Falls back to a copy of the first entry in the style pack list, so the editor always
            // receives a style.
            if (DisplayModel.getInstance().stylePack == null)
                DisplayModel.getInstance().stylePack = StylePack.getStylePckList().get(0).clon();

            // Stops the playback thread before the screen changes.
            running = false;

            if ((AppSettings.getInstance().getProject() == null) || (AppSettings.getInstance().getProject().flatSentenceList == null) || (AppSettings.getInstance().getProject().flatSentenceList.size() <= 0)) {
                if (PreprocessManager.getInstance().failed)
                    showFailureDialog();
                else if (PreprocessManager.getInstance().emptyPacket)
                    showEmptySpeechDialog();
                else
                    showNoSpeechDialog();
            } else {
                openEditor();
                finish();
            }

            ((LinearLayout) findViewById(R.id.process_time_layout)).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Both buttons close this activity; the positive one first opens the editor so the user can
     * continue manually.
     */
    public void showFailureDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fail_analyze_title).setMessage(R.string.fail_analyze_message).setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert)).setPositiveButton(R.string.no_speech_analyzed_manualy, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                openEditor();
                finish();
            }
        }).setNegativeButton(R.string.ffail_analyze_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    public void showDelayToast() {
        Toast.makeText(this, R.string.analizing_dely_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Offers only a single button, which closes the activity.
     */
    public void showEmptySpeechDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.emptypacket_speech_analyzed_title).setMessage(R.string.emptypacke_speech_analyzed_message).setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert)).setNegativeButton(R.string.emptypacke_speech_analyzed_confrim, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Fills the "XX" placeholder with the maximum duration in whole minutes, truncated; for
     * example, 330000 ms / 60000 gives 5.5, which is shown as 5.
     */
    @Override
    public void showFileTooLongToast() {

        String m = getText(R.string.file_too_long_msg).toString();

        double DIVIDER = 60 * 1000;

        m = m.replace("XX", String.valueOf((int) (AppSettings.getInstance().maxDurationMs / DIVIDER)));
        Toast.makeText(this, m, Toast.LENGTH_LONG).show();
    }

    /**
     * Gives the user a choice between AppSettings loading the stored analysis and restarting it.
     */
    @Override
    public void showAlreadyAnalyzedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.files_already_analyzed_title).setMessage(R.string.files_already_analyzed_message).setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert)).setPositiveButton(R.string.files_already_analyzed_load, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().loadAnalysis();
            }
        }).setNegativeButton(R.string.files_already_analyzed_restart, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                AppSettings.getInstance().restartAnalysis();

            }
        }).show();
    }

    /**
     * Offers the same two choices as the failure dialog, with wording for the case where no speech
     * was found.
     */
    public void showNoSpeechDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_speech_analyzed_title).setMessage(R.string.no_speech_analyzed_message).setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert)).setPositiveButton(R.string.no_speech_analyzed_manualy, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                openEditor();
                finish();
            }
        }).setNegativeButton(R.string.no_speech_analyzed_restart, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Make the video render in the given surface
     *
     * @param s surface to render into
     */
    public void startPlayer(Surface s) {
        // Creates the player only once; a later surface creation reuses the running player rather
        // than starting a second thread.
        if (playerView == null) {
            playerView = TextLayerPlayer.getInstance();

            playerView.setSurface(s);

            playerView.setRenderListener(this);

            playerView.reloadSentences();

            // The loop thread starts last, after the surface, listener and sentences are in place,
            // so the first frame has data to render.
            new Thread(playbackLoop, "StyleView runs ").start();
        }
    }

    @Override
    public void onBackPressed() {
        // While the analysis has not failed, Back only shows a toast and the user stays on this
        // screen; after a failure, Back closes the activity.
        if (PreprocessManager.getInstance().failed == false)
            Toast.makeText(this, R.string.analizing_back_pressed, Toast.LENGTH_LONG).show();
        else
            finish();

    }

    /**
     * Shows the clicked button's text, then appends another button labelled with the current
     * progress and wired to this same handler, so each click adds one more button.
     */
    @Override
    public void onClick(View v) {
        Toast.makeText(this, "2131755232:" + ((Button) v).getText(), Toast.LENGTH_LONG).show();
        LinearLayout scrollView = (LinearLayout) findViewById(R.id.process_time_layout);
        Button b = new Button(this);
        b.setText("b" + PreprocessManager.getInstance().getProgress());
        b.setOnClickListener(this);
        scrollView.addView(b);

    }

    @Override
    public void onAnalysisCancelled() {

    }

    @Override
    public void onAnalysisIdle() {

    }

    /**
     * Polls the preprocessing progress; started from onCreate
     */
    private Runnable progressTicker = new Runnable() {
        // progress is the displayed percentage and starts at 3; ramp controls how fast the display
        // closes the gap once the real progress reaches 100.
        int progress = 3, sourceProgress = 0, ramp = 1000;
        boolean toastShown = false;

        @Override
        public void run() {

            if (progress < 100) {
                try {
                    // When less than 4500 ms (a tenth of minDurationMs) remain in the estimate,
                    // the countdown slows to 75 ms per tick so the bar creeps instead of stalling.
                    if (remainingMs < minDurationMs / 10)
                        stepMs = 75;

                    int sourceProgressTmpl = PreprocessManager.getInstance().getProgress();

                    // a negative progress means the preprocessing failed
                    if (sourceProgressTmpl < 0) {
                        // Returns without posting again, so polling stops for good once the dialog
                        // is shown.
                        showFailureDialog();
                        return;
                    }

                    if (sourceProgressTmpl < 100) {
                        sourceProgress = sourceProgressTmpl;

                        // Sets ramp to 500 here, so the closing phase starts at half speed; if the
                        // real progress is already 100 on the first tick, ramp stays 1000 and that
                        // first step adds nothing.
                        ramp = 500;

                        remainingMs -= stepMs;

                        if ((remainingMs < 1000) && (!toastShown)) {
                            toastShown = true;
                            showDelayToast();
                        }

                        // Shows elapsed estimate as a percentage, capped at 99 so only real
                        // completion reaches 100. For example, with a 65000 ms target and 58500
                        // remaining, (6500 / 65000) * 100 = 10.
                        progress = (int) Math.min(99, (targetMs - remainingMs) / targetMs * 100);

                        progressView.setProgress(progress);
                    } else {

                        sourceProgress = 100;

                        // Closes part of the gap to 100 using integer arithmetic. With ramp at
                        // 500, a display of 60 goes to 80, then (ramp 250) to 95, then (ramp 0) to
                        // 100; the next tick then routes.
                        progress += (100 - progress) * (1000 - ramp) / 1000;

                        double dif = (targetMs - remainingMs);

                        // The compound assignment truncates the double step back into the int
                        // ramp: 500 becomes 250, then 0.
                        if (ramp > 0)
                            ramp -= stepMs;

                        progressView.setProgress(progress);

                    }

                    progressView.invalidate();
                } catch (Exception ex) {
                    AppLogger.getInstance().logException(this.getClass().getSimpleName(), ex);
                }
                // Posts itself again every 250 ms, including after a logged exception; only
                // failure or reaching 100 ends the chain.
                progressHandler.postDelayed(this, 250);
            } else
                finishAnalysisOrRoute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_analyze_progress);

            progressView = (PreprocessProgressView) findViewById(R.id.preprocess_progress);
            remainingTimeView = ((TextView) findViewById(R.id.remainingTime));
            // Starts with an empty sentence list for the shared display model before any rendering
            // happens.
            DisplayModel.getInstance().sentences = new ArrayList<>(5);
            progressHandler = new Handler();

            // Sets the default 1000x600 layout size so text placement has a size before the
            // surface reports one.
            BasicTextLocationHelper.getInstance().setSufaceSize(1000, 600);

            if (AppSettings.getInstance().analyzing) {
                try {
                    // The project duration divided by 1000 is used as milliseconds. Media shorter
                    // than 45000 ms gets 45000 added to the estimate, so 20000 becomes 65000 and
                    // is shown as "1:05".
                    totalDurationMs = remainingMs = targetMs = AppSettings.getInstance().getProject().getDuration() / 1000.0;
                    if (remainingMs < minDurationMs)
                        targetMs = remainingMs = totalDurationMs + minDurationMs;

                    remainingTimeView.setText(new SimpleDateFormat("m:ss").format(new Date((long) targetMs)));
                } catch (Exception ex) {
                    AppLogger.getInstance().logException("", ex);
                }
                // The first tick runs after 50 ms; each later tick reposts itself.
                progressHandler.postDelayed(progressTicker, 50);
            } else if (PreprocessManager.getInstance().failed)
                showFailureDialog();
            else
                finishAnalysisOrRoute();

        } catch (Exception ex) {
            AppLogger.getInstance().logException(AnalizeProgressActivity.class.getSimpleName(), ex);
        }
    }

    public void onDoneClicked(View v) {
        try {
            // Only routes when the analysis is no longer running; during analysis the button does
            // nothing unless debug mode adds a progress button.
            if (AppSettings.getInstance().analyzing != true)
                finishAnalysisOrRoute();
            ;
            if (AppSettings.getInstance().debugMode) {
                LinearLayout scrollView = (LinearLayout) findViewById(R.id.process_time_layout);
                Button b = new Button(this);
                b.setText("b" + PreprocessManager.getInstance().getProgress());
                b.setOnClickListener(this);
                scrollView.addView(b);
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logException(getLocalClassName(), ex);
        }
    }

    @Override
    public void openEditor() {
        Intent analizeIntent = new Intent();
        analizeIntent.setClass(AnalizeProgressActivity.this, EditVideoActivity.class);
        startActivity(analizeIntent);
    }

    /**
     * Opens the editor and closes this activity
     */
    @Override
    public void openEditorAndFinish() {
        Intent analizeIntent = new Intent();
        analizeIntent.setClass(AnalizeProgressActivity.this, EditVideoActivity.class);
        startActivity(analizeIntent);
        finish();
    }

    @Override
    public void onAnalysisStep() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Surface surface = holder.getSurface();
        if (playerView != null) {
            playerView.setSurfaceSize(surface, width, height);
        } else
            BasicTextLocationHelper.getInstance().setSufaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reacts only to the preview's own holder. After starting the player, it sets the same
        // fixed 1000x600 size that onCreate gives the location helper.
        if (holder == surfaceView.getHolder()) {
            Surface surface = holder.getSurface();
            startPlayer(surface);
            playerView.setSurfaceSize(surface, 1000, 600);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a surface there is nothing to render into, so the playback loop is told to stop.
        running = false;
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the ticker never touches views or routes after the activity is
        // destroyed.
        if (progressHandler != null)
            progressHandler.removeCallbacks(progressTicker);
        super.onDestroy();
    }

}
