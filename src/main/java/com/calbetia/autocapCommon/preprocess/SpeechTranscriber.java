/*
 * Turns audio packets into timed caption sentences. onChunk sends each non-empty AudioPacket to a
 * bound GoogleSpeechService, and resultCallback receives the recognized words for each packet. In
 * normal mode splitWordInfoComplex maps packet-relative word times to source times through the
 * packet's pairs and cuts them into TextSentenceItems. In trial mode the text is parked on the
 * packet, and alignPacket later matches it against AudioAnalyzer's script words with WordAligner,
 * retimes the words and hands them to splitWordsIntoSentences. With autoEmphasize set, ready
 * packets are delivered to the display in send order, and analysis ends once markInputFinished has
 * run and every stored packet is ready; onResult, sendNextChunk and splitWordInfoToSentences form
 * a separate streaming path built on currentSentence and sentences.
 */
package com.calbetia.autocapCommon.preprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Pair;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import app.analysis.TextSegment;
import app.audio.AudioPacket;
import app.audio.AudioUploader;
import app.data.StopWordFilter;
import app.data.WordAligner;
import com.google.cloud.speech.v1.WordInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeechTranscriber implements AudioAnalyzer.AnalysisListener {

    /**
     * Set by serviceConnection when the binding connects and cleared on disconnect; volatile so
     * that onChunk's polling loop sees a change made on the connection callback's thread.
     */
    private volatile GoogleSpeechService speechService;
    /**
     * speechService is only set once the binding connects; onChunk waits up to 20 s for it, as
     * recognizeAudioSegment waits for its client.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Registering resultCallback here means recognition results reach this class only
            // after the binding is up; a reconnect registers it again on the new service instance.
            speechService = GoogleSpeechService.fromBinder(binder);
            speechService.addListener(resultCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes the next onChunk wait again for a reconnect, for up to
            // 20 s, before it calls the service.
            speechService = null;
        }
    };

    Context context;
    /**
     * Position in audioChunks of the next chunk for sendNextChunk to stream; the constructor
     * starts it at 0.
     */
    int chunkIndex;
    /**
     * Set by onError2, so onChunk stops sending packets and a second error is not handled again.
     */
    boolean finished = false;
    long lastResultTime = 0;
    /**
     * Word counter that the split and align methods reset to the segment count of their latest
     * call.
     */
    int remainingWords;
    /**
     * Sentence list shared by the streaming methods; finishAnalysis is the only shown code that
     * assigns it.
     */
    List sentences;
    List audioChunks = new ArrayList();
    int sentenceCount = 0;
    List logEntries = new ArrayList();
    /**
     * Bytes per sample, used by sendNextChunk to turn a chunk's byte length into seconds at 16000
     * samples per second.
     */
    int sampleSizeBytes;
    /**
     * Time offset in seconds of the chunk being streamed; splitWordInfoToSentences adds it to
     * every word time.
     */
    double elapsedSeconds;
    /**
     * Sentence being filled by splitWordInfoToSentences across streaming results; it is used
     * without a null check, so it must be set before the first final result arrives.
     */
    TextSentenceItem currentSentence;

    /**
     * Set by markInputFinished; allPacketsReturned and the last-packet handling in alignPacket
     * depend on it.
     */
    boolean streamEnded = false;
    /**
     * End time in source seconds of the last word placed by alignPacket, carried from one packet
     * to the next. Packets must therefore be aligned in index order for gaps and fill-ins to be
     * measured from the right word.
     */
    double lastWordEnd = 0;
    /**
     * Running mean of recognized duration over script duration for matched words shorter than 1 s;
     * ratioSamples is its sample count.
     */
    double averageDurationRatio = 0;
    int ratioSamples = 0;
    /**
     * Text trace of one alignPacket call; it is appended to the analytics CSV and replaced by a
     * fresh builder at the end of that call.
     */
    StringBuilder debugLog = new StringBuilder();
    boolean active = false;
    /**
     * Every packet sent for recognition, in send order. Each packet's index equals its position
     * here, and the delivery loops and alignPacket's last-packet checks rely on that.
     */
    List packets = new ArrayList();
    /**
     * Name and value pairs describing each received packet or failed send.
     */
    List packetLog = new ArrayList();
    /**
     * Sum and count of lastWordRatio over packets longer than 5 s; finishDirectAnalysis reports
     * their mean.
     */
    double densitySum;
    int densityCount;

    public SpeechTranscriber(final Context context) {
        this.context = context;
        // Binding is asynchronous, so speechService is still null when the constructor returns;
        // onChunk covers this by polling before it sends.
        context.bindService(new Intent(context, GoogleSpeechService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        chunkIndex = 0;
        elapsedSeconds = 0;
    }

    @Override
    public void onChunk(AudioPacket aPack)  {
        try {
            String packLog = "";
            // Builds a log text of the packet's pairs. Each pair holds a start inside the packet
            // and the start it maps to, as the offset math in splitWordInfoComplex uses them.
            for (Pair s : aPack.pairs)
                packLog += " st:" + s.first + " d:" + s.second + " ";

            // The logged duration is bytes / 2 / 16000, meaning two bytes per sample at 16000
            // samples per second: 64000 bytes give 2.0 s.
            packetLog.add(new Pair("packLog" + String.valueOf(packets.size()), "dur:" + String.valueOf(aPack.audio.size()/2.0/16000.0) + " segs:" + String.valueOf(aPack.pairs.size()) + " " + packLog));
            // An empty packet sets AudioAnalyzer.analyzed and is neither sent nor stored, so it
            // gets no index and never counts in allPacketsReturned.
            if (aPack.audio.size() == 0) {
                AudioAnalyzer.getInstance().analyzed = true;
                AnalyticsModel.getInstance().logMessage("empty packet");
            } else if (aPack.audio.size() > 0 && !finished) {
                AnalyticsModel.getInstance().logInfo("pack_sent " + packets.size() + " dur:" + aPack.getDuration() + " segs:" + aPack.pairs.size());
                // The index is assigned before the add, so it equals the packet's position in
                // packets.
                aPack.index = packets.size();
                // Waits through up to 20 one-second sleeps for the binding. If the service is
                // still null, the call below throws, the catch records a sendFailed entry, and the
                // packet is left out of packets.
                for (int i = 0; i < 20 && speechService == null; i++) Thread.sleep(1000L);
                speechService.recognizeAudioSegment(aPack);
                UserStatsNew.getInstance().sentPackets++;
                // The packet is added only after a send that did not throw, so packets holds only
                // packets that reached the service.
                packets.add(aPack);
            }
        } catch (Exception e) {
            // Any failure here, including an interrupted sleep, is recorded as a log pair instead
            // of being rethrown.
            packetLog.add(new Pair("packLog" + String.valueOf(packets.size()), "sendFailed:" + e.getMessage()));
        }
    }

    @Override
    public void onDone() {
        // Stops the recognition service once the analyzer reports that input is done; a failure is
        // only logged.
        try {
            Intent service = new Intent(context, GoogleSpeechService.class);
            context.stopService(service);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Receives recognition output from the service: onResult drives the streaming path,
     * onFinalResult handles one finished packet, and onError2 shuts the analysis down.
     */
    private final GoogleSpeechService.RecognitionCallback resultCallback = new GoogleSpeechService.RecognitionCallback() {
        @Override
        public void onResult(String text, List<WordInfo> words, boolean isFinal) {
            // A final streaming result is split using the running elapsedSeconds offset and then
            // triggers the next chunk. An interim result only records the end of its last word.
            if (isFinal) {
                splitWordInfoToSentences(text, words, elapsedSeconds);
                sendNextChunk();
            } else {
                // getSeconds returns whole seconds only, so a word ending at 3.7 s stores 3.
                lastResultTime = words.get(words.size() - 1).getEndTime().getSeconds();
            }
        }

        @Override
        public void onFinalResult(String text, List<WordInfo> words, AudioPacket aPack) {
            double lastWordRatio = 0;
            try {
                // lastWordRatio is the last word's start in whole seconds divided by the packet
                // duration: a last word starting at 4.8 s in an 8 s packet gives 4 / 8 = 0.5.
                if (words != null && words.size() > 0)
                    lastWordRatio = words.get(words.size() - 1).getStartTime().getSeconds() / aPack.getDuration();

                // Only packets over 5 s feed the density average. A ratio under 0.65 on such a
                // packet sets AudioAnalyzer.sentencesDone, and with no words the ratio stays 0,
                // which is below that limit.
                if (aPack.getDuration() > 5) {
                    densitySum = densitySum + lastWordRatio;
                    densityCount++;
                }
                if (lastWordRatio < 0.65 && aPack.getDuration() > 5) {
                    AudioAnalyzer.getInstance().sentencesDone = true;
                }

                // The log key carries the packet index so entries can be matched to packets; the
                // ratio is printed with two decimals.
                final Pair<String, String> recognized = new Pair("recognizedPack" + aPack.index, AnalyticsModel.getInstance().getTimeOfDay() + " lw%" + String.format("%1$,.2f", lastWordRatio) + " t:" + (text != null ? text : ""));
                AnalyticsModel.getInstance().logInfo(recognized.first + ":"+ recognized.second);
                logEntries.add(recognized);
                // When shuffling is on, the packet audio and its recognized words are saved on a
                // new thread, so this callback continues at once.
                if (DisplayModel.getInstance().isShuffling) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AudioUploader.getInstance().saveAudioPack(aPack);
                            AudioUploader.getInstance().logSegmentFiles(aPack, text, words);

                        }
                    });
                    t.start();
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("", e);
            }
            try {
                // Trial mode only stores the raw text and words here, and isReady false marks that
                // alignment is still to do. Alignment waits for the in-order loop below, because
                // alignPacket depends on lastWordEnd and on the script cursor left by the previous
                // packet.
                if (AudioAnalyzer.getInstance().trialMode) {
                    aPack.text = text;
                    aPack.words = words;
                    aPack.textReady = true;
                    aPack.isReady = false;
                } else {
                    // Normal mode splits at once, since splitWordInfoComplex reads only this
                    // packet's own pairs and words, and it marks the packet ready.
                    splitWordInfoComplex(text, words, aPack);
                }

            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("splitWordInfoToSentencesComplex " + text, e);
            }
            // Delivery walks packets from index 0 and stops at the first one not yet ready.
            // Sentences therefore reach the display in packet order even when results come back
            // out of order, and packets already delivered are skipped.
            if (AudioAnalyzer.getInstance().autoEmphasize) {
                // Holding the packets lock keeps two callbacks that run this loop from aligning or
                // delivering the same packet twice.
                synchronized (packets) {
                    boolean changes = false;

                    if (AudioAnalyzer.getInstance().trialMode) {
                        // In trial mode a packet whose text has arrived is aligned when the walk
                        // first reaches it and is then delivered. The walk stops at the first
                        // packet whose text is still missing.
                        for (int i = 0; i < packets.size(); i++) {
                            if (((AudioPacket) packets.get(i)).textReady) {

                                if (!((AudioPacket) packets.get(i)).isReady)
                                    alignPacket(((AudioPacket) packets.get(i)).text, ((AudioPacket) packets.get(i)).words, (AudioPacket) packets.get(i));
                                if (!((AudioPacket) packets.get(i)).delivered) {
                                    addDisplaySentences((AudioPacket) packets.get(i));
                                    changes = true;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < packets.size(); i++) {
                            if (((AudioPacket) packets.get(i)).isReady) {
                                if (!((AudioPacket) packets.get(i)).delivered) {
                                    addDisplaySentences((AudioPacket) packets.get(i));
                                    changes = true;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Delivering the first packet adds sentences without a seek; later deliveries
                    // call seekToTime(-1L) after the new sentences were added.
                    if (changes && aPack.index > 0)
                        DisplayModel.getInstance().callback.seekToTime(-1L);
                }
                // The returned-packet count is raised only when autoEmphasize is on.
                UserStatsNew.getInstance().sentPacketsReturned++;
            }
            // Checked after every final result, so whichever of this and markInputFinished comes
            // last ends the analysis.
            if (allPacketsReturned())
                finishAnalysis();

        }

        @Override
        public void onError2(String error) {
            // Only the first error is handled. It marks the analyzer aborted and the project
            // processed, reports the message through onFailed, and in trial mode uploads the CSV
            // log on a new thread.
            if (!finished) {
                finished = true;
                AudioAnalyzer.getInstance().aborted = true;
                VideoProjectManager.getInstance().getProject().finishedProccessing = true;
                AudioAnalyzer.getInstance().onFailed(error);
                if (AudioAnalyzer.getInstance().trialMode) {
                    try {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AnalyticsModel.getInstance().uploadCsvLog(true, true);
                            }
                        });
                        t.start();
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Turns one packet's items into display sentences and appends them to the project and to
     * DisplayModel. Callers reach it only while walking packets in order, so both lists grow in
     * packet order.
     */
    public void addDisplaySentences(AudioPacket aPack) {
        try {
            if (aPack.items != null) {
                VideoProjectManager.getInstance().getProject().flatSentenceList.addAll(aPack.items);
                // Source time in ms of the packet's end: packet duration minus the last pair's
                // start inside the packet plus its mapped start. With duration 12, last pair (8,
                // 50), this gives 1000 * (12 - 8 + 50) = 54000.
                VideoProjectManager.getInstance().getProject().processedDuration = 1000 * (aPack.getDuration() - (double) aPack.pairs.get(aPack.pairs.size() - 1).first + (double) aPack.pairs.get(aPack.pairs.size() - 1).second);
                String displayClass;
                // A default style pack decides both the display class and the factory call;
                // without one, the default sentence type and the plain factory are used.
                if (DisplayModel.getInstance().defaultStylePack != null)
                    displayClass = DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass;
                else
                    displayClass = DisplayModel.getInstance().defaultSentenceType;

                List<DisplaySentence> textItems = new ArrayList<>();
                for (TextSentenceItem sentenceItem : aPack.items) {
                    // Items without words are skipped; splitting can leave an empty item after a
                    // long closing word.
                    if (sentenceItem.getWordItemSize() > 0) {
                        if (DisplayModel.getInstance().defaultStylePack != null) {
                            // Each display sentence is built from a new TextSentenceItem
                            // constructed from the item, while the item itself is what went into
                            // flatSentenceList.
                            DisplaySentence textItem = TextStyleFactory.createFromItemWithStylePack(displayClass, new TextSentenceItem(sentenceItem), 100, 250, 500, 500, DisplayModel.getInstance().defaultStylePack);
                            textItems.add(textItem);
                        } else {
                            DisplaySentence textItem = TextStyleFactory.createFromItem(displayClass, new TextSentenceItem(sentenceItem), 100, 250, 500, 500);
                            textItems.add(textItem);
                        }
                    }
                }


                for (DisplaySentence textItem : textItems) {
                    if (DisplayModel.getInstance().defaultStylePack != null)
                        textItem.fixFonts = DisplayModel.getInstance().defaultStylePack.isFixFont;
                    // Audio-only projects override the style pack's font flag: their sentences are
                    // animated, fit the frame and do not fix fonts.
                    if (!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
                        textItem.isAnimated = true;
                        textItem.fixFonts = false;
                        textItem.fitFrame = true;
                    }
                    // Each sentence is validated before the whole batch is added to DisplayModel
                    // and the analyzer is told a batch is complete.
                    textItem.validate();
                }

                DisplayModel.getInstance().sentences.addAll(textItems);
                AudioAnalyzer.getInstance().markComplete();
            }
            // Set even when items is null, so a packet with nothing to show is not visited again
            // by the delivery loops; an exception above leaves the packet undelivered.
            aPack.delivered = true;

        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }
    }

    /**
     * Called once the audio reader has fed its last packet: from then the analysis ends when every
     * sent packet is answered, here if they all already are.
     */
    public void markInputFinished() {
        streamEnded = true;
        if (allPacketsReturned())
            finishAnalysis();
    }

    /**
     * True once markInputFinished has run and every stored packet is ready; with no packets stored
     * it is true as soon as input is finished. Readiness is checked, not delivery.
     */
    public boolean allPacketsReturned() {
        boolean result = true;
        for (AudioPacket p : (List<AudioPacket>) packets) {
            if (!p.isReady)
                result = false;
        }
        return result && streamEnded;
    }

    /**
     * With autoEmphasize set, the per-packet delivery path finishes the analysis. Otherwise every
     * packet's items are gathered in packet order and handed to onAnalysisDone after an analytics
     * event built from logEntries.
     */
    public void finishAnalysis() {
        if (AudioAnalyzer.getInstance().autoEmphasize) {
            finishDirectAnalysis();
        } else {
            sentences = new ArrayList<>(5);
            try {
                for (AudioPacket aPack : (List<AudioPacket>) packets) {
                    if (aPack.items != null)
                        sentences.addAll(aPack.items);
                }
                // Logging failures are caught here so that onAnalysisDone still runs below.
                logEntries.add(new Pair("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode));
                logEntries.add(new Pair("vidID", VideoProjectManager.getInstance().getProject().created_time_id));
                try {
                    // The installer lookup can fail; that only drops the VidGD entry.
                    String installedFrom = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    logEntries.add(new Pair("VidGD", installedFrom + " : " + UserStatsNew.getInstance().subscritonType));
                } catch (Exception e) {

                }

                AnalyticsModel.getInstance().addVideoParams();
                AnalyticsModel.getInstance().logEventWithPairs("analize" + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (AudioAnalyzer.getInstance().trialMode ? "_tp" : ""), logEntries);
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError(",", e);
            }
            AudioAnalyzer.getInstance().onAnalysisDone(sentences);
        }
    }

    /**
     * Delivers any ready packets still waiting, marks the project processed, logs summary
     * analytics, and reports completion with null, since the sentences already went to
     * DisplayModel.
     */
    public void finishDirectAnalysis() {
        try {
            int toAll = 0;
            // Same in-order walk as in onFinalResult: it stops at the first packet that is not
            // ready and skips packets already delivered.
            for (int i = 0; i < packets.size(); i++) {
                if (((AudioPacket) packets.get(i)).isReady) {
                    if (!((AudioPacket) packets.get(i)).delivered) {
                        addDisplaySentences((AudioPacket) packets.get(i));
                        toAll++;
                    }
                } else {
                    break;
                }
            }
            if (toAll > 0)
                DisplayModel.getInstance().callback.seekToTime(-1L);
            VideoProjectManager.getInstance().getProject().finishedProccessing = true;
            int sentencesCount = 0;
            for (AudioPacket aPack : (List<AudioPacket>) packets) {
                if (aPack.items != null)
                    sentencesCount = sentencesCount + aPack.items.size();
            }
            try {
                logEntries.add(new Pair("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode));
                logEntries.add(new Pair("vidID", VideoProjectManager.getInstance().getProject().created_time_id));
                try {
                    String installedFrom = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    logEntries.add(new Pair("VidGD", installedFrom + " : " + UserStatsNew.getInstance().subscritonType));
                } catch (Exception e) {

                }

                // Mean lastWordRatio over packets longer than 5 s; it stays 0 when none qualified,
                // which avoids dividing by zero.
                double avgDens = 0;
                if (densityCount > 0)
                    avgDens = densitySum / densityCount;

                logEntries.add(new Pair("vidAvgDensity",  String.format("%.2f",avgDens)  ));
                UserStatsNew.getInstance().densityAvg = UserStatsNew.getInstance().densityAvg + (UserStatsNew.getInstance().densityAvg  == "" ? String.format("%.2f",avgDens) : ("," + String.format("%.2f",avgDens) ));

                UserStatsNew.getInstance().totalProjects++;
                // Records the project's source file path together with its JSON name, which is
                // built from created_time_id.
                VideoProjectManager.getInstance().appendMp4List(VideoProjectManager.getInstance().getProject().originalMp4FilePath, "prj_" + VideoProjectManager.getInstance().getProject().created_time_id + ".json");
                AnalyticsModel.getInstance().addVideoParams();
                AnalyticsModel.getInstance().logEventWithPairs("analize" + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (AudioAnalyzer.getInstance().trialMode ? "_tp" : ""), logEntries);
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("", e);
            }

            // Trial mode uploads the CSV log on a new thread, so completion below is not held up.
            if (AudioAnalyzer.getInstance().trialMode) {
                try {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsModel.getInstance().uploadCsvLog(true, true);
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("upload csv", e);
                }
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(",", e);
        }

        // An empty but non-null sentence list logs NoTextAnalize. Completion is reported in every
        // case, including after an exception above.
        if (DisplayModel.getInstance().sentences != null && DisplayModel.getInstance().sentences.size() == 0) {
            AnalyticsModel.getInstance().logEventSimple("NoTextAnalize");
        }
        AudioAnalyzer.getInstance().onAnalysisDone(null);
    }

    /**
     * Cuts aligned segments into the packet's items in two passes. The first pass marks break
     * words with distance 1, counts words since the last break in distance, and counts words to
     * the next break in index. The second pass opens a new item on breaks and on length rules. The
     * list must not be empty, because segment 0 is read unguarded.
     */
    public void splitWordsIntoSentences(List<TextSegment> segments, AudioPacket aPack) {
        remainingWords = segments.size();
        int gg2 = 1;
        // Mark line breaks from pauses, stop words and long words
        for (int i = 0; i < segments.size(); i++) {
            // ggforst caps distances while walking back from a long word: the word just before
            // gets at most 2, the one before that at most 3, and so on.
            int ggforst = 2;
            int u = i - 1;
            // A pause of over 1 s after the previous word's end, or a stop word, makes this word a
            // break. A previous word at 2.0 s lasting 0.5 s ends at 2.5, so a word at 3.6 breaks
            // and a word at 3.4 does not.
            if ((u > -1 && segments.get(i).startTime > segments.get(u).startTime + segments.get(u).duration + 1) || StopWordFilter.isStopWord(segments.get(i).text)) {
                segments.get(i).distance = 1;
                segments.get(i).index = 1;
                // The walk back stops at a break word or at position 1, so segment 0 never gets an
                // index from a walk. Here each word since the last break gets its count to this
                // word plus one.
                while (u > 0 && segments.get(u).distance > 1) {
                    segments.get(u).index = i - u + 1;
                    u--;
                }
                gg2 = 1;
            } else if (segments.get(i).duration > 0.6) {
                segments.get(i).distance = 1;
                if (u > 0 && segments.get(u).distance == 1) {
                    if (segments.get(u).duration > segments.get(i).duration) {
                        segments.get(i).distance = 2;
                        gg2 = 2;
                    } else {
                        segments.get(u).distance = 2;
                        gg2 = 1;
                    }
                } else {
                    gg2 = 1;
                }
                // Example with three short words followed by a 0.8 s word: distances 1, 2, 3, 1
                // become 1, 2, 2, 1, word 1 gets index 2 and word 2 gets index 1.
                while (u > 0 && segments.get(u).distance > 1) {
                    if (segments.get(u).distance > ggforst)
                        segments.get(u).distance = ggforst;
                    segments.get(u).index = i - u;
                    ggforst++;
                    u--;
                }
            } else {
                // Ordinary words take the running count since the last break.
                segments.get(i).distance = gg2;
                while (u > 0 && segments.get(u).distance > 1) {
                    segments.get(u).index = i - u;
                    u--;
                }
            }
            gg2++;
        }

        // gg only collects the current line's text for logging and does not affect the items.
        String gg = segments.get(0).text;
        WordItem wordItem = new WordItem(segments.get(0).text, 0);
        wordItem.starttime = segments.get(0).startTime;
        wordItem.duration = segments.get(0).duration;
        // The first word joins the packet's current item without any break test.
        aPack.getCurrentItem().addWordItem(wordItem);
        for (int i = 1; i < segments.size(); i++) {
            AnalyticsModel.getInstance().logLongMessage(segments.get(i).toString());


            WordItem wordItem1 = new WordItem(segments.get(i).text, 0);
            wordItem1.starttime = segments.get(i).startTime;
            wordItem1.duration = segments.get(i).duration;
            // A break word over 1 s closes the line it ends: it joins the current item and a fresh
            // empty item is opened after it. If it is the last word, that empty item stays behind
            // and addDisplaySentences skips it.
            if (segments.get(i).distance == 1 && segments.get(i).duration > 1) {
                aPack.getCurrentItem().addWordItem(wordItem1);
                gg += " " + segments.get(i).text;
                AnalyticsModel.getInstance().logLongMessage(gg);
                aPack.items.add(new TextSentenceItem());
            } else if ((segments.get(i).distance == 1 && aPack.getCurrentItem().getWordItemSize() > 0) || (segments.get(i).distance >= 4 && segments.get(i).distance <= segments.get(i - 1).distance && aPack.getCurrentItem().getWordItemSize() > 4)||  (aPack.getCurrentItem().getWordItemSize() > 1 &&  StopWordFilter.isStopWord(segments.get(i).text)) || (segments.get(i).index > 5 && aPack.getCurrentItem().getWordItemSize() > 2 && segments.get(i).text.toLowerCase().equals("and")) || (aPack.getCurrentItem().getWordItemSize() > 6 && segments.get(i).index > 2)) {
                aPack.items.add(new TextSentenceItem());
                aPack.getCurrentItem().addWordItem(wordItem1);
                AnalyticsModel.getInstance().logLongMessage(gg);
                gg = segments.get(i).text;
            } else {
                aPack.getCurrentItem().addWordItem(wordItem1);
                gg += " " + segments.get(i).text;
            }
        }
    }

    /**
     * Streams the next stored chunk after first adding the previous chunk's length to
     * elapsedSeconds; for example, 32000 bytes at 2 bytes per sample is 32000 / 2 / 16000 = 1.0 s.
     * chunkIndex must be at least 1 when chunks remain. With no chunks left, the open sentence is
     * kept if it has words and the whole list goes to onAnalysisDone.
     */
    public void sendNextChunk() {
        if (chunkIndex < audioChunks.size()) {
            elapsedSeconds += (double) ((byte[]) audioChunks.get(chunkIndex - 1)).length / sampleSizeBytes / 16000.0;
            speechService.streamAudio((byte[]) audioChunks.get(chunkIndex));
            chunkIndex++;
        } else {
            if (currentSentence.getWordItemSize() > 0)
                sentences.add(currentSentence);
            AudioAnalyzer.getInstance().onAnalysisDone(sentences);
        }
    }

    /**
     * Splits one streaming result into sentences appended to the shared sentences list, continuing
     * currentSentence and closing it at the end; word times are shifted by timeCode. Returns the
     * shared list, also after a logged exception.
     */
    public List splitWordInfoToSentences(String fullText, List<WordInfo> words, double timeCode) {
        try {
            remainingWords = words.size();
            List<TextSegment> segments = new ArrayList<>(remainingWords);
            for (WordInfo w : words) {
                TextSegment segment = new TextSegment(w.getWord());

                // The start is built in whole milliseconds and then turned back to seconds: 1 s
                // and 250,400,000 ns give 1000 + 250 = 1250 ms, so 1.25 s before timeCode is
                // added. The end keeps its fraction of a millisecond.
                segment.startTime = (double) w.getStartTime().getSeconds() * 1000 + (long) (w.getStartTime().getNanos() / 1E6);
                segment.startTime = (segment.startTime) / 1000;
                segment.startTime += timeCode;

                segment.duration = (double) w.getEndTime().getSeconds() * 1000 + w.getEndTime().getNanos() / 1E6;
                segment.duration = (segment.duration) / 1000 + timeCode;
                // Duration is the shifted end minus the shifted start, so timeCode cancels out and
                // only the word's own length remains.
                segment.duration -= segment.startTime;
                segments.add(segment);
                remainingWords--;
            }
            remainingWords = segments.size();

            int gg2 = 1;
            // Mark line breaks from pauses and long words
            for (int i = 0; i < segments.size(); i++) {
                // A pause of over 0.4 s marks a break, tested from the third word on. This is not
                // an else branch: the tests below still run, and since gg2 was reset to 1, the
                // ordinary-word branch writes 1 again.
                if (i-1 > 0 && segments.get(i).startTime > segments.get(i - 1).startTime + segments.get(i - 1).duration + 0.4) {
                    segments.get(i).distance = 1;
                    int u = i-1;
                    while (u > 0 && segments.get(u).distance > 1) {
                        segments.get(u).index = i - u;
                        u--;
                    }
                    gg2 = 1;
                }

                // A long word is handled as in splitWordsIntoSentences. Because the pause test
                // above is separate, a paused word that is also long goes through this adjustment
                // as well.
                if (segments.get(i).duration > 0.6) {
                    segments.get(i).distance = 1;

                    int u = i-1;
                    if (u > 0 && segments.get(i-1).distance == 1) {
                        if (segments.get(i-1).duration > segments.get(i).duration) {
                            segments.get(i).distance = 2;
                            gg2 = 2;
                        } else {
                            segments.get(i-1).distance = 2;
                            gg2 = 1;
                        }
                    } else {
                        gg2 = 1;
                    }
                    int ggforst = 2;

                    while (u > 0 && segments.get(u).distance > 1) {
                        if (segments.get(u).distance > ggforst)
                            segments.get(u).distance = ggforst;
                        segments.get(u).index = i - u;
                        ggforst++;

                        u--;
                    }
                } else {
                    segments.get(i).distance = gg2;
                    int u = i-1;
                    while (u > 0 && segments.get(u).distance > 1) {
                        segments.get(u).index = i - u;
                        u--;
                    }
                }
                gg2++;
            }

            String gg = segments.get(0).text;

            WordItem wordItem1 = new WordItem(segments.get(0).text, 0);
            wordItem1.starttime = segments.get(0).startTime;
            wordItem1.duration = segments.get(0).duration;
            currentSentence.addWordItem(wordItem1);

            for (int i = 1; i < segments.size(); i++) {
                AnalyticsModel.getInstance().logLongMessage(segments.get(i).toString());

                WordItem wordItem2 = new WordItem(segments.get(i).text, 0);
                wordItem2.starttime = segments.get(i).startTime;
                wordItem2.duration = segments.get(i).duration;
                // Unlike the packet splitters, a break word over 1 s is not closed after itself
                // here, and stop words do not force a break.
                if (segments.get(i).distance == 1 && currentSentence.getWordItemSize() > 0) {
                    sentences.add(currentSentence);
                    currentSentence = new TextSentenceItem();

                    currentSentence.addWordItem(wordItem2);
                    AnalyticsModel.getInstance().logLongMessage(gg);
                    gg = segments.get(i).text;
                } else if ((segments.get(i).distance >= 4 && segments.get(i).distance <= segments.get(i - 1).distance && currentSentence.getWordItemSize() > 4) || (segments.get(i).index > 5 && currentSentence.getWordItemSize() > 2 && segments.get(i).text.toLowerCase().equals("and") || (currentSentence.getWordItemSize() > 6 && segments.get(i).index > 2) )) {
                    sentences.add(currentSentence);
                    currentSentence = new TextSentenceItem();

                    currentSentence.addWordItem(wordItem2);
                    AnalyticsModel.getInstance().logLongMessage(gg);
                    gg = segments.get(i).text;
                } else {
                    currentSentence.addWordItem(wordItem2);
                    gg = " " + segments.get(i).text;
                }
            }

            // The open sentence is closed at the end of each result and a new one started, so the
            // next result does not continue it.
            if (currentSentence.getWordItemSize() > 0)
                sentences.add(currentSentence);
            currentSentence = new TextSentenceItem();

        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }
        return sentences;
    }

    /**
     * Converts one packet's recognized words to source-timed segments, splits them into the
     * packet's items, then emphasizes them and marks the packet ready. A null word list returns
     * before anything changes, leaving isReady as it was.
     */
    public void splitWordInfoComplex(String fullText, List<WordInfo> words, AudioPacket aPack) {
        if (words == null)
            return;
        // Each pair maps a start inside the packet (first) to a mapped start (second), and their
        // difference is added to packet-relative word times. 6E18 serves as a next start that no
        // word can pass when there is no later pair.
        double offset = (double) aPack.pairs.get(0).second - (double) aPack.pairs.get(0).first;
        double nextStart;
        if (aPack.pairs.size() > 1)
            nextStart = (double) aPack.pairs.get(1).first;
        else
            nextStart = 6E18;
        try {
            remainingWords = words.size();
            List<TextSegment> segments = new ArrayList<>(remainingWords);
            int cntr =0;
            for (WordInfo w : words) {
                TextSegment segment = new TextSegment(w.getWord());
                // Words past the next speech segment take that segment's offset
                if ( w.getEndTime().getSeconds() + (double)w.getEndTime().getNanos() / 1E9 > nextStart && aPack.pairs.size() > cntr+1) {
                    cntr++;
                    offset = (double) aPack.pairs.get(cntr).second - (double) aPack.pairs.get(cntr).first;
                    if (aPack.pairs.size() > cntr+1)
                        nextStart = (double) aPack.pairs.get(cntr+1).first;
                    else
                        nextStart = 6E18;
                }
                segment.startTime = (double) w.getStartTime().getSeconds() * 1000 + (long) (w.getStartTime().getNanos() / 1E6);
                segment.startTime = (segment.startTime) / 1000;
                segment.startTime += offset;

                segment.duration = (double) w.getEndTime().getSeconds() * 1000 + w.getEndTime().getNanos() / 1E6;
                segment.duration = (segment.duration) / 1000 + offset;
                segment.duration -= segment.startTime;
                segments.add(segment);
                remainingWords--;

            }
            remainingWords = segments.size();

            int gg2 = 1;
            // Mark line breaks from pauses and long words
            for (int i = 0; i < segments.size(); i++) {
                int u = i-1;
                // Here the pause threshold is 1 s and the long-word test is an else branch, so a
                // paused word that is also long stays a break without the long-word adjustment.
                if (u > -1 && segments.get(i).startTime > segments.get(i - 1).startTime + segments.get(i - 1).duration + 1) {
                    segments.get(i).distance = 1;
                    while (u > 0 && segments.get(u).distance > 1) {
                        segments.get(u).index = i - u;
                        u--;
                    }
                    gg2 = 1;

                } else if (segments.get(i).duration > 0.6) {
                    segments.get(i).distance = 1;

                    if (u > 0 && segments.get(i-1).distance == 1) {
                        if (segments.get(i-1).duration > segments.get(i).duration) {
                            segments.get(i).distance = 2;
                            gg2 = 2;
                        } else {
                            segments.get(i-1).distance = 2;
                            gg2 = 1;
                        }
                    } else {
                        gg2 = 1;
                    }
                    int ggforst = 2;

                    while (u > 0 && segments.get(u).distance > 1) {
                        if (segments.get(u).distance > ggforst)
                            segments.get(u).distance = ggforst;
                        segments.get(u).index = i - u;
                        ggforst++;

                        u--;
                    }
                } else {
                    segments.get(i).distance = gg2;
                    while (u > 0 && segments.get(u).distance > 1) {
                        segments.get(u).index = i - u;
                        u--;
                    }
                }

                gg2++;
            }

            String gg = segments.get(0).text;
            WordItem wordItem = new WordItem(segments.get(0).text, 0);
            wordItem.starttime = segments.get(0).startTime;
            wordItem.duration = segments.get(0).duration;
            aPack.getCurrentItem().addWordItem(wordItem);
            for (int i = 1; i < segments.size(); i++) {
                AnalyticsModel.getInstance().logLongMessage(segments.get(i).toString());


                WordItem wordItem1 = new WordItem(segments.get(i).text, 0);
                wordItem1.starttime = segments.get(i).startTime;
                wordItem1.duration = segments.get(i).duration;
                // Same line-cutting rules as splitWordsIntoSentences, except that stop words do
                // not force a break.
                if (segments.get(i).distance == 1 && segments.get(i).duration > 1) {
                    aPack.getCurrentItem().addWordItem(wordItem1);
                    gg += " " + segments.get(i).text;
                    AnalyticsModel.getInstance().logLongMessage(gg);
                    aPack.items.add(new TextSentenceItem());
                } else if ((segments.get(i).distance == 1 && aPack.getCurrentItem().getWordItemSize() > 0) || (segments.get(i).distance >= 4 && segments.get(i).distance <= segments.get(i - 1).distance && aPack.getCurrentItem().getWordItemSize() > 4) || (segments.get(i).index > 5 && aPack.getCurrentItem().getWordItemSize() > 2 && segments.get(i).text.toLowerCase().equals("and")) || (aPack.getCurrentItem().getWordItemSize() > 6 && segments.get(i).index > 2)) {
                    aPack.items.add(new TextSentenceItem());
                    aPack.getCurrentItem().addWordItem(wordItem1);
                    AnalyticsModel.getInstance().logLongMessage(gg);
                    gg = segments.get(i).text;
                } else {
                    aPack.getCurrentItem().addWordItem(wordItem1);
                    gg += " " + segments.get(i).text;
                }
            }

        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }

        // Runs after the catch, so a packet whose splitting threw is still emphasized and marked
        // ready, and it does not hold up in-order delivery.
        AudioAnalyzer.getInstance().emphasizeLongestWords(aPack.items);
        aPack.isReady = true;
    }

    /**
     * Trial-mode alignment of one packet. Recognized words get source times as in
     * splitWordInfoComplex and are matched with WordAligner to the script slice from
     * AudioAnalyzer.retryCount on; they then take the script's wording, and missing script words
     * are inserted with times shared out by character count. retryCount advances once per script
     * word placed and lastWordEnd follows the last placed word.
     */
    public void alignPacket(String fullText, List<WordInfo> words, AudioPacket aPack) {
        if (words == null) {
            // No recognition for the last short packet: place the remaining teleprompter words after the last word
            if (streamEnded && aPack.index + 1 == packets.size() && aPack.getDuration() < 3 && AudioAnalyzer.getInstance().retryCount < AudioAnalyzer.getInstance().wordItems.size() && lastWordEnd < AudioAnalyzer.getInstance().durationMs) {
                debugLog.append("\n misssing wiords at end!! " + AudioAnalyzer.getInstance().retryCount + " : " + AudioAnalyzer.getInstance().wordItems.size());
                List<TextSegment> segments = new ArrayList<>(2);
                // Each remaining script word keeps its script duration; the first starts 0.1 s
                // after lastWordEnd and the rest follow 0.05 s apart.
                double addStart = lastWordEnd + 0.1;
                for (int j = AudioAnalyzer.getInstance().retryCount; j < AudioAnalyzer.getInstance().wordItems.size(); j++) {
                    TextSegment segment = new TextSegment(AudioAnalyzer.getInstance().wordItems.get(j).text);

                    segment.startTime = addStart;

                    segment.duration = AudioAnalyzer.getInstance().wordItems.get(j).duration;
                    segments.add(segment);
                    addStart = addStart + segment.duration + 0.05;
                }
                // On overrun, start offsets from the first start and all durations are scaled by r
                // = toTrim / addedDuration. With lastWordEnd 10, durationMs 11 and two 0.5 s
                // words, addStart reaches 11.2, r = 0.2 / 1.2, and the second word moves from
                // 10.65 to about 10.19 with durations of about 0.083.
                if (addStart > AudioAnalyzer.getInstance().durationMs) {
                    double toTrim = addStart - AudioAnalyzer.getInstance().durationMs;
                    double addedDuration = addStart - lastWordEnd;
                    double r = toTrim / addedDuration;
                    double startAdd = lastWordEnd + 0.1;
                    for (TextSegment s : segments) {
                        s.startTime = ((s.startTime - startAdd) * r) + startAdd;
                        s.duration = s.duration * r;
                    }
                }
                splitWordsIntoSentences(segments, aPack);
                aPack.isReady = true;
            }
            // Any other packet without words returns here with isReady still false, so the trial
            // loop calls alignPacket on it again on each later walk.
            return;
        }

        debugLog.append("\naudioPacket:\t" + aPack.index);

        // Same pair-to-offset mapping as splitWordInfoComplex, with every offset change traced in
        // debugLog.
        double offset = (double) aPack.pairs.get(0).second - (double) aPack.pairs.get(0).first;
        double nextStart;
        if (aPack.pairs.size() > 1)
            nextStart = (double) aPack.pairs.get(1).first;
        else
            nextStart = 6E18;

        // The alignment runs over the recognized text split on single spaces, while the loop below
        // walks segments built from words; the two are walked in step.
        String[] sourceText = fullText.split(" ");

        debugLog.append("\noffset0:\t" + offset + "\t" + nextStart);


        try {
            if (aPack.index == 0) {
                // For the first packet, the trace starts with dumps of the script sentences and
                // script words.
                debugLog.append("\nteleprompterEstimation:\n" + AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().sentences));
                debugLog.append("\nteleprompterhypotesis:\n" + AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().wordItems));
            }


            remainingWords = words.size();
            List<TextSegment> segments = new ArrayList<>(remainingWords);
            int cntr =0;
            for (WordInfo w : words) {
                TextSegment segment = new TextSegment(w.getWord());
                if ( w.getEndTime().getSeconds() + (double)w.getEndTime().getNanos() / 1E9 > nextStart && aPack.pairs.size() > cntr+1) {
                    cntr++;
                    offset = (double) aPack.pairs.get(cntr).second - (double) aPack.pairs.get(cntr).first;
                    if (aPack.pairs.size() > cntr+1)
                        nextStart = (double) aPack.pairs.get(cntr+1).first;
                    else
                        nextStart = 6E18;
                    debugLog.append("\noffset" + cntr + ":\t" + offset + "\t" + nextStart);
                }
                segment.startTime = (double) w.getStartTime().getSeconds() * 1000 + (long) (w.getStartTime().getNanos() / 1E6);
                segment.startTime = (segment.startTime) / 1000;
                segment.startTime += offset;

                segment.duration = (double) w.getEndTime().getSeconds() * 1000 + w.getEndTime().getNanos() / 1E6;
                segment.duration = (segment.duration) / 1000 + offset;
                segment.duration -= segment.startTime;
                segments.add(segment);
                remainingWords--;
            }

            String alignedText = AudioAnalyzer.getInstance().buildTimingDump(segments).toString();
            debugLog.append("\nrecognized:\n" + alignedText);
            AnalyticsModel.getInstance().logLongMessage(alignedText);

            WordAligner aligner = new WordAligner();

            WordAligner.AlignmentResult result;
            // For the last packet once input has ended, everything left of the script is the
            // target; if that throws, the range is tried again without its final element.
            if (streamEnded && aPack.index + 1 == packets.size()) {
                try {
                    result = aligner.align(sourceText, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, AudioAnalyzer.getInstance().languageCodes.length));
                } catch (Exception e) {
                    result = aligner.align(sourceText, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, AudioAnalyzer.getInstance().languageCodes.length-1));
                }
            } else {

                // Source time in seconds of the packet's end, computed as in addDisplaySentences:
                // duration 12 with last pair (8, 50) gives 54.
                double leftTime = aPack.getDuration() - (double) aPack.pairs.get(aPack.pairs.size()-1).first + (double) aPack.pairs.get(aPack.pairs.size()-1).second;
                int tillWord;
                if (leftTime - segments.get(segments.size() - 1).getEndTime() < 1) {
                    tillWord = AudioAnalyzer.getInstance().findWordIndex(leftTime + 2, 1);
                } else
                    tillWord =
                            AudioAnalyzer.getInstance().retryCount + 1 + (int) (segments.size() * 1.2) < AudioAnalyzer.getInstance().languageCodes.length ? AudioAnalyzer.getInstance().retryCount + 1 + (int) (segments.size() * 1.2) : AudioAnalyzer.getInstance().languageCodes.length - 1;

                int fromWord = AudioAnalyzer.getInstance().retryCount;
                int toWord = tillWord;

                if (toWord - fromWord + 1 > (int) (segments.size() * 1.3)) {
                    fromWord = AudioAnalyzer.getInstance().retryCount;
                }

                // The time-based end is the whole script for the newest packet; otherwise it is
                // the script index that findWordIndex returns for 2 s past the packet end.
                if (aPack.index == packets.size() - 1) {
                    toWord = AudioAnalyzer.getInstance().languageCodes.length;
                } else {
                    toWord = AudioAnalyzer.getInstance().findWordIndex(leftTime + 2, 1);
                }
                // The count-based end allows 1.2 script words per recognized word past the cursor,
                // plus one, capped at the last script index: cursor 40 with 10 words gives 40 + 1
                // + 12 = 53.
                tillWord = AudioAnalyzer.getInstance().retryCount + 1 + (int) (segments.size() * 1.2) < AudioAnalyzer.getInstance().languageCodes.length ? AudioAnalyzer.getInstance().retryCount + 1 + (int) (segments.size() * 1.2) : AudioAnalyzer.getInstance().languageCodes.length - 1;

                // Two candidate alignments over ranges that both start at the cursor: one ends by
                // time and one by word count.
                WordAligner.AlignmentResult resultTimeAlignment = aligner.align(sourceText, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, toWord));
                WordAligner.AlignmentResult resultWordCountAlignment = aligner.align(sourceText, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, tillWord));

                AnalyticsModel.getInstance().logLongMessage("maxTimeAlignment \n" + resultTimeAlignment.toString());
                AnalyticsModel.getInstance().logLongMessage("wordCountAlignment \n" + resultWordCountAlignment.toString());

                // The match ratio is matches over target length; the second ratio, matches plus
                // substitutions plus insertions over all operations, only breaks ties.
                float timeAlignmentRatio = (float) resultTimeAlignment.getMatchCount() / resultTimeAlignment.getTargetLength();
                float timeAlignmentToReferenceRatio = (float)(resultTimeAlignment.getMatchCount()+resultTimeAlignment.substitutions+resultTimeAlignment.insertions)/resultTimeAlignment.operations.length;

                float wordCountAlignmentRatio = (float) resultWordCountAlignment.getMatchCount() / resultWordCountAlignment.getTargetLength();
                float wordCountAlignmentToReferenceRatio = (float)(resultWordCountAlignment.getMatchCount()+resultWordCountAlignment.substitutions+resultWordCountAlignment.insertions)/resultWordCountAlignment.operations.length;

                // The higher match ratio wins. On equal match ratios, the time-based result is
                // picked only when the count-based tie ratio is the greater one.
                result = timeAlignmentRatio > wordCountAlignmentRatio ? resultTimeAlignment : resultWordCountAlignment;
                if (timeAlignmentRatio == wordCountAlignmentRatio)
                    result = wordCountAlignmentToReferenceRatio > timeAlignmentToReferenceRatio ? resultTimeAlignment : resultWordCountAlignment;
                AnalyticsModel.getInstance().logLongMessage("audiopack:" + aPack.index + "\n");
                String resultText = result.toString();
                AnalyticsModel.getInstance().logLongMessage(resultText);
                debugLog.append(resultText);

                // Extend the word count range by the trailing deleted or substituted words
                int i = resultWordCountAlignment.operations.length-1;
                // jj counts trailing DEL and SUB operations, scanned only when the run at 0 is
                // longer than zero. For example, tillWord 53 with two such operations at the end
                // gives toWordCount 55.
                int jj = 0;
                while (resultWordCountAlignment.getRun(0).first > 0 && i > 0 && (resultWordCountAlignment.operations[i].equals("DEL") || resultWordCountAlignment.operations[i].equals("SUB"))) {
                    i--;
                    jj++;
                }
                int toWordCount = tillWord+jj;

                // Aligns again over the widened count-based range.
                resultWordCountAlignment = aligner.align(sourceText, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, toWordCount));

                // Shrink the time range by the trailing inserted words
                i = resultTimeAlignment.operations.length-1;
                int jj2 = 0;
                while (resultTimeAlignment.getRun(0).first > 0 && i > 0 && resultTimeAlignment.operations[i].equals("INS")) {
                    i--;
                    jj2++;
                }
                // If the scan stopped on a run of more than 2 matches and findRunBreak does not
                // return -1, its result is taken off jj2, so the time range keeps that many more
                // words.
                if (resultTimeAlignment.operations[i].equals("OK") && resultTimeAlignment.getRun(i).second > 2) {
                    int mm = resultTimeAlignment.findRunBreak(i,resultTimeAlignment.getRun(i).second);
                    if (mm > -1)
                        jj2 = jj2 - mm;
                }
                // For example, toWord 60 with three trailing insertions gives toWordTime 57.
                int toWordTime = toWord - jj2;

                resultTimeAlignment = aligner.align(sourceText, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, toWordTime));

                // Both candidates are scored again on the adjusted ranges, and the choice repeats
                // with the same rules.
                timeAlignmentRatio = (float) resultTimeAlignment.getMatchCount() / resultTimeAlignment.getTargetLength();
                timeAlignmentToReferenceRatio = (float)(resultTimeAlignment.getMatchCount()+resultTimeAlignment.substitutions+resultTimeAlignment.insertions)/resultTimeAlignment.operations.length;
                wordCountAlignmentRatio = (float) resultWordCountAlignment.getMatchCount() / resultWordCountAlignment.getTargetLength();
                wordCountAlignmentToReferenceRatio = (float)(resultWordCountAlignment.getMatchCount()+resultWordCountAlignment.substitutions+resultWordCountAlignment.insertions)/resultWordCountAlignment.operations.length;

                result = timeAlignmentRatio > wordCountAlignmentRatio ? resultTimeAlignment : resultWordCountAlignment;
                if (timeAlignmentRatio == wordCountAlignmentRatio)
                    result = wordCountAlignmentToReferenceRatio > timeAlignmentToReferenceRatio ? resultTimeAlignment : resultWordCountAlignment;
            }

            AnalyticsModel.getInstance().logLongMessage("audiopack:" + aPack.index + "\n");
            String resultText = result.toString();
            AnalyticsModel.getInstance().logLongMessage(resultText);
            debugLog.append(resultText);


            resultText = result.toString();
            AnalyticsModel.getInstance().logLongMessage(resultText);
            debugLog.append("\nalignmentFix:\n");
            debugLog.append(resultText);

            // resultLength bounds the walk over operations below.
            int resultLength = Math.max(result.getSourceLength(), result.getTargetLength());

            String[] output = new String[resultLength];
            result.getTargetLength();
            debugLog.append("\n");

            // Replace recognized words with the matching teleprompter words and fill in the missing ones
            int wordIndex = 0;
            // jj walks operations and wordIndex walks segments; the loop ends early once every
            // segment has been handled.
            for (int jj = 0; jj < resultLength; jj++) {
                // t.first is read as the length of the run starting at jj; a value of -1 makes
                // SUB, DEL and INS leave this operation without changes.
                Pair<Integer, Integer> t = result.getRun(jj);
                if (wordIndex == segments.size())
                    break;
                double wordStart = segments.get(wordIndex).startTime;
                double referenceStart = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).starttime;

                switch (result.operations[jj]) {
                    // A match keeps the recognized timing but takes the script's spelling, then
                    // advances both the script cursor and the segment.
                    case "OK":
                        lastWordEnd = segments.get(wordIndex).getEndTime();
                        segments.get(wordIndex).text = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).text;

                        // Running mean of duration ratios: an average of 0.9 over 3 samples plus a
                        // new ratio of 1.3 gives (2.7 + 1.3) / 4 = 1.0.
                        if (segments.get(wordIndex).duration < 1) {
                            double rStep = segments.get(wordIndex).duration / AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).duration;
                            int xx = ratioSamples;
                            if (xx != 0)
                                rStep = (double) (averageDurationRatio * xx + rStep) / (xx + 1);
                            averageDurationRatio = rStep;
                            xx++;
                            ratioSamples = xx;
                        }

                        AudioAnalyzer.getInstance().retryCount++;
                        wordIndex++;
                        debugLog.append("\t OK");
                        break;
                    // Within a run, a substitution is handled like a match but leaves the duration
                    // average alone.
                    case "SUB":
                        if (t.first != -1) {
                            segments.get(wordIndex).text = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).text;
                            lastWordEnd = segments.get(wordIndex).getEndTime();
                            AudioAnalyzer.getInstance().retryCount++;
                            wordIndex++;
                            debugLog.append("\t SUB");
                        }
                        break;
                    // Inside the run, SUB and INS each take one script word from the cursor and
                    // count its characters, while DEL only counts recognized words to drop.
                    case "DEL":
                        if (t.first != -1) {
                            int refWords = 0;
                            int refChars = 0;
                            int deleted = 0;
                            int substituted = 0;
                            for (int k = 0; k < t.first; k++) {
                                switch (result.operations[jj + k]) {
                                    case "DEL":
                                        deleted++;
                                        debugLog.append("\t DDEL");
                                        break;
                                    case "SUB":
                                        debugLog.append("\t DSUB");
                                        refChars += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + refWords).text.length();
                                        refWords++;
                                        substituted++;
                                        break;
                                    case "INS":
                                        debugLog.append("\t DINS");
                                        refChars += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + refWords).text.length();
                                        refWords++;
                                        break;
                                    case "OK":
                                        debugLog.append("\t DOK");
                                        break;
                                }
                            }
                            // The script words are laid end to end from the previous segment's
                            // end, or lastWordEnd for the first segment, to the end of the last
                            // recognized word they cover, each taking time in proportion to its
                            // letters. From 5.0 to 6.2 s over "the" and "cat" that is 0.2 s per
                            // character, giving 5.0 to 5.6 and 5.6 to 6.2.
                            double addStart;
                            if (wordIndex > 0)
                                addStart = segments.get(wordIndex - 1).getEndTime();
                            else
                                addStart = lastWordEnd;
                            double charDuration = (segments.get(wordIndex + refWords - 1).getEndTime() - addStart) / refChars;
                            List<TextSegment> added = new ArrayList<>(2);
                            for (int k = 0; k < refWords; k++)
                                added.add(new TextSegment(AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + k).text));
                            for (TextSegment s : added) {
                                s.startTime = addStart;
                                s.duration = s.text.length() * charDuration;
                                addStart += s.duration;
                            }
                            // The counted recognized words are removed, then the new ones are
                            // inserted at the same index from last to first so that they end up in
                            // order; retryCount moves once per inserted word.
                            for (int k = 0; k < substituted + deleted; k++)
                                segments.remove(wordIndex);
                            for (int k = added.size() - 1; k > -1; k--) {
                                AudioAnalyzer.getInstance().retryCount++;
                                segments.add(wordIndex, added.get(k));
                            }
                            // wordIndex and jj step past the inserted words; jj also skips the
                            // extra deleted operations, and the for loop's own increment adds one
                            // more.
                            for (int k = 0; k < refWords; k++) {
                                wordIndex++;
                                jj++;
                            }
                            if (deleted > 1) {
                                for (int k = 0; k < deleted - 1; k++)
                                    jj++;
                            }
                        }
                        break;
                    case "INS":
                        if (t.first != -1) {
                            // gap is the silence between the last placed word and the start of the
                            // current recognized word.
                            double gap = segments.get(wordIndex).startTime - lastWordEnd;
                            if (wordIndex == 0 && lastWordEnd > 0) {
                                // Missing words before the first recognized word of this packet
                                int subs = 0;
                                int inserts = 0;
                                for (int k = 0; k < t.first; k++) {
                                    switch (result.operations[jj + k]) {
                                        case "DEL":
                                            debugLog.append("\t IDEL1");
                                            break;
                                        case "SUB":
                                            subs++;
                                            debugLog.append("\t ISUB1");
                                            break;
                                        case "INS":
                                            inserts++;
                                            debugLog.append("\t IINS1");
                                            break;
                                        case "OK":
                                            debugLog.append("\t IOK1");
                                            break;
                                    }
                                }
                                // The inserted words fill the span from 0.1 s after lastWordEnd up
                                // to the first recognized word that is kept, the one after the
                                // substituted ones, split by character count.
                                double firstStart = segments.get(wordIndex + subs).startTime;
                                List<TextSegment> added = new ArrayList<>(t.first);
                                int addedChars = 0;
                                for (int k = 0; k < subs + inserts; k++) {
                                    TextSegment segment = new TextSegment(AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + k).text);
                                    added.add(segment);
                                    addedChars += segment.text.length();
                                }
                                double addStart = lastWordEnd + 0.1;
                                double charDuration = (firstStart - addStart) / addedChars;
                                for (TextSegment s : added) {
                                    s.startTime = addStart;
                                    s.duration = s.text.length() * charDuration;
                                    addStart += s.text.length() * charDuration;
                                }
                                for (int k = 0; k < subs; k++)
                                    segments.remove(wordIndex);
                                for (int k = added.size() - 1; k > -1; k--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    segments.add(wordIndex, added.get(k));
                                }
                                // wordIndex moves past every inserted word, while jj moves one
                                // less because the for loop adds the last step.
                                for (int k = 0; k < subs + inserts; k++)
                                    wordIndex++;
                                for (int k = 0; k < subs + inserts - 1; k++)
                                    jj++;
                                // lastWordEnd now follows the last inserted word, so the next gap
                                // is measured from it.
                                lastWordEnd = added.get(added.size() - 1).getEndTime();
                            } else if (gap > 1) {
                                // Missing words in a pause before the recognized word
                                int inserts = 0;
                                int subs = 0;
                                for (int k = 0; k < t.first; k++) {
                                    switch (result.operations[jj + k]) {
                                        case "DEL":
                                            debugLog.append("\t IDEL2");
                                            break;
                                        case "SUB":
                                            subs++;
                                            debugLog.append("\t ISUB2");
                                            break;
                                        case "INS":
                                            inserts++;
                                            debugLog.append("\t IINS2");
                                            break;
                                        case "OK":
                                            debugLog.append("\t IOK2");
                                            break;
                                    }
                                }
                                List<TextSegment> added = new ArrayList<>(2);
                                int addedChars = 0;
                                for (int k = 0; k < inserts + subs; k++) {
                                    added.add(new TextSegment(AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + k).text));
                                    addedChars += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + k).text.length();
                                }
                                // The span runs from the previous segment's end, or from 0 for the
                                // packet's first segment, to the end of the current word, and
                                // lastWordEnd is moved to that end before the words are spread.
                                double addStart = 0;
                                if (wordIndex > 0)
                                    addStart = segments.get(wordIndex - 1).getEndTime();
                                double charDuration = (segments.get(wordIndex).getEndTime() - addStart) / addedChars;
                                lastWordEnd = segments.get(wordIndex).getEndTime();
                                for (TextSegment s : added) {
                                    s.startTime = addStart;
                                    s.duration = s.text.length() * charDuration;
                                    addStart += s.duration;
                                }
                                for (int k = 0; k < subs; k++)
                                    segments.remove(wordIndex);
                                for (int k = added.size() - 1; k > -1; k--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    segments.add(wordIndex, added.get(k));
                                }
                                for (int k = 0; k < inserts + subs; k++)
                                    wordIndex++;
                                for (int k = 0; k < inserts + subs - 1; k++)
                                    jj++;
                            } else {
                                // Spread the recognized words over the time of the replaced ones
                                int removed = 0;
                                int inserted = 0;
                                for (int k = 0; k < t.first; k++) {
                                    switch (result.operations[jj + k]) {
                                        case "DEL":
                                            removed++;
                                            debugLog.append("\t IDEL3");
                                            break;
                                        case "SUB":
                                            inserted++;
                                            removed++;
                                            debugLog.append("\t ISUB3");
                                            break;
                                        case "INS":
                                            inserted++;
                                            debugLog.append("\t IINS3");
                                            break;
                                        case "OK":
                                            debugLog.append("\t IOK3");
                                            break;
                                    }
                                }
                                // The characters of the current word and of the removed words
                                // after it, plus those of the aligned words that replace them, set
                                // the time per character. The added words start at the current
                                // word's start and run toward the end of the word at wordIndex +
                                // removed.
                                int charCount = segments.get(wordIndex).text.length();
                                for (int k = 0; k < removed; k++) {
                                    int next = wordIndex + 1 + k;
                                    if (next < segments.size())
                                        charCount += segments.get(next).text.length();
                                }
                                List<TextSegment> added = new ArrayList<>(2);
                                for (int k = 0; k < inserted; k++) {
                                    // These words come from result.alignedWords, not from the
                                    // script list as in the other branches.
                                    added.add(new TextSegment(result.alignedWords[jj + k]));
                                    charCount += result.alignedWords[jj + k].length();
                                }
                                int lastIndex = wordIndex + removed;
                                double charDuration = (segments.get(lastIndex).getEndTime() - segments.get(wordIndex).startTime) / charCount;
                                double addStart = segments.get(wordIndex).startTime;
                                lastWordEnd = segments.get(lastIndex).getEndTime();
                                for (TextSegment s : added) {
                                    s.startTime = addStart;
                                    s.duration = s.text.length() * charDuration;
                                    addStart += s.duration;
                                }
                                for (int k = 0; k < removed; k++)
                                    segments.remove(wordIndex);
                                for (int k = added.size() - 1; k > -1; k--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    segments.add(wordIndex, added.get(k));
                                }
                                for (int k = 0; k < added.size(); k++)
                                    wordIndex++;
                                for (int k = 0; k < added.size() - 1; k++)
                                    jj++;
                                // If the added words run past the start of the next remaining
                                // segment, that segment is pushed later and shortened by the
                                // overlap, so its end stays put: added words ending at 4.3 with
                                // the next word at 4.1 to 4.6 make it 4.3 to 4.6.
                                double overlap = wordIndex < segments.size() ? addStart - segments.get(wordIndex).startTime : 0;
                                if (overlap > 0) {
                                    segments.get(wordIndex).startTime += overlap;
                                    segments.get(wordIndex).duration -= overlap;
                                }
                            }
                        }
                        break;
                }
            }

            // Recognized words left over after the operations ran out have no script counterpart
            // and are dropped.
            if (wordIndex < segments.size()) {
                debugLog.append("\nremoving words:\n");
                while (wordIndex < segments.size())
                    segments.remove(wordIndex);
            }

            // On the last packet append the teleprompter words that were never matched
            if (streamEnded && aPack.index + 1 == packets.size() && AudioAnalyzer.getInstance().retryCount < AudioAnalyzer.getInstance().wordItems.size()) {
                List<TextSegment> tail = new ArrayList<>(2);
                // Same placement as the no-words case, but with 0.1 s between words instead of
                // 0.05 s, and the same rescaling when the tail runs past durationMs.
                double addStart = lastWordEnd + 0.1;
                for (int j = AudioAnalyzer.getInstance().retryCount; j < AudioAnalyzer.getInstance().wordItems.size(); j++) {
                    TextSegment segment = new TextSegment(AudioAnalyzer.getInstance().wordItems.get(j).text);
                    segment.startTime = addStart;
                    segment.duration = AudioAnalyzer.getInstance().wordItems.get(j).duration;
                    tail.add(segment);
                    addStart = addStart + segment.duration + 0.1;
                }
                if (addStart > AudioAnalyzer.getInstance().durationMs) {
                    double toTrim = addStart - AudioAnalyzer.getInstance().durationMs;
                    double addedDuration = addStart - lastWordEnd;
                    double r = toTrim / addedDuration;
                    double startAdd = lastWordEnd + 0.1;
                    for (TextSegment s : tail) {
                        s.startTime = ((s.startTime - startAdd) * r) + startAdd;
                        s.duration = s.duration * r;
                    }
                }
                segments.addAll(tail);
            }

            String gg = AudioAnalyzer.getInstance().buildTimingDump(segments).toString();
            debugLog.append("\naligened:\n" + gg);
            AnalyticsModel.getInstance().logLongMessage(gg);
            // Splitting is skipped for an empty list, because splitWordsIntoSentences reads the
            // first segment unchecked.
            if (segments.size() > 0)
                splitWordsIntoSentences(segments, aPack);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
            debugLog.append("\nerror \t" + e.getMessage() + "\n" + AnalyticsModel.getInstance().getStackTraceString(e));
        }
        // This packet's trace goes to the log and the analytics CSV, then the builder is replaced
        // so the next packet's trace starts empty.
        AnalyticsModel.getInstance().logLongMessage(debugLog.toString());
        AnalyticsModel.getInstance().csvContent.append(debugLog);

        debugLog = new StringBuilder();

        // Reached after a logged exception too, so a packet whose alignment threw is still
        // emphasized and marked ready.
        AudioAnalyzer.getInstance().emphasizeLongestWords(aPack.items);
        aPack.isReady = true;
    }
}
