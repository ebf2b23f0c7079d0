/*
 * Runs one transcription pass over a video's audio as a shared singleton. startAnalysis resets
 * per-run flags, picks an engine (local Whisper, AWS Transcribe, or the SpeechTranscriber
 * listener) and starts a reader thread that builds an AudioGetter for the file. feed then routes
 * each audio packet to the chosen engine. The run ends through onAnalysisDone, onFailed or cancel,
 * which share VideoProjectManager's processing flag. A progress screen polls getProgress, and the
 * listener's onDone fires once per run, guarded by ready.
 */
package com.calbetia.autocapCommon.preprocess;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.LruCache;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.ABTest.ABTestModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import analysis.AudioGetter;
import app.analysis.FrameData;
import app.analysis.TextSegment;
import app.audio.AudioPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONObject;

public class AudioAnalyzer {


    /**
     * cancelled switches getProgress into its end-of-run branch; stopping is set by cancel.
     */
    boolean cancelled = false;
    boolean running = false;
    boolean paused = false;
    boolean stopping = false;
    int chunkTotal = 0;
    int failCount = 0;
    public interface AnalysisListener {
        void onChunk(AudioPacket audioPacket);
        void onDone();
    }

    /**
     * analyzed, when true, makes onAnalysisDone skip saving the project; aborted makes feed drop
     * packets and getProgress report -1 after cancellation.
     */
    public boolean analyzed = false;
    public boolean sentencesDone = false;
    public boolean aborted = false;

    public boolean autoEmphasize = true;
    public boolean trialMode = false;
    public Context context;

    public List sentences;
    public List<WordItem> wordItems;

    public String filePath;

    public String[] languageCodes;
    int cacheSize = 100;
    /**
     * The android LruCache counts each entry as size 1 unless sizeOf is overridden, so this holds
     * at most 100 entries.
     */
    public  LruCache cache = new LruCache(cacheSize);

    public String statusText = "";
    public int retryCount = 0;

    public boolean useLocalEngine = true;
    public boolean useAwsEngine = false;

    // Progress percentage reported by getProgress(); negative values signal failure
    double progress = 0.0;

    double progressBase = 0.0;
    // Project duration
    double durationMs;
    double progressScale;

    private static AudioAnalyzer instance = null;

    /**
     * Created lazily on the first call, then the same instance is returned every time.
     */
    public static AudioAnalyzer getInstance() {
        if (instance == null) {
            instance = new AudioAnalyzer();
        }
        return instance;
    }


    protected AudioAnalyzer() {
        // Sits at 8 until startAnalysis sets it to 5, so the creep in getProgress starts from
        // whichever value is current.
        progress = 8.0;
    }

    public void stopReading() {
        // Setting aborted first makes feed ignore any packets still arriving while the reader is
        // shut down.
        aborted = true;
        VideoProjectManager.getInstance().processing = false;
        if (readerThread != null) {
            try {
                if (audioGetter != null) {
                    audioGetter.stop();
                }
                readerThread.interrupt();
                // Polls once a second until the interrupted reader thread has exited.
                while (readerThread.isAlive()) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("readAudioThread interrupt fail", e);
            }
        }
    }

    public void cancel() {
        cancelled = true;
        stopping = true;
        try {
            // Same engine precedence as feed: AWS, then local, then the listener; the local engine
            // is only signalled when VideoProjectManager is enabled.
            if (useAwsEngine) {
                TranscribeProcessor.getInstance().onAllPacketsSent();
            } else if (useLocalEngine) {
                if (VideoProjectManager.getInstance().enabled) {
                    WhisperTranscriber.getInstance().markInputFinished();
                }
            } else {
                ((SpeechTranscriber) listener).markInputFinished();
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
            // Negative so getProgress stops its creep.
            progress = -100;
        } finally {
            // Runs whether or not signalling succeeded, so the getter and thread references are
            // always dropped.
            audioGetter = null;
            resetState();
        }
    }

    public void markComplete() {
        if (autoEmphasize) {
            progress = 100;
        }
    }

    public int getProgress() {
        // Creep slowly up to 15% while waiting
        if (progress >= 0 && progress < 15.0) {
            // Adds 1 per poll, e.g. from 5 it takes ten polls to reach 15; negative failure codes
            // are never raised.
            progress += 1;
        }

        if (cancelled) {
            // While the pipeline is still processing, the current value is returned even after
            // cancellation.
            if (VideoProjectManager.getInstance().processing) {
                return (int) progress;
            }
            // Pipeline finished — notify the listener once
            if (!ready) {
                listener.onDone();
                ready = true;
            }
            // After onFailed, aborted is true and processing is false, so this returns -1 and
            // fires onDone once.
            return aborted ? -1 : 100;
        }

        return (int) progress;
    }

    public int findWordIndex(double time, double factor) {
        // Linear scan for the first word whose scaled end time is not before time; with end times
        // 1.0, 2.0, 3.0, factor 1000 and time 1500 it returns 1, and it returns wordItems.size()
        // when every word ends earlier.
        int wordIndex = 0;
        for (; (wordIndex < wordItems.size() &&
                ((WordItem) wordItems.get(wordIndex)).getDoubleEndTime() * factor < time); wordIndex++) ;
        return wordIndex;
    }

    AudioGetter audioGetter;
    public int sampleRate =  32000;
    int sampleIndex = 0;
    boolean seeking = false;
    MediaPlayer player = new MediaPlayer();
    Queue inputQueue = new ArrayBlockingQueue(300);
    Queue workQueue = new ArrayBlockingQueue(300);
    Queue outputQueue = new ArrayBlockingQueue(300);
    AnalysisListener listener;
    Thread readerThread;

    public void startAnalysis(final Context context, final String videoFile, double startPosition) {
        this.context = context;
        AnalyticsModel.getInstance().ignoreEvent("analize" + (getInstance().trialMode ? "_tp" : ""));
        durationMs = VideoProjectManager.getInstance().getProject().duration;

        VideoProjectManager.getInstance().getProject().finishedProccessing = false;

        // Clear stale sentences so old ones don't show during reprocessing
        VideoProjectManager.getInstance().getProject().flatSentenceList = new ArrayList<>(20);

        // audioGetter still holds the previous reader's getter, which startAudioThread stops; the
        // reader thread makes its own.

        aborted = false;
        // Reset state for a new run
        ready = false;
        chunkCount = 0;failCount=0;
        analyzed = false;
        sentencesDone = false;
        // The listener is made once and kept across runs.
        if (listener == null) {
            listener = new SpeechTranscriber(context);
        }
        if(DisplayModel.getInstance().defaultStylePack==null) {
            DisplayModel.getInstance().defaultStylePack = StylePack.getStylePckList().get(0).clon();
        }
        if(!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
            BasicTextLocationHelper.getInstance().customTextLocation=new CustomTextLocation(DisplaySentence.TextLocationType.Shuffle);
        }

        WhisperTranscriber.getInstance().init(context);

        {
            String langCode = VideoProjectManager.getInstance().localeTag;
            // Keeps only the part before the first hyphen, e.g. "nb-NO" becomes "nb"; a leading
            // hyphen (index 0) leaves the tag unchanged.
            if (langCode.indexOf("-") > 0) {
                langCode = langCode.substring(0, langCode.indexOf("-"));
            }
            useLocalEngine = true;
            if (VideoProjectManager.getInstance().enabled) {
                // Norwegian, Zulu and Filipino skip the local engine
                useLocalEngine = langCode.equals("nb") ? false : useLocalEngine;
                useLocalEngine = langCode.equals("zu") ? false : useLocalEngine;
                useLocalEngine = langCode.equals("fil") ? false : useLocalEngine;
            }

        }

        // Hebrew and Greek go to AWS Transcribe when the A/B test picks option B
        String lang2Check = VideoProjectManager.getInstance().localeTag;
        // Matches whole tags only, so "he" alone or "el-CY" stay off AWS.
        boolean isL2AwsTestTarget = lang2Check.equals("he-IL") || lang2Check.equals("el-GR");

        useAwsEngine = false;
        if (isL2AwsTestTarget) {
            if (ABTestModel.getInstance().getOption("AwsTranscribe") == ABTestModel.ABOptions.B) {
                useAwsEngine = true;
                TranscribeProcessor.getInstance().reset();
            }
        }

        // AWS only supports a subset of locales
        if (useAwsEngine && !TranscribeProcessor.getInstance().isLocaleSupported(VideoProjectManager.getInstance().localeTag)) {
            useAwsEngine = false;
        }

        // The thread starts before progress and flags below are reset, so it runs concurrently
        // with those assignments.
        startAudioThread(videoFile, startPosition);

        filePath = videoFile;
        progress = 5.0;
        progressBase = 0;
        analyzed = false;
        sentencesDone = false;

        // Scale progress by the number of 45-second chunks
        chunkTotal = (int) Math.ceil(durationMs / 45000.0);
        // With a 100000 ms duration, chunkTotal is 3 and 42000 < 100000, giving 3 * 1.4E06 /
        // 100000 = 42; with 10000 ms, 14000 is not smaller, so it is 50, as it also is for a zero
        // duration.
        progressScale = chunkTotal * 14000 < durationMs ? chunkTotal * 1.4E06 / durationMs : 50.0;
    }

    public void onAnalysisDone(List sentences) {
        // A null list keeps the empty list that startAnalysis installed.
        if (sentences != null) {
            VideoProjectManager.getInstance().getProject().flatSentenceList = sentences;
        }
        VideoProjectManager.getInstance().getProject().finishedProccessing = true;
        VideoProjectManager.getInstance().getProject().processedDuration = -1;
        // Saves only when analyzed is still false.
        if (!analyzed) {
            VideoProjectManager.getInstance().saveProject();
        }
        VideoProjectManager.getInstance().processing = false;
        // The progress screen polls this end (AnalizeProgressActivity) and opens the editor.
        // Notify the listener once
        if (!ready) {
            listener.onDone();
            ready = true;
        }
    }

    /**
     * Shared with getProgress so onDone runs once per run; startAnalysis clears it.
     */
    boolean ready = false;

    public void onFailed(String s) {
        aborted = true;
        // -3 bypasses the creep in getProgress, and cancelled routes the next poll to the end
        // branch.
        progress = -3;
        VideoProjectManager.getInstance().processing = false;
        cancelled = true;
        try {
            JSONObject alertValue = new JSONObject();
            alertValue.put("VIDFAILED", s);
            alertValue.put("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode);
            alertValue.put("vidfile", VideoProjectManager.getInstance().getProject().originalMp4FilePath);
            alertValue.put("vidduration", VideoProjectManager.getInstance().getProject().duration);
            alertValue.put("vidID", VideoProjectManager.getInstance().getProject().created_time_id);

            AnalyticsModel.getInstance().logEventJson("analize", alertValue);
        } catch (Exception e) {
        }

        VideoProjectManager.getInstance().processing = false;
        progress = -3;
    }

    public StringBuilder buildTimingDump(List<TextSegment> list) {
        StringBuilder sb = new StringBuilder();

        String text = "";
        String startTime = "";
        String endTime = "";
        // Builds three tab-prefixed rows: texts, start times, and durations stored under endTime;
        // an empty list yields four newlines.
        for (int item = 0; item < list.size(); item++) {
            text = text + ("\t" + list.get(item).text);
            startTime = startTime + ("\t" + list.get(item).startTime);
            endTime = endTime + ("\t" + list.get(item).duration);
        }
        sb.append("\n" + text + "\n" + startTime + "\n" + endTime + "\n");
        return sb;
    }

    public String buildWordDump(List<WordItem> list) {
        StringBuilder sb = new StringBuilder();
        String text = "";
        String startTime = "";
        String endTime = "";
        String lastWord = "";

        for (int item = 0; item < list.size(); item++) {
            text = text + ("\t" + ((WordItem) list.get(item)).text);
            startTime = startTime + ("\t" + ((WordItem) list.get(item)).starttime);
            endTime = endTime + ("\t" + ((WordItem) list.get(item)).duration);
            // This fourth row is appended only if the joined lastWord values contain "talk".
            lastWord = lastWord + ("\t" + ((WordItem) list.get(item)).lastWord);
        }
        sb.append(
                "\n" + text + '\n'
                        + startTime + '\n'
                        + endTime + '\n'
                        + (lastWord.indexOf("talk") > -1 ? (lastWord + "\n") : ""));
        return sb.toString();
    }

    int chunkCount = 0;

    /**
     * Counts calls only; frameData is not read, and startAnalysis resets the count.
     */
    public void countChunk(FrameData frameData) {
        chunkCount++;
    }

    public void emphasizeLongestWords(List<TextSentenceItem> sentences) {
        if (sentences == null) {
            return;
        }
        for (TextSentenceItem sentence : sentences) {
            // Single-word sentences are left alone; in longer ones the strict comparison keeps the
            // earliest of equal-length words, e.g. "big" over "cat" in "a big cat". Existing flags
            // are never cleared.
            if (sentence.getWordItemSize() > 1) {
                int longestWordIndex = 0;
                int longestLength = 0;
                for (int i = 0; i < sentence.getWordItemSize(); i++) {
                    if (sentence.getWordItemsList().get(i).text.length() > longestLength) {
                        longestLength = sentence.getWordItemsList().get(i).text.length();
                        longestWordIndex = i;
                    }
                }
                sentence.getWordItemsList().get(longestWordIndex).empazised = true;
            }
        }
    }

    public void feed(AudioPacket audioPacket) {
        // Packets arriving after an abort are dropped silently.
        if (aborted) return;
        if (useAwsEngine) {
            TranscribeProcessor.getInstance().sendPacket(audioPacket);
        } else if (useLocalEngine) {
            WhisperTranscriber.getInstance().sendPacket(audioPacket);
        } else {
            listener.onChunk(audioPacket);
        }
    }

    public synchronized void startAudioThread(final String videoFile, final double startPosition) {
        // Release old resources
        if (readerThread != null) {
            try {
                // Stops the previous getter and drops the old thread reference without waiting for
                // it to exit.
                if (audioGetter != null) audioGetter.stop();
            } catch (Exception ignored) {
            } finally {
                readerThread = null;
            }
        }

        running = true;
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The getter is made on the reader thread and stored in the shared field,
                    // where stopReading and cancel reach it.
                    audioGetter = new AudioGetter(context);
                    audioGetter.read(videoFile, startPosition);
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("tarsosFfmpgAudioGetter", e);
                    aborted = true;
                    // -1 bypasses the creep in getProgress.
                    progress = -1;
                    stopReading();
                }
            }
        });
        readerThread.start();
    }

    public synchronized void resetState() {
        // Does nothing when no reader thread is recorded.
        if (readerThread == null) return;
        running = false;
        readerThread = null;

    }

}
