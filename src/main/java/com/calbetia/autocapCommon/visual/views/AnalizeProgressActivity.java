/*
 * Shows analysis progress while the shared VideoProjectManager is processing, then sends the user
 * to the editor or to an error dialog. onCreate either schedules progressPoller on the main-thread
 * handler or, when processing is already over, decides at once. progressPoller runs every 250 ms,
 * combines AudioAnalyzer progress with a countdown based on the project duration, and calls
 * finishAnalysis once its percentage reaches 100. finishAnalysis opens EditVideoActivity when the
 * project has sentences and otherwise picks the connection-error, empty-packet or no-sentence
 * dialog. A separate playbackTicker thread renders the TextLayerPlayer while the running flag,
 * shared with the UI thread, stays true.
 */
package com.calbetia.autocapCommon.visual.views;

import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.preprocess.PreprocessProgressView;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AnalizeProgressActivity extends AppCompatActivity implements VideoProjectManager.ProjectCallbacks, View.OnClickListener, SurfaceHolder.Callback, TextLayerPlayer.PlaybackListener {

	SurfaceView surfaceView;
	PreprocessProgressView progressView;
	/**
	 * The player is obtained once in initPlayer; durationText shows the padded countdown length.
	 */
	TextLayerPlayer textLayerPlayer;public TextView durationText;
	public double totalDuration;

	/**
	 * Countdown state: progressPoller subtracts step from remainingTime on each tick, and the
	 * shown percentage is the share of maxTime already used up.
	 */
	double remainingTime;
	double maxTime;
	int progress = 0;
	String color = "#FF4A90E2";
	/**
	 * Loop condition of playbackTicker; finishAnalysis, surfaceDestroyed or a failed render clears
	 * it, which ends that thread.
	 */
	public boolean running = true;
	String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public boolean finished = false;
	public boolean paused = false;
	public int barCount = 15;

	/**
	 * Compared with the project duration after it has been divided by 1000, and added to it when
	 * the duration is smaller; a tenth of it is the threshold below which the tick step drops.
	 */
	double minDuration = 45000;


	/**
	 * Amount taken from remainingTime per poll tick, lowered to 75 near the end; isVisible is
	 * static, so it follows the latest onStart/onStop of any instance.
	 */
	double step = 250;static boolean isVisible;
	/** Handler that schedules the progress poller. */
	private Handler handler;
	@Override protected void onCreate(Bundle savedInstanceState) {
		try {       	
			super.onCreate(savedInstanceState);
			setContentView(LayoutIds.analizeProgressActivity);

			progressView = findViewById(ViewIds.progressView);

			durationText = findViewById(ViewIds.durationText);

			// Starts the display with an empty sentence list.
			DisplayModel.getInstance().sentences = new ArrayList<>(5);
			// Created on the thread running onCreate, so progressPoller runs on the main looper
			// and may touch views directly.
			handler = new Handler();

			// Default drawing surface size until the real surface is known.
			BasicTextLocationHelper.getInstance().setSufaceSize(1000, 600);

			// While processing, set up the countdown and start polling; otherwise the outcome is
			// already known and is handled below without polling.
			if (VideoProjectManager.getInstance().processing) {double d;

			try {
				paused = false;

				d = VideoProjectManager.getInstance().getProject().getDuration() ;
				// Example: a duration of 30000 becomes 30.0 here, which is below minDuration, so
				// maxTime and remainingTime become 45030.0 while totalDuration stays 30.0.
				d /= 1000d;
				remainingTime = d;
				maxTime = d;
				totalDuration = d;

				// ensure minimum display duration is at least minDuration
				if (d < minDuration) {
					maxTime = remainingTime = d + minDuration;
				}

				// show max duration in durationText (m:ss)
				durationText.setText(new SimpleDateFormat("m:ss").format(new Date((long) maxTime)));

			} catch (Exception e) {
				AnalyticsModel.getInstance().logError("", e);
			}

			// The first poll comes after 50 ms; later polls reschedule themselves every 250 ms.
			handler.postDelayed(progressPoller,50);

		}else {
			// An aborted analyzer is reported as a connection error; any other finished state goes
			// straight to finishAnalysis.
			if(AudioAnalyzer.getInstance().aborted){
				showConnectionError();
			}else {
				finishAnalysis();

			}
		}
		getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.navigationBar));
		}catch (Exception e){
			AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
		}
	}
	/**
	 * Both buttons close this activity; only the positive one first marks the project as processed
	 * and opens the editor.
	 */
	public void showConnectionError(){
		try {
			AnalyticsModel.getInstance().logAnalyticsEvent("error_connecting_to_server");
			new AlertDialog.Builder(this)
					.setTitle(StringIds.connectionErrorTitle)
					.setMessage(StringIds.connectionErrorMessage)
					.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
					.setPositiveButton(StringIds.openEditorButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VideoProjectManager.getInstance().getProject().finishedProccessing = true;
							onThumbnailReady();
							finish();
						}
					})
					.setNegativeButton(StringIds.connectionErrorCancelButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
			// In trial mode the CSV log upload runs on a new thread, off the UI thread that shows
			// the dialog; a failure to start it is ignored.
			if(AudioAnalyzer.getInstance().trialMode) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							AnalyticsModel.getInstance().uploadCsvLog(true, true);
						}
					}).start();
				} catch (Exception e) {
				}
			}
		}catch(Exception e){
			AnalyticsModel.getInstance().logError("preprocessFaild", e);

		}
	}
	/**
	 * Shown once per poller, when remainingTime first drops below 1000.
	 */
	public void showToast(){

		Toast.makeText(AnalizeProgressActivity.this, 
				StringIds.remainingTimeLowToast, Toast.LENGTH_LONG).show();;
	}
	@Override
	public void onProjectCleared() {

	}
	@Override
	public void onProcessStarted() {

	}
	@Override
	public void onProjectLoaded() {
		// Opens the editor and closes this screen, so Back does not return to it.
		Intent intent = new Intent();
		intent.setClass(AnalizeProgressActivity.this, EditVideoActivity.class);
		startActivity(intent);
		finish();

	}
	public void showEmptyPacketDialog() {
		try {
			// Shown only between onStart and onStop; otherwise the call does nothing and this
			// screen stays open.
			if (isVisible) {
				new AlertDialog.Builder(this)
						.setTitle(StringIds.emptyPacketTitle)
						.setMessage(StringIds.emptyPacketMessage)
						.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
						.setNegativeButton(StringIds.emptyPacketButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();          // close activity when user dismisses
							}
						})
						.show();
			}
		} catch (Exception e) {
			AnalyticsModel.getInstance().logError("showEmptyPacketDialog", e);

		}

	}
	@Override
	public void onProjectSaved() {

	}
	/**
	 * Used when no sentences were produced and the analyzer is neither aborted nor analyzed; the
	 * positive button still opens the editor.
	 */
	public void showNoSentenceDialog() {
		try {
			new android.app.AlertDialog.Builder(this)
					.setTitle(StringIds.noSentenceTitle)
					.setMessage(StringIds.noSentenceMessage)
					.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
					.setPositiveButton(StringIds.openEditorButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								VideoProjectManager.getInstance().getProject().finishedProccessing = true;
								onThumbnailReady();
								finish();          // close activity when user dismisses

							} catch (Exception e) {
								AnalyticsModel.getInstance().logError("showNoSentenceDialog manualyclicked", e);

							}
						}
					})
					.setNegativeButton(StringIds.noSentenceCancelButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();  // close activity when user dismisses the dialog
						}
					})
					.show();
		} catch (Exception e) {
			AnalyticsModel.getInstance().logError("showNoSentenceDialog", e);
		}
	}
	/**
	 * Create the player once and attach the provided Surface for rendering.
	 *
	 * @param surface Surface to render on
	 */
	public void initPlayer(Surface surface) {
		// The null check keeps one ticker thread per activity; the surface and listener are set
		// and the player is reset before that thread starts rendering.
		if (textLayerPlayer == null) {
			textLayerPlayer = TextLayerPlayer.getInstance();
			textLayerPlayer.setSurface(surface);
			textLayerPlayer.setListener(this);
			textLayerPlayer.reset();
			new Thread(playbackTicker, "StyleView runs ").start();

		}
	}
	@Override
	public void onHeightChanged() {
		// Forwards the height change only when the parent activity also implements the project
		// callbacks; otherwise it is dropped.
		if(getParent() instanceof VideoProjectManager.ProjectCallbacks)
		{
			((VideoProjectManager.ProjectCallbacks)getParent()).onHeightChanged();

		}
	}@Override
	public void onProjectRenamed() {

	}@Override
	public void onPreviewUpdated() {

	}
	@Override
	public void onTimeLimitExceeded() {
		final AnalizeProgressActivity activity = this;
		// Posted to the UI thread so the Toast is made there, whatever thread calls this callback.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				String text =AnalizeProgressActivity.this.getText(StringIds.timeLimitToast).toString();
				// Replaces XX with whole free minutes, truncated: a maxFreeDuration of 330000
				// gives 5.5, shown as 5.
				text = text.replace("XX", String.valueOf((int)(VideoProjectManager.getInstance().maxFreeDuration/60000.0)));
				Toast.makeText(activity,
						text, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onNewProjectCreated() {

	}
	@Override
	public void onTextChanged() {

	}
	@Override
	public void onWordsChanged() {

	}
	@Override
	public void onThumbnailReady() {
		// Starts the editor without finishing; callers call finish themselves afterwards.
		Intent intent = new Intent();
		intent.setClass(this, EditVideoActivity.class);
		startActivity(intent);

	}
	@Override
	public void onCancelled() {

	}
	@Override
	public void onProcessingDone() {
		// Positive clears the pending state and negative duplicates the project; neither closes
		// this activity.
		new android.app.AlertDialog.Builder(this)
		.setTitle(StringIds.processingDoneTitle)
		.setMessage(StringIds.processingDoneMessage)
		.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
		.setPositiveButton(StringIds.processingDonePositiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				VideoProjectManager.getInstance().clearPending();

			}
		})
		.setNegativeButton(StringIds.processingDoneNegativeButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				VideoProjectManager.getInstance().duplicateProject();

			}
		})
		.show();
	}
	@Override
	public void onBackPressed() {
		AnalyticsModel.getInstance().logMessage(" <progress ");

		// Back leaves only once the analysis has aborted; during analysis it just shows a toast.
		if(AudioAnalyzer.getInstance().aborted) {
			finish();

		}else {

			Toast.makeText(this,
							StringIds.backPressedToast, Toast.LENGTH_LONG)
					.show();
		}
	}
	@Override
	public void onClick(View v) {

		// Debug handler: each press adds one more button, labelled b plus the current analyzer
		// progress and wired to this same handler, so buttons pile up.
		Toast.makeText(this,
				StringIds.clickedLabel +":"+((Button)v).getText(), Toast.LENGTH_LONG)
				.show();

		LinearLayout buttonsView = (LinearLayout) findViewById(ViewIds.debugButtons);

		Button sendButton = new Button(this);
		sendButton.setText("b"+AudioAnalyzer.getInstance().getProgress());
		sendButton.setOnClickListener(this);

		buttonsView.addView(sendButton);


	}

	public void onDoneClicked(View view) {
		try {
			// Not an else: when processing is over, the flagT debug button can still be added
			// after finishAnalysis.
			if (!VideoProjectManager.getInstance().processing) {
				finishAnalysis();

			}if (VideoProjectManager.getInstance().flagT) {
				LinearLayout buttonsView = (LinearLayout) findViewById(ViewIds.debugButtons);


				Button sendButton = new Button(this);
				sendButton.setText("b" + AudioAnalyzer.getInstance().getProgress());
				sendButton.setOnClickListener(this);

				buttonsView.addView(sendButton);
			}
		}catch (Exception e){
			AnalyticsModel.getInstance().logError(this.getLocalClassName(), e);

		}

	}
	@Override
	public void onStart() {
		super.onStart();
		isVisible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Stops the self-rescheduling poller so it cannot run against a destroyed activity.
			handler.removeCallbacks(progressPoller);
		}
		super.onDestroy();
	}@Override
	public void onProjectLoadFailed(final String log){
		final AnalizeProgressActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(StringIds.logDialogTitle)
						.setMessage(log)
						.setPositiveButton(StringIds.logDialogButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.show();
			}
		});
	}
	@Override
	public void onStateRefreshed() {

	}
	/**
	 * Render clock on its own thread: each tick renders at the wrapped time, then sleeps stepMs /
	 * 1000 = 40 ms.
	 */
	private final Runnable playbackTicker = new Runnable() {
		private int stepMs = 40_000;  // clock advance per tick
		// 5,000,000 / 40,000 means the clock wraps to 0 after 125 ticks, about 5 seconds of wall
		// time at 40 ms each.
		private long cycleMs = 5_000_000L;  // length of one playback loop
		private long elapsedMs = 0L;  // running clock for this playback session

		@Override
		public void run() {
			try {
				while (running) {
					// The compound assignment stores the wrapped value back into elapsedMs before
					// it is used.
					long toRun = elapsedMs %= cycleMs; // wrap the clock within one loop

					try {
						textLayerPlayer.renderAt(toRun);
						elapsedMs += stepMs; // advance only after successful render
					} catch (Exception e) {
						System.out.println(e.getMessage());
						// A failed render stops the loop instead of retrying on each tick.
						running = false;
					}

					Thread.sleep(stepMs / 1000); // pace the loop
				}
			}catch (Exception e){
				System.out.println(e.getMessage());

			}
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Reacts only to the surfaceView holder; the player uses the same 1000x600 default as
		// onCreate until surfaceChanged reports the real size.
		if (holder == surfaceView.getHolder()) {
			Surface surf = holder.getSurface();
			initPlayer(surf);
			textLayerPlayer.onSurfaceSizeChanged(surf, 1000, 600);

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {
		Surface surf = holder.getSurface();

		if (textLayerPlayer != null) {
			textLayerPlayer.onSurfaceSizeChanged(surf, i2, i3);
		}else {
			// Before the player exists, the size is stored in the location helper instead.
			BasicTextLocationHelper.getInstance().setSufaceSize(i2, i3);

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Ends playbackTicker's loop; nothing here restarts it.
		running = false;
	}
	private Runnable progressPoller = new Runnable() {
		int progressPercent = 3;
		int lastProgress = 0;
		int delayMs = 1000;
		boolean warned = false;

		@Override
		public void run() {
			// Reaching 100 ends polling: finishAnalysis is called and this runnable is not posted
			// again.
			if (progressPercent >= 100) {finishAnalysis();}
			else {


				try {
					// Below 4500 remaining, the step falls to 75, so the bar advances more slowly.
					if (remainingTime < minDuration/10) {
						step = 75;
					}

					int v = AudioAnalyzer.getInstance().getProgress();

					// Negative progress counts as a connection failure; polling stops because this
					// returns before rescheduling.
					if(v<0){
						showConnectionError();
						return;
					}else {
						if (v < 100) {
							delayMs = 500;
							lastProgress = v;
							remainingTime -= step;
							if (remainingTime < 1000 && !warned) {
								showToast();
								warned = true;
							}
							// Capped at 99 so only the completion branch can reach 100; for
							// example maxTime 45030 and remainingTime 22515 give 50.
							progressPercent =
									(int) Math.min(99, ((maxTime - remainingTime) / (double) maxTime) * 100.0);
							progressView.setProgress(progressPercent);
						} else {
							lastProgress = 100;
							// Closes the gap in integer steps: from 40 with delayMs 500 it adds
							// 60*500/1000 = 30 to reach 70 and delayMs drops to 250; then
							// 30*750/1000 = 22 gives 92; then 8*1000/1000 = 8 gives 100, and the
							// next tick finishes. With step 75, delayMs can go below zero, so the
							// factor passes 1000 and the percentage can pass 100, which still
							// meets the stop check.
							progressPercent += ((100 - progressPercent) * (1000 - delayMs)) / 1000;
							if (delayMs > 0) {
								delayMs -= (int) step;
							}
							progressView.setProgress(progressPercent);
						}
						progressView.invalidate();
					}
				} catch (Exception e) {
					AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);

				}
				// Also rescheduled after a caught exception, so polling goes on.
				handler.postDelayed(this, 250);
			}
		}
	};
	/**
	 * Logs the processing time only when it is positive; the rest runs only while finished is
	 * false.
	 */
	public void finishAnalysis() {long ms = VideoProjectManager.getInstance().getEditElapsed();
		if (ms > 0) {
			Bundle params = new Bundle();
			params.putLong("millis", ms);
			params.putBoolean("isVideo", VideoProjectManager.getInstance().getProject().isVideoOrigin());
			AnalyticsModel.getInstance().logAnalyticsEventWithBundle("processing_time", params);
		}
		if (!finished) {

			if(DisplayModel.getInstance().defaultStylePack==null){

				// With no default style, the first entry of the style list is taken through
				// clon().
				DisplayModel.getInstance().defaultStylePack = ((StylePack) StylePack.getStylePckList().get(0)).clon();


			}
			// Stops the playback thread before leaving the screen.
			running = false;
			// Any sentence in the flat list counts as success: the editor opens and this activity
			// finishes on the UI thread.
			if(VideoProjectManager.getInstance().getProject()!=null &&
					VideoProjectManager.getInstance().getProject().flatSentenceList!=null &&
					VideoProjectManager.getInstance().getProject().flatSentenceList.size()>0) {
				final AnalizeProgressActivity activity = AnalizeProgressActivity.this;
				activity.runOnUiThread(new Runnable(){
					public void run(){
						onThumbnailReady();
						activity.finish();
					}
				});
			}else {

				// Without sentences: aborted gives the connection error, analyzed gives the
				// empty-packet dialog, and anything else gives the no-sentence dialog.
				if (AudioAnalyzer.getInstance().aborted) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showConnectionError();
						}
					});
				} else if(AudioAnalyzer.getInstance().analyzed){
					showEmptyPacketDialog();
				}else
					showNoSentenceDialog();
			}
			((LinearLayout) findViewById(ViewIds.debugButtons)).setVisibility(View.INVISIBLE);
		}
	}

}
