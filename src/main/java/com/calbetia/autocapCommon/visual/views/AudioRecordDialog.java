/*
 * Records microphone audio to a timestamped file in the app's external files directory, plays it
 * back, and passes the file to the project manager as a new project. Recording and playback each
 * drive a 50 ms ticker on the shared Handler. While recording, the ticker appends the recorder's
 * peak amplitude to the IntegerListHolder singleton and redraws the waveform. While playing, it
 * steps the waveform's playIndex through those same samples. The button listeners swap visibility
 * so that only the actions that fit the current state are shown, and Next is hidden while a take
 * is in progress.
 */
package com.calbetia.autocapCommon.visual.views;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.IntegerListHolder;
import com.calbetia.autocapCommon.model.VideoProjectManager;

import popup.PopupWindowBase;
import logging.ErrorLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordDialog extends PopupWindowBase {

    AudioWaveformView waveform;

    private MediaRecorder recorder;
    /**
     * Static, so every instance of this dialog shares the most recent path; startPlayback and
     * onNextClicked both read it.
     */
    private static String outputPath;



    private TextView statusText;
    private ImageButton recordButton, stopButton, playButton, stopPlayButton;
    private MediaPlayer player;


    /**
     * Created in startRecording and reused by startPlayback to post its own ticker.
     */
    Handler handler;

    /**
     * Reposts itself every 50 ms while the recorder exists, giving about 20 samples a second.
     * getMaxAmplitude reports the peak since the previous call, so each sample covers one
     * interval. Once stopRecording or a failed prepare nulls the recorder, the next run does not
     * repost and the loop ends.
     */
    private Runnable amplitudeTicker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                int amp = recorder.getMaxAmplitude();

                IntegerListHolder.getInstance().add(amp);
                waveform.invalidate();

                handler.postDelayed(this, 50);
            }
        }
    };


    /**
     * Moves one sample per 50 ms, the same rate as recording, so a 3 s take of about 60 samples is
     * swept in about 3 s. It stops once the index reaches the last sample (size - 1), or after
     * stopPlayback has nulled the player.
     */
    private Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null){
                if (waveform.playIndex < IntegerListHolder.getInstance().values.size() - 1){
                    waveform.playIndex++;
                    waveform.invalidate();
                    handler.postDelayed(this, 50);
                }
            }
        }
    };

    public AudioRecordDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(LayoutIds.popupRecordAudio, null);
        setContentView(popupView);

        statusText = (TextView) getContentView().findViewById(ViewIds.recordStatusText);
        recordButton = (ImageButton) getContentView().findViewById(ViewIds.recordButton);
        stopButton = (ImageButton) getContentView().findViewById(ViewIds.stopRecordButton);
        playButton = (ImageButton) getContentView().findViewById(ViewIds.playButton);
        stopPlayButton = (ImageButton) getContentView().findViewById(ViewIds.stopPlayButton);
       waveform = (AudioWaveformView) getContentView().findViewById(ViewIds.waveformView);



        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsModel.getInstance().logAnalyticsEvent("record_audio_start");
                startRecording();
                waveform.setActive(true);
                recordButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            }
        });

        // After a stop, Record is shown again so the take can be redone, and Play and Next appear
        // because a file now exists.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                waveform.setActivated(false);
                stopButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                getContentView().findViewById(ViewIds.nextButton).setVisibility(View.VISIBLE);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsModel.getInstance().logAnalyticsEvent("record_audio_play");
                startPlayback();
                playButton.setVisibility(View.GONE);
                stopPlayButton.setVisibility(View.VISIBLE);
            }
        });

        stopPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                stopPlayButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        });

        // Logs two analytics events before onNextClicked stops playback, opens the recorded file
        // and dismisses the popup.
        getContentView().findViewById(ViewIds.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsModel.getInstance().logAnalyticsEvent("record_audio_next");
                AnalyticsModel.getInstance().logEventSimple("record audio");


                onNextClicked();

            }
        });
    }


    private void startRecording() {
        waveform.mode = AudioWaveformView.WaveformMode.RECORD;
        // Output path
        outputPath = context.getExternalFilesDir(null).getAbsolutePath();
        // The file is named from the current time to the second, so each take gets its own file,
        // except that two takes started within the same second get the same name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        outputPath = outputPath + "/" + timestamp + ".m4a";



        // Setup recorder
        recorder = new MediaRecorder();
        // MediaRecorder requires this order before prepare: source, then output format, then
        // encoder and its settings (AAC at 768 kbps and 48 kHz).
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(768000);
        recorder.setAudioSamplingRate(48000);

        recorder.setOutputFile(outputPath);

        // Resets the shared sample list before the ticker starts, so the waveform shows only this
        // take.
        IntegerListHolder.getInstance().reset();


        // The ticker is posted before prepare and start. If prepare fails, the recorder is nulled
        // and the first tick ends the loop.
        handler = new Handler();
        handler.postDelayed(amplitudeTicker, 50);

        // Next stays hidden until stopRecording shows it again.
        getContentView().findViewById(ViewIds.nextButton).setVisibility(View.INVISIBLE);


        // If prepare throws, for example because the path cannot be written, the recorder is
        // released and nulled and the status text is left unchanged.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            AnalyticsModel.getInstance().logError("", e);
            recorder.release();
            recorder = null;
            return;
        }

        statusText.setText(StringIds.recording);
    }

    /**
     * Releasing and nulling the player also ends playbackTicker at its next run. An exception from
     * the player is logged, and the status text is updated either way.
     */
    public void stopPlayback() {
        try {
            if (player != null){
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        }catch (Exception ex){
            ErrorLogger.e(ex);
        }


        statusText.setText(StringIds.playbackStopped);
    }




    /**
     * stop throws a RuntimeException when no valid audio was captured, for example right after
     * start. The exception is logged, and the recorder is still released so the microphone is
     * freed. Nulling the recorder ends amplitudeTicker.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                ErrorLogger.e(e);
            }
            recorder.release();
            recorder = null;
        }

        statusText.setText(StringIds.recordingStopped);

        getContentView().findViewById(ViewIds.nextButton).setVisibility(View.VISIBLE);
    }

    /**
     * Resetting playIndex to 0 starts the sweep at the first recorded sample. prepare is
     * synchronous. On an IOException only a log line is written and no ticker is posted.
     */
    public void startPlayback() {
        waveform.mode = AudioWaveformView.WaveformMode.PLAY;
        waveform.playIndex = 0;

        player = new MediaPlayer();
        try {
            player.setDataSource(outputPath);
            player.prepare();
            player.start();


            statusText.setText(StringIds.playing);

            handler.postDelayed(playbackTicker, 50);

        } catch (IOException e) {
            Log.e("TAG", "prepare() failed");
        }
    }

    /**
     * Only a player that is currently playing is stopped before the file is handed to openProject;
     * the popup is then dismissed.
     */
    public void onNextClicked() {
        if (player != null) {
            if (player.isPlaying()) {
                stopPlayback();
            }
        }


        VideoProjectManager.getInstance().openProject(outputPath);


        dismiss();
    }




}
