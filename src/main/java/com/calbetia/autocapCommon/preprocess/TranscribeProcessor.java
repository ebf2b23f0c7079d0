/*
 * Sends recorded audio packets off for remote transcription, polls for each job's result, and
 * turns the returned word timings into timed caption sentences. sendPacket gives each packet an
 * index and a dated upload label, uploads it, and on packet 0 starts a timer that polls every
 * pending packet. Once allPacketsSent is set, a faster final timer takes over. Each result goes
 * through onTranscriptReceived, which either splits the recognized words into sentences or, in
 * trial mode, stores them and aligns them in packet order against the expected words in
 * AudioAnalyzer.wordItems. Ready packets are shown in index order through DisplayModel when
 * autoEmphasize is on, and when every packet is ready a finish method logs analytics and reports
 * to AudioAnalyzer. reset must run before a project's first packet, because it creates the packet
 * and log lists and the subscription manager; the singleton's state is shared with the timer
 * threads.
 */
package com.calbetia.autocapCommon.preprocess;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.Gson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.IgnoreMethods;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.AwsLambda.AndroidSubscriptionManager;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.preprocess.AwsTranscribeJson.AwsItem;
import com.calbetia.autocapCommon.preprocess.AwsTranscribeJson.AwsTranscribeJson;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import app.analysis.ImmutableSets;
import app.analysis.TextSegment;
import app.data.StopWordFilter;
import app.data.WordAligner;
import app.audio.AudioPacket;
import app.audio.AudioUploader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TranscribeProcessor {
    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards, so every caller and every poll timer thread reads and writes one shared set of
     * packet fields.
     */
    public static TranscribeProcessor getInstance()
    {
        if (instance == null) {
            instance = new TranscribeProcessor();
        }
        return instance;
    }
    private static TranscribeProcessor instance;


    Context context;
    /**
     * Packets in send order; each packet's index equals its position, because sendPacket sets the
     * index to the list size just before adding it. This stays null until reset runs.
     */
    List<AudioPacket> packets;
    /**
     * Set to a word count before each per-word loop and decremented once per word as segments are
     * built.
     */
    int remainingWords;
    int processedCount = 0;
    List eventParams;
    List packetLogParams;
    /**
     * Set by abortProcessing; while true, sendPacket ignores new packets and abortProcessing does
     * nothing again.
     */
    boolean failed = false;
    /**
     * Set by onAllPacketsSent. isAllDone and the last-packet alignment rules require it, so
     * nothing finishes until the sender has declared the end.
     */
    boolean allPacketsSent = false;
    /**
     * Sum and count of per-packet speech density (last word end divided by packet duration), taken
     * only from packets longer than 5. finishEmphasisAnalysis reports their mean.
     */
    double densitySum;
    int densityCount;
    /**
     * End time of the last recognized segment matched to an expected word. It is carried across
     * packets so that inserted words are placed after it; reset sets it back to 0.
     */
    double lastAlignedEndTime = 0;
    /**
     * Running mean of recognized-duration divided by expected-duration for matched words shorter
     * than 1.0, with wordDurationCount as its sample count.
     */
    double averageWordDuration = 0;
    int wordDurationCount=0;
    boolean isRunning = false;
    /**
     * Makes the non-emphasis finishAnalysis path run at most once per reset, even though both poll
     * timers and onTranscriptReceived can call it.
     */
    boolean analysisFinished = false;
    /**
     * Raw recognized items per packet index, kept in trial mode until that packet's turn to be
     * aligned comes. A missing entry makes alignWithTeleprompter take its stub path.
     */
    final Map<Integer, List<AwsItem>> packetAwsItems = new HashMap<>();
    /**
     * Per-packet trace text built up by alignWithTeleprompter and moved into
     * AnalyticsModel.csvContent at the end of each call.
     */
    StringBuilder debugLog;
    Handler handler;
    String transcribeModel = "transcribe_eng";
    /**
     * Bucket name passed to AudioUploader.logAudioFile for every packet upload.
     */
    String bucketName = "w-aws-transcribe";
    final Set ignoredPhrases = new HashSet<>(Arrays.asList("Thank you.",".","اشتركوا في القناة", "شكر","ترجمة سارة مثال","موسيقى","Amen.","I'm sorry.","Gràcies","作 词  李 宗 盛","谢谢 大家", "Hvala što pratite kanal.", "Titulky vytvořil SubberZ.", "Tak for at du så med." , "Danske tekster af Jens Eksempel","Ja, een duidelijke 50-year-old.", "...","***","Kiitos!","Merci.","Vielen Dank.",
            "*Asks for permission to transcribe data, then infinite processing*","תודה.","תודה רבה.","कर दो","NAMASTE","Köszönöm!","Terima kasih.","Grazie.","ご 視 聴 ありがとうございました","ありがとうございました","감사합니다.","Terima kasih kerana menonton!","Teksting av Jens Eksempel","Dziękuję.","E aí","Tchau.","Să vă mulțumim pentru vizionare!","Продолжение следует...","Ďakujem za pozornosť.","Gracias.","Tack till elever och personal vid Säkerhetssäkerhetssäkerheten" , "Textning.nu","Välkommen tillbaka till min kanal!","ส ว ั ส ด ี คร ั บ ท ุ ก คน","abone ol","Altyazi A.B.","İzlediğiniz için teşekkür ederim.","Дякую за перегляд!","Hẹn gặp lại các bạn trong những video tiếp theo."));

    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Handler-driven form of the poll loop: it fetches results for packets not yet ready, ends the
     * run when isAllDone holds, and otherwise posts pollTask on handler after 3000 ms. It needs
     * packets and handler set first, and reset does not assign handler.
     */
    Runnable checkResultsTask = new Runnable() {
        @Override
        public void run() {
            for (AudioPacket packet : packets) {
                if (!packet.isReady) {
                    String s = getTranscriptionResult(packet);
                    // An empty string means no result is available yet, or the job failed (in that
                    // case getTranscriptionResult has already marked the packet ready); the packet
                    // is asked about again on the next pass only while it is not ready.
                    if (!s.equals("")) {
                        AwsTranscribeJson json = parseTranscribeJson(s);
                        // A result that cannot be parsed ends the packet with no sentences, so the
                        // poller stops asking for it.
                        if (json == null) { packet.isReady = true; continue; }
                        // Only the first transcript entry's text is passed along; the per-word
                        // timings travel in json itself.
                        onTranscriptReceived(json.results.transcripts.get(0).transcript, json, packet);
                    }
                }
            }
            // Checked after the whole loop so that results arriving in the same pass are all
            // processed before the run is finished.
            if (isAllDone()) {
                finishAnalysis();
                return;
            }
            handler.postDelayed(pollTask, 3000);
        }
    };


    // locale tags accepted by isLocaleSupported
    private final Set supportedLocales = ImmutableSets.of(
            "en-IE", // English (Ireland)
            "ar-AE", // Arabic (UAE)
            "pa-IN", // Punjabi (India)
            "be-BY", // Belarusian (Belarus)
            "te-IN", // Telugu (India)
            "zh-HK", // Chinese, Cantonese (Traditional)
            "zh-TW", // Chinese, Mandarin (Traditional)
            "en-US", // English (US)
            "uk-UA", // Ukrainian (Ukraine)
            "sw-KE", // Swahili (Kenya)
            "gu-IN", // Gujarati (India)
            "ta-IN", // Tamil (India)
            "en-AB",
            "ug-CN", // Uyghur (China)
            "su-ID", // Sundanese (Indonesia)
            "bn-IN", // Bengali (India)
            "hy-AM", // Armenian (Armenia)
            "en-IN", // English (India)
            "sl-SI", // Slovenian (Slovenia)
            "ab-GE", // Abkhazian (Georgia)
            "zh-CN", // Chinese, Mandarin (Simplified)
            "ar-SA", // Arabic (Saudi Arabia)
            "eu-ES", // Basque (Spain)
            "en-ZA", // English (South Africa)
            "gd-GB", // Scottish Gaelic (United Kingdom)
            "cy-WL", // Welsh
            "uz-UZ", // Uzbek (Uzbekistan)
            "tl-PH", // Tagalog (Philippines)
            "so-SO", // Somali (Somalia)
            "sk-SK", // Slovak (Slovakia)
            "rw-RW", // Kinyarwanda (Rwanda)
            "ro-RO", // Romanian (Romania)
            "pl-PL", // Polish (Poland)
            "no-NO", // Norwegian (Norway)
            "mt-MT", // Maltese (Malta)
            "mr-IN", // Marathi (India)
            "mn-MN", // Mongolian (Mongolia)
            "mk-MK", // Macedonian (North Macedonia)
            "lv-LV", // Latvian (Latvia)
            "lt-LT", // Lithuanian (Lithuania)
            "is-IS", // Icelandic (Iceland)
            "hu-HU", // Hungarian (Hungary)
            "hr-HR", // Croatian (Croatia)
            "ha-NG", // Hausa (Nigeria)
            "fi-FI", // Finnish (Finland)
            "et-ET",
            "bg-BG", // Bulgarian (Bulgaria)
            "az-AZ", // Azerbaijani (Azerbaijan)
            "th-TH", // Thai (Thailand)
            "tr-TR", // Turkish (Turkey)
            "ru-RU", // Russian (Russia)
            "pt-PT", // Portuguese (Portugal)
            "nl-NL", // Dutch (Netherlands)
            "it-IT", // Italian (Italy)
            "id-ID", // Indonesian (Indonesia)
            "fr-FR", // French (France)
            "es-ES", // Spanish (Spain)
            "de-DE", // German (Germany)
            "sw-RW", // Swahili (Rwanda)
            "sw-TZ", // Swahili (Tanzania)
            "sr-RS", // Serbian (Serbia)
            "ps-AF", // Pashto (Afghanistan)
            "or-IN", // Odia (India)
            "kn-IN", // Kannada (India)
            "ga-IE", // Irish (Ireland)
            "af-ZA", // Afrikaans (South Africa)
            "wo-SN", // Wolof (Senegal)
            "tt-RU", // Tatar (Russia)
            "sw-BI", // Swahili (Burundi)
            "en-NZ", // English (New Zealand)
            "ko-KR", // Korean (South Korea)
            "el-GR", // Greek (Greece)
            "ba-RU", // Bashkir (Russia)
            "hi-IN", // Hindi (India)
            "de-CH", // German (Switzerland)
            "vi-VN", // Vietnamese (Vietnam)
            "cy-GB", // Welsh (United Kingdom)
            "ml-IN", // Malayalam (India)
            "ms-MY", // Malay (Malaysia)
            "he-IL", // Hebrew (Israel)
            "cs-CZ", // Czech (Czech Republic)
            "ka-GE", // Georgian (Georgia)
            "si-LK", // Sinhala (Sri Lanka)
            "gl-ES", // Galician (Spain)
            "lg-IN", // Luganda (India)
            "kab-DZ", // Kabyle (Algeria)
            "da-DK", // Danish (Denmark)
            "en-AU", // English (Australia)
            "zu-ZA", // Zulu (South Africa)
            "mhr-RU", // Mari (Russia)
            "ast-ES", // Asturian (Spain)
            "pt-BR", // Portuguese (Brazil)
            "en-WL", // English (Wales)
            "sw-UG", // Swahili (Uganda)
            "ky-KG", // Kyrgyz (Kyrghyzstan)
            "ckb-IQ", // Central Kurdish (Iraq)
            "bs-BA", // Bosnian (Bosnia and Herzegovina)
            "fa-IR", // Persian (Iran)
            "kk-KZ", // Kazakh (Kazakhstan)
            "ckb-IR", // Central Kurdish (Iran)
            "sv-SE", // Swedish (Sweden)
            "ja-JP", // Japanese (Japan)
            "mi-NZ", // Māori (New Zealand)
            "ca-ES", // Catalan (Spain)
            "es-US", // Spanish (US)
            "et-EE", // Estonian (Estonia)
            "fr-CA", // French (Canada)
            "en-GB" // English (UK)
    );

    /**
     * Created in reset from the current context; every job-status query in getTranscriptionResult
     * goes through it.
     */
    AndroidSubscriptionManager subscriptionManager;
    /**
     * Polls every 7000 ms from packet 0 until all packets are sent, then hands over to
     * finalPollTimer, which polls every 2000 ms. cancelPollTimers clears both.
     */
    Timer pollTimer;
    Timer finalPollTimer;

    /**
     * Moves one ready packet's sentences into the project and into DisplayModel. It is called in
     * index order by onTranscriptReceived and finishEmphasisAnalysis, and each of those callers
     * skips packets whose delivered flag is already true.
     */
    public void displayPacket(AudioPacket packet)
    {
        try {


            // A packet whose sentence building never ran has no items, and it adds nothing to the
            // project or the display.
            if (packet.items != null) {
                VideoProjectManager.getInstance().getProject().flatSentenceList.addAll(packet.items);
                // packet.pairs maps packet-local start offsets (first) to source times (second),
                // so the packet end in source time is duration minus the last offset plus the last
                // source time. Example: duration 12, last pair (8, 40) gives 12 − 8 + 40 = 44,
                // which becomes 44000 on the next line.
                VideoProjectManager.getInstance().getProject().processedDuration=(packet.getDuration()-packet.pairs.get(packet.pairs.size()-1).first)+packet.pairs.get(packet.pairs.size()-1).second;
                VideoProjectManager.getInstance().getProject().processedDuration*=1000;

                // The sentence class name comes from the default style pack when one is selected,
                // otherwise from DisplayModel.defaultSentenceType, and the same name is used for
                // every sentence of the packet.
                String sentencePersingClassName=DisplayModel.getInstance().defaultStylePack!=null?DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass:DisplayModel.getInstance().defaultSentenceType;
                List<DisplaySentence> displaySentences = new ArrayList<>();
                for (TextSentenceItem sent : packet.items) {
                    // Sentences with no words are dropped here, so DisplayModel gets no empty
                    // entries; the project's flatSentenceList above still receives them.
                    if (sent.getWordItemSize() > 0) {
                        if (DisplayModel.getInstance().defaultStylePack != null) {
                            // Each sentence is copied before it is styled, so later edits of the
                            // display do not change packet.items.
                            displaySentences.add(TextStyleFactory.createFromItemWithStylePack(sentencePersingClassName, new TextSentenceItem(sent), 100, 250, 500, 500, DisplayModel.getInstance().defaultStylePack));

                        } else {
                            displaySentences.add(TextStyleFactory.createFromItem(sentencePersingClassName, new TextSentenceItem(sent), 100, 250, 500, 500));

                        }
                    }
                }
                for (DisplaySentence s: displaySentences
                ) {
                    // Fixed fonts follow defaultStylePack when one is selected.
                    if (DisplayModel.getInstance().defaultStylePack != null) {
                        s.fixFonts=DisplayModel.getInstance().defaultStylePack.isFixFont;
                    }
                    // For a project whose origin is not a video, every sentence is animated and
                    // fit to the frame, and fixed fonts are switched off even if the style pack
                    // just set them.
                    if (!VideoProjectManager.getInstance().getProject().isVideoOrigin())
                    {
                        s.isAnimated = true;
                        s.fixFonts= false;
                        s.fitFrame=true;
                    }
                    s.validate();
                }
                // Appended after the earlier packets' sentences; display order depends on callers
                // passing packets in index order.
                DisplayModel.getInstance().sentences.addAll(displaySentences);

                // Called once for each displayed packet that has items.
                AudioAnalyzer.getInstance().markComplete();
            }
            // displayed is set even when packet.items is null or showing fails, so the packet
            // is not shown twice.
            packet.delivered = true;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("",e);
        }
    }

    /**
     * Signals that no more packets will come. The poll timers read allPacketsSent, switch to the
     * faster final poll, and let isAllDone finish the run.
     */
    public  void onAllPacketsSent()
    {
        allPacketsSent = true;
        // With no packets the poll timer was never started, because it starts on packet 0, so the
        // run has to be finished here or nothing would finish it.
        if (packets.size() == 0) {
            // nothing was sent, attempt analysis
            finishAnalysis();
            return;

        }

        // The project id is added once, and the collected per-packet log lines are sent as one
        // AudioPackSent event.
        packetLogParams.add(new Pair<String,String>("VidID",String.valueOf(VideoProjectManager.getInstance().getProject().created_time_id)));
        AnalyticsModel.getInstance().logEventWithPairs("AudioPackSent",packetLogParams);
    }

    /**
     * Stops the run after a send failure. The failed flag makes only the first call take effect,
     * so a repeated failure does not report onFailed twice.
     */
    public void abortProcessing(String message) {
        if (!failed) {
            failed = true;
            // Timers go first so no poll pass starts delivering results after the project has been
            // marked finished.
            cancelPollTimers();
            AudioAnalyzer.getInstance().aborted = true;
            VideoProjectManager.getInstance().getProject().finishedProccessing = true;
            AudioAnalyzer.getInstance().onFailed(message);

            // In trial mode the collected CSV log is uploaded on a separate thread so this caller
            // is not blocked by the upload.
            if (AudioAnalyzer.getInstance().trialMode) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsModel.getInstance().uploadCsvLog(true, true);

                        }
                    }).start();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Returns the job result text for the packet's upload label, or an empty string when no result
     * is available. A FAILED status ends the packet with no sentences.
     */
    public String getTranscriptionResult(final AudioPacket packet) {
        String s = packet.label.replace("wisper_transcribe", "transcribed");
        String rs = s.substring(0, s.length() - 4);
        // Looked up by packet.label, the same key sendPacket used for the upload.
        String gets = subscriptionManager.getAwsTranscribeJob("w-aws-transcribe", packet.label);
        // A failed job ends the packet, and its status is not returned as a result.
        if (gets.equals("FAILED")) {
            packet.isReady = true;
            return "";
        }
        // Any other reply, including a non-empty one that turns out not to be JSON, is handed to
        // the caller, who parses it.
        return gets;
    }

    /**
     * Each field is copied to a local and cleared before cancel, so each timer is cancelled at
     * most once here and a second call finds both fields null.
     */
    private void cancelPollTimers() {
        Timer t = pollTimer;
        pollTimer = null;
        if (t != null) t.cancel();
        t = finalPollTimer;
        finalPollTimer = null;
        if (t != null) t.cancel();
    }

    /**
     * True only when every packet in the list is ready and allPacketsSent is set. An empty list
     * counts as done once allPacketsSent is true.
     */
    public boolean isAllDone() {
        Boolean isEnd = true;
        for (AudioPacket packet : packets) {
            if (!packet.isReady) {
                isEnd = false;
            }
        }
        if (isEnd && allPacketsSent) {
            return true;
        }
        return false;
    }

    public void finishAnalysis() {
        // With autoEmphasize on, sentences were already shown packet by packet, so the emphasis
        // finish path handles the ending; that path guards itself with the project's
        // finishedProccessing flag instead of analysisFinished.
        if (AudioAnalyzer.getInstance().autoEmphasize) {
            finishEmphasisAnalysis();
            return;
        }
        // Both poll timers and onTranscriptReceived can reach this point; the flag makes the
        // result list go to AudioAnalyzer only once.
        if (analysisFinished) return;
        analysisFinished = true;


        List<TextSentenceItem> results = new ArrayList<>(5);
        try {
            // Sentences are collected in packet index order; packets without items add nothing.
            for (AudioPacket packet : packets) {
                if (packet.items != null) {
                    results.addAll(packet.items);
                }

            }
            eventParams.add(new Pair<String, String>("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode));
            eventParams.add(new Pair<>("vidID", VideoProjectManager.getInstance().getProject().created_time_id));
            try {
                // The installer lookup can throw, and its failure only drops the VidGD parameter.
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                eventParams.add(new Pair<String, String>("VidGD", installer + " : " + UserStatsNew.getInstance().subscritonType));
            } catch (Exception ex) {
            }


            AnalyticsModel.getInstance().addVideoParams();

            // The event name gets " audio" twice for a non-video project and "_tp" in trial mode.
            // Example: an audio project in trial mode logs "analize audio audio_tp"; a video
            // project outside trial mode logs "analize".
            AnalyticsModel.getInstance().logEventWithPairs("analize" + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (AudioAnalyzer.getInstance().trialMode ? "_tp" : ""), eventParams);
        } catch (Exception e2) {
            AnalyticsModel.getInstance().logError(",", e2);
        }

        // Reached even when the logging above failed; results can be an empty list.
        AudioAnalyzer.getInstance().onAnalysisDone(results);
    }

    /**
     * Ends an autoEmphasize run: it shows the ready packets still waiting, marks the project
     * finished, counts the recognized words, logs the summary and reports to AudioAnalyzer with a
     * null list, because the sentences already reached DisplayModel.
     */
    public void finishEmphasisAnalysis() {
        // finishedProccessing is also set by abortProcessing, so a failed run or a second call
        // ends here with no further logging.
        if (VideoProjectManager.getInstance().getProject().finishedProccessing) return;
        try {
            // calculate final status
            boolean requestScroll=false;
            // Stops at the first packet that is not ready, so later ready packets are not shown
            // ahead of a gap.
            for (int k=0; k<packets.size(); k++)
            {
                if (packets.get(k).isReady)
                {
                    if (!packets.get(k).delivered)
                    {
                        displayPacket(packets.get(k));
                        requestScroll=true;
                    }
                }else break;
            }
            // seekToTime(-1L) is asked for only when this pass displayed something.
            if (requestScroll) {
                DisplayModel.getInstance().callback.seekToTime(-1L);
            }
            // Set before the counting and logging, so an exception below still leaves the project
            // marked finished.
            VideoProjectManager.getInstance().getProject().finishedProccessing = true;

            // Rebuilt from scratch as the total number of word items over all packets' sentences.
            VideoProjectManager.getInstance().getProject().sttRecognizedWords = 0;
            for (AudioPacket packet : packets) {

                int sen = 0;
                if (packet.items != null) {
                    sen = packet.items.size();
                }

                // packet.items must be non-null here, despite the check above.
                for (TextSentenceItem t : packet.items) {
                    VideoProjectManager.getInstance().getProject().sttRecognizedWords += t.getWordItemSize();
                }

            }
            try {

                eventParams.add(new Pair<String, String>("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode));
                eventParams.add(new Pair<>("vidID", VideoProjectManager.getInstance().getProject().created_time_id));
                eventParams.add(new Pair<String, String>("wordCount", String.valueOf(VideoProjectManager.getInstance().getProject().sttRecognizedWords)));
                try {
                    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    eventParams.add(new Pair<String, String>("VidGD", installer + " : " + UserStatsNew.getInstance().subscritonType));
                } catch (Exception ex) {
                }
                // Mean density over the packets longer than 5; stays 0 when no such packet
                // arrived. Example: densitySum 1.5 over 2 packets gives 0.75, logged as "0.75".
                double avgdenasity = 0;
                if (densityCount > 0) {
                    avgdenasity = densitySum / densityCount;
                }
                eventParams.add(new Pair<String, String>("vidAvgDensity", String.format("%.2f", avgdenasity)));


                // Appends to a comma-joined history: an empty string becomes "0.75", and a later
                // project makes it "0.75,0.82".
                UserStatsNew.getInstance().densityAvg += "".equals(UserStatsNew.getInstance().densityAvg) ? String.format("%.2f", avgdenasity) : "," + String.format("%.2f", avgdenasity);
                UserStatsNew.getInstance().totalProjects++;
                // Records the original MP4 path with the project file name
                // "prj_<created_time_id>.json".
                VideoProjectManager.getInstance().appendMp4List(VideoProjectManager.getInstance().getProject().originalMp4FilePath, "prj_" + VideoProjectManager.getInstance().getProject().created_time_id + ".json");

                AnalyticsModel.getInstance().addVideoParams();

                AnalyticsModel.getInstance().logEventWithPairs("analize" + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (AudioAnalyzer.getInstance().trialMode ? "_tp" : ""), eventParams);

            } catch (Exception e2) {
                AnalyticsModel.getInstance().logError("", e2);
            }

            // trialMode is cleared after the upload thread has been started, so the next run
            // starts outside trial mode.
            if (AudioAnalyzer.getInstance().trialMode) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsModel.getInstance().uploadCsvLog(true, true);

                        }
                    }).start();
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("upload csv", e);
                }
                AudioAnalyzer.getInstance().trialMode = false;
            }
        } catch (Exception e2) {
            AnalyticsModel.getInstance().logError(",", e2);
        }
        // An empty DisplayModel sentence list is reported as its own event; a null list is not.
        if (DisplayModel.getInstance().sentences!=null && DisplayModel.getInstance().sentences.size() == 0) {
            AnalyticsModel.getInstance().logEventSimple("NoTextAnalize");
        }
        // Reached even when the steps above threw, and also when AudioAnalyzer was already told
        // about the run by another path.
        AudioAnalyzer.getInstance().onAnalysisDone(null);
    }


    /**
     * Parses one job result into AwsTranscribeJson, or returns null on an IOException; callers
     * treat null as a finished packet with no text.
     */
    public AwsTranscribeJson parseTranscribeJson(String jobJasonPath) {
        AnalyticsModel.getInstance().addPair(new Pair<String,String>("01","getLoadVideoProjectFromJson"));

        ObjectMapper mapper = new ObjectMapper();
        // Fields of the result that AwsTranscribeJson does not declare are skipped instead of
        // failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true);
        SimpleModule simpleModule = new SimpleModule();
        // The IgnoreMethods mix-in is applied to every type Jackson handles, because it targets
        // Object.class.
        mapper.addMixIn(Object.class, IgnoreMethods.class);

        mapper.registerModule(simpleModule);
        try {
            // Gson decodes the input as a JSON string value, so the result text must arrive
            // wrapped as a string literal; the decoded text is then mapped by Jackson. Only
            // IOException is caught here, so a Gson parse error reaches the caller's handler.
            String data = new Gson().fromJson(jobJasonPath, String.class);
            return mapper.readValue(data, AwsTranscribeJson.class);
        } catch (IOException ex) {
            AnalyticsModel.getInstance().logErrorAndEvent("parse json string"+ex.getMessage(),ex);

            return null;
        }
    }
    /**
     * Picks a level code per packet from subscription state, language and packet index. Examples:
     * subscribed, index 2 → "0"; subscribed, index 4 → "1"; not subscribed, "hi-IN" → "2"; not
     * subscribed, "en-US", index 0 → "0".
     */
    public String getSquashLevel(AudioPacket packet)
    {
        String[] array = { "ar","fa","hi","am",  "hy","az", "bn", "my",  "fil", "gu", "id", "jv", "kn", "km", "lo", "ms", "ml", "mr", "si", "su" , "sw", "ta", "te" , "zu"};
        List<String> list = new ArrayList<String>(Arrays.asList(array));
        // The language part is everything before the first '-'. localeTag must contain a '-',
        // because indexOf returns -1 otherwise and substring(0, -1) throws.
        String langcode = VideoProjectManager.getInstance().localeTag.substring(0,VideoProjectManager.getInstance().localeTag.indexOf("-")  );
        // The order of the checks matters: for subscribers the first three packets get "0" before
        // the language list is even looked at.
        if ( UserStatsNew.getInstance().isSubscribed() && packet.index<3 )
        {
            return "0";
        }
        // "en-IN" is matched by its full tag because its language part, "en", is not in the list.
        if ( !UserStatsNew.getInstance().isSubscribed() && (list.contains(langcode) || "en-IN".equals(VideoProjectManager.getInstance().localeTag))  )
        {
            return "2";
        }
        if ( packet.index ==0 ) {
            return "0";
        }else {
            return "1";
        }


    }
    /**
     * Exact, case-sensitive membership: "en-US" matches, while "en-us" or "en" does not.
     */
    public boolean isLocaleSupported(String localeTag)
    {
        return supportedLocales.contains(localeTag);
    }

    /**
     * Same break marking as splitWordInfoToSentences, except a stop word also starts a new run.
     */
    public void splitIntoSentences(List<TextSegment> arrayList , AudioPacket packet){
        // First pass: gives each segment a distance and an index. Distance 1 marks a break; a word
        // with no break gets the running word count since the last reset, and the index of the
        // words in the current run is filled in backwards.
        remainingWords = arrayList.size();
        int distance = 1;
        for (int i = 0; i < arrayList.size(); i++) {
            int fix_distance = 2;
            int i0 = i - 1;
            // && binds tighter than ||, so a stop word forces a break even for the first segment,
            // where i0 is -1. A pause longer than 1.0 after the previous word's end also breaks: a
            // word at 2.0 after one ending at 0.7 breaks, because 2.0 > 1.7.
            if (i0 > -1 && arrayList.get(i).startTime > arrayList.get(i0).startTime + arrayList.get(i0).duration + 1.0d || StopWordFilter.isStopWord(arrayList.get(i).text)) {
                arrayList.get(i).distance = 1;
                arrayList.get(i).index = 1;
                // Walks back through the open run and stops at its first word, which has distance
                // 1, or at position 0; each word's index becomes its distance from the break plus
                // one.
                for (int j = i0; j > 0 && arrayList.get(j).distance > 1; j--) {
                    arrayList.get(j).index = i - j + 1;
                }
                distance = 1;
            } else if (arrayList.get(i).duration > 0.6d) {
                arrayList.get(i).distance = 1;
                if (i0 > 0 && arrayList.get(i0).distance == 1) {
                    if (arrayList.get(i0).duration > arrayList.get(i).duration) {
                        arrayList.get(i).distance = 2;
                        distance = 2;
                    } else {
                        arrayList.get(i0).distance = 2;
                        distance = 1;
                    }
                } else {
                    distance = 1;
                }
                // Caps the run behind a long word: walking back from i0, the nearest word may keep
                // a distance of at most 2, the next at most 3, and so on, while each word's index
                // becomes its distance from the long word.
                for (int j = i0; j > 0 && arrayList.get(j).distance > 1; j--) {
                    if (arrayList.get(j).distance > fix_distance) {
                        arrayList.get(j).distance = fix_distance;
                    }
                    arrayList.get(j).index = i - j;
                    fix_distance++;
                }
            } else {
                // No break: the word takes the running count, and the open run's indexes are
                // refreshed so that each one counts words up to the current position.
                arrayList.get(i).distance = distance;
                for (int j = i0; j > 0 && arrayList.get(j).distance > 1; j--) {
                    arrayList.get(j).index = i - j;
                }
            }
            // The counter advances for every word, so a word three places after a break gets
            // distance 3 unless a rule above reset it.
            distance++;
        }

        // The list must not be empty, since element 0 is read unchecked; it seeds the packet's
        // current sentence.
        String sent = arrayList.get(0).text;
        WordItem w2 = new WordItem(arrayList.get(0).text, 0);
        w2.starttime = arrayList.get(0).startTime;
        w2.duration = arrayList.get(0).duration;
        packet.getCurrentItem().addWordItem(w2);

        // Second pass: each later word either joins the current sentence, closes it, or starts a
        // new one, depending on the marks from the first pass.
        for (int i = 1; i < arrayList.size(); i++) {
            AnalyticsModel.getInstance().logLongMessage( arrayList.get(i).toString()  );
            WordItem w = new WordItem(arrayList.get(i).text, 0);
            w.starttime = arrayList.get(i).startTime;
            w.duration = arrayList.get(i).duration;
            // A break word longer than 1.0 closes the sentence instead of opening one: it is
            // appended, then a new empty sentence is started for the words that follow.
            if (arrayList.get(i).distance == 1 && arrayList.get(i).duration > 1.0) {
                packet.getCurrentItem().addWordItem(w);
                sent += " " + arrayList.get(i).text;
                AnalyticsModel.getInstance().logLongMessage(sent);
                packet.items.add(new TextSentenceItem());
            } else if (arrayList.get(i).distance == 1 && packet.getCurrentItem().getWordItemSize() > 0 || arrayList.get(i).distance >= 4 && arrayList.get(i).distance <= arrayList.get(i - 1).distance && packet.getCurrentItem().getWordItemSize() > 4 || packet.getCurrentItem().getWordItemSize() > 1 && StopWordFilter.isStopWord(arrayList.get(i).text) || arrayList.get(i).index > 5 && packet.getCurrentItem().getWordItemSize() > 2 && arrayList.get(i).text.toLowerCase().equals("and") || packet.getCurrentItem().getWordItemSize() > 6 && arrayList.get(i).index > 2) {
                packet.items.add(new TextSentenceItem());
                packet.getCurrentItem().addWordItem(w);
                AnalyticsModel.getInstance().logLongMessage(sent);
                sent = arrayList.get(i).text;
            }else{
                packet.getCurrentItem().addWordItem(w);
                sent += " " + arrayList.get(i).text;
            }
        }
    }
    /**
     * Handles one parsed job result: it records density and log data, builds or defers the
     * packet's sentences, shows any packets now ready in order when autoEmphasize is on, and
     * finishes the run when isAllDone holds. Both poll timers and checkResultsTask call it.
     */
    public void onTranscriptReceived(String transcript, AwsTranscribeJson json, AudioPacket packet)
    {
        try {
            double lw = 0;
            if (json.results != null) {
                if (json.results.items != null && json.results.items.size() > 0) {
                    // lw is the share of the packet covered up to the last recognized item's end.
                    // Example: a last end_time of 4.2 in a packet of duration 6 gives 0.70; no
                    // items leaves it 0.
                    lw = json.results.items.get(json.results.items.size() - 1).end_time / packet.getDuration();
                }

            }

            // Packets of duration 5 or less stay out of the density average, so short tail packets
            // do not pull it down.
            if (packet.getDuration() > 5) {
                densitySum += lw;
                densityCount++;
            }
            // Low coverage on a long packet (under 65%) sets AudioAnalyzer.sentencesDone.
            if (lw < 0.65 && packet.getDuration() > 5) {

                AudioAnalyzer.getInstance().sentencesDone = true;
            }
            String tm = "";

            // Send and receive clocks are formatted as HHmmss. Within this class only the final
            // poller sets endTime, so results picked up by the 7000 ms poller log an empty receive
            // time.
            tm=" sent: " + (packet.startTime != null? new SimpleDateFormat("HHmmss", Locale.US).format(packet.startTime) : "") +  " receive: "+(packet.endTime != null? new SimpleDateFormat("HHmmss", Locale.US).format(packet.endTime) : "");
            Pair<String,String> er = new Pair<String,String>(  "recognizedPack" + packet.index,AnalyticsModel.getInstance().getTimeOfDay() + " lw%"+String.format("%1$,.2f", lw) +tm+ " t:"+(transcript != null ? transcript : ""));
            AnalyticsModel.getInstance().logInfo(er.first + ":" + er.second);

            eventParams.add(er);
        } catch (Exception e2) {
            AnalyticsModel.getInstance().logError("",e2);
        }


        try {

            // In trial mode the text and raw items are only stored. isReady stays false until
            // alignWithTeleprompter runs, because alignment has to happen in packet order.
            if (AudioAnalyzer.getInstance().trialMode) {
                packet.text = transcript;
                packet.textReady=true;
                packet.isReady=false;
                // Stored by packet index; alignWithTeleprompter reads them back from here.
                packetAwsItems.put(packet.index, json.results.items);

            }else {
                // Outside trial mode the words go straight into sentences, and
                // splitWordInfoToSentences sets isReady.
                splitWordInfoToSentences(transcript, json, packet);
            }
        }catch (Exception e) {
            AnalyticsModel.getInstance().logError("splitWordInfoToSentencesComplex " + transcript, e);
        }

        ///   enable emphasis
        if (AudioAnalyzer.getInstance().autoEmphasize) {
            // Both poll timers call this method, so display and alignment are serialized on the
            // packets list.
            synchronized (packets ){

            boolean requestScroll=false;
            if (AudioAnalyzer.getInstance().trialMode){
                // The walk stops at the first packet without text. alignWithTeleprompter moves the
                // shared word position (retryCount, lastAlignedEndTime) forward, so packet 2 is
                // not aligned before packet 1 has text, even when packet 2's result arrived first.
                for (int i = 0; i < packets.size() && packets.get(i).textReady; i++) {
                    if (!packets.get(i).isReady) {
                        // Each pending packet is aligned with its own recognized items.
                        alignWithTeleprompter(packets.get(i).text, packetAwsItems.get(packets.get(i).index), packets.get(i));
                    }
                    if (!packets.get(i).delivered) {
                        displayPacket(packets.get(i));
                        requestScroll=true;

                    }
                }
            }else {

                // Outside trial mode the walk stops at the first packet that is not ready, which
                // keeps the display in index order.
                for (int i = 0; i < packets.size() && packets.get(i).isReady; i++) {

                   if (!packets.get(i).delivered) {
                        displayPacket(packets.get(i));
                       requestScroll=true;
                   }
                }
            }
            // The seek is asked for only when this pass showed something and the result that
            // triggered it was not packet 0.
            if (requestScroll&&packet.index>0) {
                DisplayModel.getInstance().callback.seekToTime(-1L);
            }
            }
            UserStatsNew.getInstance().sentPacketsReturned++;
        }
        // Checked on every result, so the last packet to arrive finishes the run without waiting
        // for another poll pass.
        if (isAllDone()) {
            finishAnalysis();
            return;
        }
    }

    /**
     * Logs, labels and uploads one packet and adds it to packets. Packet 0 also starts the poll
     * timer. It does nothing after a failure, and any exception aborts the whole run.
     */
    public void sendPacket(final AudioPacket audioPacket) {
        if (failed) return;
        try {
            String s12="";
            for (Pair<Double,Double> s:audioPacket.pairs
            ) {
                s12+=" st:"+s.first+" d:"+s.second+" ";

            }
            // The logged duration treats the audio as 2 bytes per sample at 16000 samples per
            // second: a size of 64000 logs "dur:2.0".
            packetLogParams.add(new Pair("packLog"+ String.valueOf(packets.size()), "dur:" + String.valueOf((double)audioPacket.audio.size() / 2 / 16000.0d) + " segs:" + String.valueOf(audioPacket.pairs.size()) + " " + s12));

            // An empty packet is neither uploaded nor added to packets, so it gets no index and is
            // never polled; AudioAnalyzer.analyzed is set instead.
            if (audioPacket.audio.size() == 0) {
                AudioAnalyzer.getInstance().analyzed = true;
                // empty packet
                AnalyticsModel.getInstance().logMessage("empty packet");

                return;
            }
            if (audioPacket.audio.size() > 0 && !failed) {
                AnalyticsModel.getInstance().logInfo("pack_sent " + packets.size() + " dur:" + audioPacket.getDuration() + " segs:" + audioPacket.pairs.size());
                // The index is the list size before the add below, so indexes run 0, 1, 2… in send
                // order, as isAllDone, the display walks and the alignment rules expect.
                audioPacket.index = packets.size();// index of packet

                // The date is taken in UTC, so the label's date folders do not depend on the
                // device time zone.
                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String strDate = df.format(new Date());
                String squash = getSquashLevel(audioPacket);

                String lc = VideoProjectManager.getInstance().localeTag;
                // The locale tag goes into the label, cut to at most 7 characters: "zh-HK" stays
                // as it is, and a longer tag keeps its first 7.
                if (VideoProjectManager.getInstance().localeTag.length() < 7) {
                    lc = VideoProjectManager.getInstance().localeTag;
                } else {
                    lc = VideoProjectManager.getInstance().localeTag.substring(0, 7);
                }
                // The label has the form
                // wisper_transcribe/YYYY/MM/DD/aud/<userID>_<locale>_<created_time_id>_<index>.wav,
                // with every space replaced by '_'. The same label is used later to look up the
                // job result.
                audioPacket.label = ("wisper_transcribe/" + strDate.substring(0, 4) + "/" + strDate.substring(4, 6) + "/" + strDate.substring(6, 8) + "/aud/" + UserStatsNew.getInstance().userID + "_" + lc + "_" + VideoProjectManager.getInstance().getProject().created_time_id + "_" + audioPacket.index + ".wav").replace(" ", "_");

                AudioUploader.getInstance().logAudioFile(audioPacket, bucketName, audioPacket.label);
                // Only packet 0 starts polling; later packets are picked up because the timer
                // walks the whole list on every pass.
                if (audioPacket.index==0)
                {

                    AnalyticsModel.getInstance().logEventSimple("awsTranscribe");
                    pollTimer  = new Timer();

                    // The first pass runs 7000 ms after packet 0 and then every 7000 ms. The
                    // packet is added to the list right after scheduling, well before that first
                    // pass.
                    pollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // execute task
                            try {
                                for (AudioPacket packet : packets) {
                                    if (!packet.isReady) {
                                        String s = getTranscriptionResult(packet);
                                        if (!s.equals("")) {
                                            AwsTranscribeJson s2 = parseTranscribeJson(s);
                                            if (s2 == null) { packet.isReady = true; continue; }
                                            onTranscriptReceived(s2.results.transcripts.get(0).transcript, s2, packet);
                                        }

                                    }
                                }
                                // When every result is in, the run finishes from this timer thread
                                // and the timer stops itself.
                                if (isAllDone()) {
                                    finishAnalysis();
                                    pollTimer.cancel();
                                }else {

                                    // After the sender declares the end, this timer cancels itself
                                    // and starts finalPollTimer once; the null check keeps a
                                    // second final timer from being created.
                                    if (allPacketsSent && finalPollTimer==null) {
                                        try {

                                            pollTimer.cancel();
                                            pollTimer=null;
                                        }catch (Exception e) {

                                        }
                                        if (finalPollTimer==null) {

                                            finalPollTimer = new Timer();
                                            // The final poller starts after 2000 ms and repeats
                                            // every 2000 ms, so the last results are picked up
                                            // sooner than with the 7000 ms cadence.
                                            finalPollTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // execute task
                                                    try {
                                                        for (AudioPacket packet : packets) {
                                                            if (!packet.isReady) {
                                                                String s = getTranscriptionResult(packet);
                                                                if (!s.equals("")) {
                                                                    // Stamps the receive time before parsing, so
                                                                    // onTranscriptReceived can log it.
                                                                    packet.endTime = new Date();
                                                                    AwsTranscribeJson s2 = parseTranscribeJson(s);
                                                                    if (s2 == null) { packet.isReady = true; continue; }
                                                                    onTranscriptReceived(s2.results.transcripts.get(0).transcript, s2, packet);
                                                                }

                                                            }
                                                        }
                                                        if (isAllDone()) {
                                                            // The final timer is cancelled and cleared after the
                                                            // finish, so a later reset finds nothing left to
                                                            // cancel.
                                                            finishAnalysis();
                                                            finalPollTimer.cancel();
                                                            finalPollTimer=null;
                                                        }
                                                    } catch (Exception e) {
                                                        AnalyticsModel.getInstance().logErrorAndEvent(" ",e);
                                                    }
                                                }

                                            }, 2000, 2000);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AnalyticsModel.getInstance().logErrorAndEvent(" ",e);
                            }
                        }

                    }, 7000, 7000);

                }
                // Counted only for non-empty packets, matching the sentPacketsReturned count in
                // onTranscriptReceived.
                UserStatsNew.getInstance().sentPackets++;
                packets.add(audioPacket);

                return;
            }
        } catch (Exception e2) {
            // The failure is logged under the next packet number before abortProcessing stops the
            // timers and reports it.
            packetLogParams.add(new Pair<String,String>("packLog"+ String.valueOf(packets.size()), "sendFailed:" + e2.getMessage()));
            abortProcessing(e2.getMessage());
        }

    }

    /**
     * Converts one packet's recognized items into timed sentences: punctuation is merged into
     * words, packet-local times become source times, break rules mark the words, and the words are
     * grouped into packet.items. It ends by emphasizing and marking the packet ready.
     */
    public void splitWordInfoToSentences(String transcript, AwsTranscribeJson json,AudioPacket packet)
    {
        // Adding second minus first of a pair turns a packet-local time into a source time.
        // Example: pair (0, 10) gives an offset of 10, so a word at 1.5 lands at 11.5.
        double audioOffset = packet.pairs.get(0).second - packet.pairs.get(0).first;
        // 6E18 works as "no next pair": no word time can exceed it, so the offset never switches.
        double nextOffset = 6E18;
        if (packet.pairs.size()>1)
        {
            nextOffset = packet.pairs.get(1).first;
        }
        // A packet with no recognized items is ready with no sentences and skips the emphasis
        // step.
        if (json.results.items.size() == 0) {
            // no speech in Packet
            packet.isReady = true;
            return;
        }
            List<AwsItem> allItems = new ArrayList<>(json.results.items.size());

            VideoProjectManager.getInstance().getProject().checkIsRtl();
            boolean rtl=VideoProjectManager.getInstance().getProject().isRtlLanguage;
            for(AwsItem item : json.results.items) {
                // Punctuation items are appended to the previous word's text ("hello" + "," →
                // "hello,"), which is what the punctuation break rule below looks at. A leading
                // punctuation item stays as a word of its own.
                if (Objects.equals(item.type, "punctuation") && allItems.size()>0)
                {
                    allItems.get(allItems.size()-1).alternatives.get(0).content+=item.alternatives.get(0).content;
                }
                else
                {
                    allItems.add(item);
                }
            }
            try {
                remainingWords = allItems.size();
                List<TextSegment> tmp_sentences = new ArrayList<>(remainingWords);
                int wi = 0;
                for(AwsItem word: allItems) {
                    String w = word.alternatives.get(0).content;
                    TextSegment t = new TextSegment(w);
                    // Crossing the next pair's start switches to that pair's offset. Example:
                    // pairs (0, 10) and (5, 30); a word starting at 6 gets offset 25, so it lands
                    // at 31. At most one pair is passed per word.
                    if (word.start_time > nextOffset) {
                        audioOffset = packet.pairs.get(wi+1).second - packet.pairs.get(wi+1).first;
                        if (packet.pairs.size()>wi+2)
                        {
                            nextOffset = packet.pairs.get(wi+2).first;
                        }else {
                            nextOffset = 6E18;

                        }
                        wi++;
                    }

                    // The duration uses end_time plus the same offset, so a word is never split
                    // across two pairs' offsets.
                    t.startTime = word.start_time +audioOffset;
                    t.duration = word.end_time +audioOffset - t.startTime;
                    AnalyticsModel.getInstance().logInfo("splitWordInfoToSentences tg:"+audioOffset+ " text:"+t.text +" : "+t.startTime+ " : "+t.getEndTime());
                    t.confidence = (float)word.alternatives.get(0).confidence;
                    tmp_sentences.add(t);
                    remainingWords--;
                }
                remainingWords = tmp_sentences.size();
                // Same distance and index marking as in splitIntoSentences, except that a break
                // word's own index is not set, back-filled indexes count i − j, and stop words do
                // not break.
                int distance = 1;
                for (int i = 0; i < tmp_sentences.size(); i++) {
                    int i0 = i - 1;

                    if (i0 > -1 && tmp_sentences.get(i).startTime > tmp_sentences.get(i0).startTime + tmp_sentences.get(i0).duration + 1.0d) {
                        tmp_sentences.get(i).distance = 1;
                        for (int j = i0; j > 0 && tmp_sentences.get(j).distance > 1; j--) {
                            tmp_sentences.get(j).index = i - j;
                        }
                        distance = 1;
                    } else if (i0 > -1 && (tmp_sentences.get(i0).text.endsWith("?") || tmp_sentences.get(i0).text.endsWith("!") || tmp_sentences.get(i0).text.endsWith(".") || tmp_sentences.get(i0).text.endsWith(","))) {
                        tmp_sentences.get(i).distance = 1;
                        for (int j2 = i0; j2 > 0 && tmp_sentences.get(j2).distance > 1; j2--) {
                            tmp_sentences.get(j2).index = i - j2;
                        }
                        distance = 1;
                    } else {
                        if (tmp_sentences.get(i).duration > 0.6d) {
                            tmp_sentences.get(i).distance = 1;
                            if (i0 > 0 && tmp_sentences.get(i0).distance == 1) {
                                if (tmp_sentences.get(i0).duration > tmp_sentences.get(i).duration) {
                                    tmp_sentences.get(i).distance = 2;
                                    distance = 2;
                                } else {
                                    tmp_sentences.get(i0).distance = 2;
                                    distance = 1;
                                }
                            } else {
                                distance = 1;
                            }
                            int fix_distance = 2;
                            for (int j3 = i0; j3 > 0 && tmp_sentences.get(j3).distance > 1; j3--) {
                                if (tmp_sentences.get(j3).distance > fix_distance) {
                                    tmp_sentences.get(j3).distance = fix_distance;
                                }
                                tmp_sentences.get(j3).index = i - j3;
                                fix_distance++;
                            }
                        } else {
                            tmp_sentences.get(i).distance = distance;

                            for (int j4 = i0; j4 > 0 && tmp_sentences.get(j4).distance > 1; j4--) {
                                tmp_sentences.get(j4).index = i - j4;
                            }
                        }
                    }
                    distance++;
                }
                String sent = tmp_sentences.get(0).text;
                WordItem w2 = new WordItem(tmp_sentences.get(0).text, 0);
                w2.starttime = tmp_sentences.get(0).startTime;
                w2.duration = tmp_sentences.get(0).duration;
                packet.getCurrentItem().addWordItem(w2);
                for (int i = 1; i < tmp_sentences.size(); i++) {
                    AnalyticsModel.getInstance().logLongMessage( tmp_sentences.get(i).toString());
                    WordItem w_ = new WordItem(tmp_sentences.get(i).text, 0);
                    w_.starttime = tmp_sentences.get(i).startTime;
                    w_.duration = tmp_sentences.get(i).duration;

                    // Sentence grouping follows the same rules as in splitIntoSentences, except
                    // that the stop-word rule is absent.
                    if (tmp_sentences.get(i).distance == 1 && tmp_sentences.get(i).duration > 1) {
                        packet.getCurrentItem().addWordItem(w_);
                        sent += " " + tmp_sentences.get(i).text;
                        AnalyticsModel.getInstance().logLongMessage(sent);
                        packet.items.add(new TextSentenceItem());
                    } else if ((tmp_sentences.get(i).distance == 1 && packet.getCurrentItem().getWordItemSize() > 0) || (tmp_sentences.get(i).distance >= 4 && tmp_sentences.get(i).distance <= tmp_sentences.get(i - 1).distance && packet.getCurrentItem().getWordItemSize() > 4) || ((tmp_sentences.get(i).index > 5 && packet.getCurrentItem().getWordItemSize() > 2 && tmp_sentences.get(i).text.toLowerCase().equals("and")) || packet.getCurrentItem().getWordItemSize() > 6 && tmp_sentences.get(i).index > 2)) {
                        packet.items.add(new TextSentenceItem());
                        packet.getCurrentItem().addWordItem(w_);
                        AnalyticsModel.getInstance().logLongMessage( sent);
                        sent =  tmp_sentences.get(i).text;
                    } else {
                        packet.getCurrentItem().addWordItem(w_);
                        sent += " " + tmp_sentences.get(i).text;
                    }
                }
            }catch (Exception ex){
                AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(),ex);


            }
        // packet.isReady is set even when sentence building failed, so polling does not ask for this
        // packet again.
        AudioAnalyzer.getInstance().emphasizeLongestWords(packet.items);
        packet.isReady=true;

    }
    /**
     * Replaces a packet's recognized words with the expected words in AudioAnalyzer.wordItems.
     * Matched words keep their recognized timing, and inserted words share nearby time in
     * proportion to their letters. AudioAnalyzer.retryCount serves as the index of the next
     * unplaced expected word; it and lastAlignedEndTime carry over between packets, so packets
     * must be aligned in index order.
     */
    public void alignWithTeleprompter(String audiopackTranscription, List<AwsItem> items,AudioPacket audioPacket)
    {

        // No stored items means no recognition for this packet. Only the last packet, when it is
        // short (under 3) and expected words remain, gets stub timings; any other packet returns
        // without being marked ready.
        if (items==null)
        {
            if (allPacketsSent&&audioPacket.index + 1 == packets.size() && audioPacket.getDuration() < 3 && AudioAnalyzer.getInstance().retryCount < AudioAnalyzer.getInstance().wordItems.size()&&this.lastAlignedEndTime<AudioAnalyzer.getInstance().durationMs) {
                // create stub
                debugLog.append("\n misssing wiords at end!! "+AudioAnalyzer.getInstance().retryCount+" : "+AudioAnalyzer.getInstance().wordItems.size());

                List<TextSegment> allItems = new ArrayList<>(2);

                // Remaining expected words are laid end to end from just after the last aligned
                // word, each with its own duration and a 0.05 gap.
                double cursor = this.lastAlignedEndTime + 0.1;
                for (int i = AudioAnalyzer.getInstance().retryCount; i < AudioAnalyzer.getInstance().wordItems.size(); i++) {
                    String w = AudioAnalyzer.getInstance().wordItems.get(i).text;
                    TextSegment t = new TextSegment(w);
                    t.startTime = cursor;
                    t.duration = AudioAnalyzer.getInstance().wordItems.get(i).duration;
                    allItems.add(t);
                    cursor += (t.duration + 0.05);
                }
                // Example: lastAlignedEndTime 10, durationMs 12, remaining durations 1.0 and 1.5:
                // the words start at 10.1 and 11.15 and the cursor ends at 12.7. The scale is
                // (12.7 − 12) / (12.7 − 10) ≈ 0.26, so the second word moves to about 10.37 and
                // lasts about 0.39.
                if (cursor > AudioAnalyzer.getInstance().durationMs) {
                    double scale = (cursor - AudioAnalyzer.getInstance().durationMs) / (cursor - this.lastAlignedEndTime);
                    double originOffset = this.lastAlignedEndTime + 0.1;
                    for (TextSegment t : allItems) {
                        t.startTime = (t.startTime - originOffset) * scale + originOffset;
                        t.duration = t.duration * scale;
                    }
                }
                // At least one word reaches this point, because the guard requires retryCount <
                // wordItems.size().
                splitIntoSentences(allItems,audioPacket);
                audioPacket.isReady=true;
            }
            return;
        }

        debugLog.append("\naudioPacket:\t"+audioPacket.index);
        // Offsets work as in splitWordInfoToSentences, but here the switch to the next pair is
        // decided by each item's end time.
        double audioOffset = audioPacket.pairs.get(0).second - audioPacket.pairs.get(0).first;
        double nextOffset = 6E18;
        if (audioPacket.pairs.size()>1)
        {
            nextOffset = audioPacket.pairs.get(1).first;
        }

        // tex is the recognized transcript split on single spaces; it is the side that gets
        // aligned against the expected tokens.
        String[] tex = audiopackTranscription.trim().split(" ");
        debugLog.append("\noffset0:\t"+audioOffset+"\t"+nextOffset);
        try {
            if (audioPacket.index==0) {
                debugLog.append("\nteleprompterEstimation:\n"+ AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().sentences) );
                debugLog.append("\nteleprompterhypotesis:\n"+ AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().wordItems) );
            }

            List<AwsItem> allItems = new ArrayList<>(items.size());

            VideoProjectManager.getInstance().getProject().checkIsRtl();
            // Punctuation is merged into the previous word exactly as in splitWordInfoToSentences,
            // so segment texts carry trailing marks.
            for(AwsItem item : items) {
                if (Objects.equals(item.type, "punctuation") && allItems.size()>0)
                {
                    allItems.get(allItems.size()-1).alternatives.get(0).content+=item.alternatives.get(0).content;
                }
                else
                {
                    allItems.add(item);
                }
            }
            remainingWords = allItems.size();
            List<TextSegment> transcribedSegments = new ArrayList<>(remainingWords);
            int wi = 0;
            for(AwsItem word: allItems) {
                String w = word.alternatives.get(0).content;
                TextSegment t = new TextSegment(w);
                if (word.end_time > nextOffset) {
                    audioOffset = audioPacket.pairs.get(wi+1).second - audioPacket.pairs.get(wi+1).first;
                    wi++;
                    if (audioPacket.pairs.size()>wi+1)
                    {
                        nextOffset = audioPacket.pairs.get(wi+1).first;
                    }else {
                        nextOffset = 6E18;

                    }
                    debugLog.append("\noffset"+wi+":\t"+audioOffset+"\t"+nextOffset);
                }

                t.startTime = word.start_time +audioOffset;
                t.duration = word.end_time +audioOffset - t.startTime;
                t.confidence = (float)word.alternatives.get(0).confidence;
                transcribedSegments.add(t);
                remainingWords--;
            }
            String recognized= AudioAnalyzer.getInstance().buildTimingDump(transcribedSegments).toString();
            debugLog.append("\nrecognized:\n"+ recognized );

            AnalyticsModel.getInstance().logLongMessage( recognized);

            WordAligner aligner = new WordAligner();
            WordAligner.AlignmentResult r;
            // For the last packet, the whole unplaced tail of languageCodes (from retryCount on)
            // is the alignment target, so no expected word is left outside it.
            if (allPacketsSent && audioPacket.index + 1 == packets.size()) {
                try {
                    r = aligner.align(tex, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, AudioAnalyzer.getInstance().languageCodes.length));
                } catch (Exception e) {
                    // If the full-tail alignment throws, it is retried once with the range one
                    // token shorter.
                    r = aligner.align(tex, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, AudioAnalyzer.getInstance().languageCodes.length - 1));
                }
            } else {
                // packet_time is the packet end in source time, computed as in displayPacket:
                // duration 12 with last pair (8, 40) gives 44.
                double packet_time = audioPacket.getDuration() - (audioPacket.pairs.get(audioPacket.pairs.size() - 1).first) + audioPacket.pairs.get(audioPacket.pairs.size() - 1).second;
                int scope;
                if (packet_time - transcribedSegments.get(transcribedSegments.size() - 1).getEndTime() < 1 ) {
                    scope = AudioAnalyzer.getInstance().findWordIndex(packet_time + 2, 1);
                }else {
                    if (AudioAnalyzer.getInstance().retryCount + 1 + (int) (transcribedSegments.size() * 1.2) < AudioAnalyzer.getInstance().languageCodes.length) {
                        scope = AudioAnalyzer.getInstance().retryCount + 1 + (int) (transcribedSegments.size() * 1.2);
                    } else {
                        scope = AudioAnalyzer.getInstance().languageCodes.length - 1;
                    }
                }

                if (scope - AudioAnalyzer.getInstance().retryCount + 1 > (int)(transcribedSegments.size() * 1.3)) {
                    int scopeStart = AudioAnalyzer.getInstance().retryCount;
                    transcribedSegments.size();
                }

                int scopeBigger;
                // Time-based upper bound: the full list for the highest index, otherwise the index
                // findWordIndex returns for 2 past the packet's end.
                if (audioPacket.index == packets.size() - 1) {
                    scopeBigger = AudioAnalyzer.getInstance().languageCodes.length;
                } else {
                    scopeBigger = AudioAnalyzer.getInstance().findWordIndex(packet_time + 2, 1);
                }

                int wordCountScope;
                // Count-based upper bound: retryCount + 1 + 1.2 × the segment count (truncated),
                // capped at length − 1. Example: retryCount 40, 10 segments, 200 tokens → 53.
                if (AudioAnalyzer.getInstance().retryCount + 1 + (int) (transcribedSegments.size() * 1.2) < AudioAnalyzer.getInstance().languageCodes.length) {
                    wordCountScope = AudioAnalyzer.getInstance().retryCount + 1 + (int) (transcribedSegments.size() * 1.2);
                } else {
                    wordCountScope = AudioAnalyzer.getInstance().languageCodes.length - 1;
                }
                WordAligner.AlignmentResult tpAlignmentScoped = aligner.align(tex, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, scopeBigger));
                WordAligner.AlignmentResult audioPack_alignment = aligner.align(tex, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, wordCountScope));
                AnalyticsModel.getInstance().logLongMessage( "maxTimeAlignment \n"+tpAlignmentScoped.toString());
                AnalyticsModel.getInstance().logLongMessage( "wordCountAlignment \n"+audioPack_alignment.toString());

                double scoped_Match = (float) tpAlignmentScoped.getMatchCount() / tpAlignmentScoped.getTargetLength();
                double scoped_edit = (float) (tpAlignmentScoped.substitutions + tpAlignmentScoped.deletions + tpAlignmentScoped.insertions) / tpAlignmentScoped.operations.length;
                double nonscropedMatch = (float) audioPack_alignment.getMatchCount() / audioPack_alignment.getTargetLength();
                double nonscropedEdit = (float) (audioPack_alignment.substitutions + audioPack_alignment.deletions + audioPack_alignment.insertions) / audioPack_alignment.operations.length;
                // Higher match ratio wins; on a tie the lower edit ratio wins, and a full tie goes
                // to the count-based result. Example: both match 0.8, edits 0.3 (time) and 0.25
                // (count) → audioPack_alignment. This choice is only logged; the final one below
                // uses refined ranges.
                WordAligner.AlignmentResult bestAlignment = (scoped_Match == nonscropedMatch ? nonscropedEdit > scoped_edit : scoped_Match > nonscropedMatch) ? tpAlignmentScoped : audioPack_alignment;
                AnalyticsModel.getInstance().logLongMessage( "audiopack:" + audioPacket.index + "\n");
                String alignedString = bestAlignment.toString();
                AnalyticsModel.getInstance().logLongMessage( alignedString);
                debugLog.append(alignedString);

                // count trailing deleted and substituted items of the word count alignment
                int scanOffset = 0;
                // Counts trailing DEL or SUB operations of the count-based alignment (index 0
                // excluded, and only while its first run value is positive); r3 below extends the
                // range by that many tokens.
                int eI = audioPack_alignment.operations.length - 1;
                while (audioPack_alignment.getRun(0).first > 0 && eI > 0 && (audioPack_alignment.operations[eI].equals("DEL") || audioPack_alignment.operations[eI].equals("SUB"))) {
                    scanOffset++;
                    eI--;
                }
                WordAligner.AlignmentResult r3 = aligner.align(tex, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, wordCountScope + scanOffset));

                // count trailing inserted items of the time scoped alignment
                int insertionEndOffset = tpAlignmentScoped.operations.length - 1;
                int insertionCount = 0;
                // Counts trailing INS operations of the time-based alignment under the same run
                // guard; r2 below shortens its range by that many tokens.
                while (tpAlignmentScoped.getRun(0).first > 0 && insertionEndOffset > 0 && tpAlignmentScoped.operations[insertionEndOffset].equals("INS")) {
                    insertionEndOffset--;
                    insertionCount++;
                }
                // When those trailing insertions follow an OK run longer than 2, the non-negative
                // value from findRunBreak is taken off the count, which keeps part of the range.
                if (tpAlignmentScoped.operations[insertionEndOffset].equals("OK") && tpAlignmentScoped.getRun(insertionEndOffset).second > 2) {
                    int t = tpAlignmentScoped.findRunBreak(insertionEndOffset, tpAlignmentScoped.getRun(insertionEndOffset).second);
                    if (t > -1) {
                        insertionCount -= t;
                    }
                }

                WordAligner.AlignmentResult r2 = aligner.align(tex, Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, scopeBigger - insertionCount));

                scoped_Match = (float) r2.getMatchCount() / r2.getTargetLength();
                scoped_edit = (float) (r2.substitutions + r2.deletions + r2.insertions) / r2.operations.length;
                nonscropedMatch = (float) r3.getMatchCount() / r3.getTargetLength();
                nonscropedEdit = (float) (r3.substitutions + r3.deletions + r3.insertions) / r3.operations.length;
                // Same rule as above: match ratio first, then edit ratio, with a full tie going to
                // r3.
                if (scoped_Match == nonscropedMatch ? nonscropedEdit > scoped_edit : scoped_Match > nonscropedMatch) {
                    r = r2;
                } else {
                    r = r3;
                }
            }
            AnalyticsModel.getInstance().logLongMessage( "audiopack:" + audioPacket.index + "\n");
            String alignedString = r.toString();
            AnalyticsModel.getInstance().logLongMessage(alignedString);
            debugLog.append(alignedString);

            // The chosen alignment is written a second time under an "alignmentFix" header in the
            // trace.
            alignedString = r.toString();
            AnalyticsModel.getInstance().logLongMessage(alignedString);
            debugLog.append("\nalignmentFix:\n");
            debugLog.append(alignedString);

            int pl = Math.max(r.getSourceLength(),r.getTargetLength());
            String[] words = new String[pl];
            r.getTargetLength();
            debugLog.append("\n");

            // walk the alignment operations and replace recognized words with teleprompter words
            int i = 0;
            // j walks alignment operations and i walks recognized segments. Branches that insert
            // or skip several words advance both counters themselves, inside the loop.
            int j = 0;
            for(; j<pl; j++ ){
                Pair<Integer,Integer> mis = r.getRun(j);
                // The walk ends once every recognized segment is consumed; the remaining
                // operations are ignored.
                if (i==transcribedSegments.size()) break;
                double startTime=transcribedSegments.get(i).startTime;
                // wordItems is read at retryCount on every pass before the operation is known, so
                // an entry must exist there at every step.
                double startTime2 = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).starttime;

                switch (r.operations[j]) {
                    case "OK":
                    {
                        // A match keeps the recognized timing but takes the expected word's text,
                        // and moves lastAlignedEndTime to its end.
                        this.lastAlignedEndTime = transcribedSegments.get(i).getEndTime();
                        transcribedSegments.get(i).text = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).text;
                        // Only words shorter than 1.0 feed the duration ratio, so long held words
                        // do not skew it.
                        if (transcribedSegments.get(i).duration < 1.0d) {
                            // correct duration
                            double timeCorrection = transcribedSegments.get(i).duration / AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).duration;
                            if(wordDurationCount==0) {
                                averageWordDuration=timeCorrection;
                            }
                            else {
                                // Incremental mean: with a mean of 0.8 over 4 samples, a new ratio
                                // of 1.3 gives (3.2 + 1.3) / 5 = 0.9.
                                averageWordDuration = (averageWordDuration*(wordDurationCount)+timeCorrection)/(wordDurationCount+1);
                            }
                            wordDurationCount++;
                        }
                        AudioAnalyzer.getInstance().retryCount++;
                        i++;
                        debugLog.append("\t OK");
                        break;
                    }

                    case "SUB":
                    {
                        // A substitution is handled like a match, minus the duration statistics.
                        // With a run value of -1 nothing advances except j.
                        if (mis.first != -1) {
                            transcribedSegments.get(i).text = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).text;
                            this.lastAlignedEndTime = transcribedSegments.get(i).getEndTime();
                            AudioAnalyzer.getInstance().retryCount++;
                            i++;
                            debugLog.append("\t SUB");
                        }
                        break;
                    }
                    case "DEL":
                    {
                        // Scans mis.first operations from j. SUB and INS each stand for one
                        // expected word to insert and add its letters to scanLetters; SUB and DEL
                        // count the recognized segments to drop.
                        if (mis.first != -1) {
                            int wordCount = 0;
                            int scanLetters = 0;
                            int delCount = 0;
                            int subCount = 0;
                            for (int s = 0; s < mis.first; s++) {
                                switch (r.operations[j + s]) {
                                    case "DEL":
                                        delCount++;
                                        debugLog.append("\t DDEL");
                                        break;
                                    case "SUB":
                                        debugLog.append("\t DSUB");
                                        scanLetters += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + wordCount).text.length();
                                        wordCount++;
                                        subCount++;
                                        break;
                                    case "INS":
                                        debugLog.append("\t DINS");
                                        scanLetters += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + wordCount).text.length();
                                        wordCount++;
                                        break;
                                    case "OK":
                                        debugLog.append("\t DOK");
                                        break;
                                }
                            }
                            // Inserted words start where the previous segment ends, or at
                            // lastAlignedEndTime at the start of the packet.
                            double cursor;
                            if (i > 0) {
                                cursor = transcribedSegments.get(i - 1).getEndTime();
                            } else {
                                cursor = this.lastAlignedEndTime;
                            }
                            int lastIndex = i + wordCount;
                            double letterDuration;
                            // The letter duration spreads the time up to the end of the last
                            // segment being covered over all letters. When the run holds only DEL
                            // and OK, wordCount and scanLetters are 0, so the value is not finite
                            // but nothing is inserted and the step only drops segments.
                            if (lastIndex > 0) {
                                letterDuration = (transcribedSegments.get(lastIndex - 1).getEndTime() - cursor) / scanLetters;
                            } else {
                                letterDuration = (transcribedSegments.get(0).getEndTime() - cursor) / scanLetters;
                            }
                            List<TextSegment> inserted = new ArrayList<>(2);
                            for (int s = 0; s < wordCount; s++) {
                                String w = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + s).text;
                                inserted.add(new TextSegment(w));
                            }
                            // Example: "cat" and "house" (8 letters) between 2.0 and 3.6 get 0.2
                            // per letter: 2.0–2.6 and 2.6–3.6.
                            for (TextSegment t : inserted) {
                                t.startTime = cursor;
                                t.duration = t.text.length() * letterDuration;
                                cursor += t.duration;
                            }
                            // Segments are removed at the same position i, so each removal shifts
                            // the next one into place.
                            for (int s = 0; s < subCount + delCount; s++) {
                                transcribedSegments.remove(i);
                            }
                            // Inserted in reverse at position i so they end up in their original
                            // order; retryCount advances once per expected word placed.
                            for (int s = inserted.size() - 1; s > -1; s--) {
                                AudioAnalyzer.getInstance().retryCount++;
                                transcribedSegments.add(i, inserted.get(s));
                            }
                            for (int s = 0; s < wordCount; s++) {
                                i++;
                                j++;
                            }
                            // Skips the extra DEL operations of the run on top of the per-word j
                            // steps above and the loop's own increment.
                            if (delCount > 1) {
                                for (int s = 0; s < delCount - 1; s++) {
                                    j++;
                                }
                            }
                        }
                        break;
                    }
                    case "INS":
                    {
                        if (mis.first != -1) {
                            // gap is the silence between the last aligned word and the current
                            // segment, and it decides which of the three insertion branches below
                            // is taken.
                            double gap = transcribedSegments.get(i).startTime - this.lastAlignedEndTime;
                            double cursor = 0.0;
                            // At a packet start that follows earlier aligned words, inserted words
                            // fill the time from just after lastAlignedEndTime up to the start of
                            // the first recognized segment not being replaced.
                            if (i == 0 && this.lastAlignedEndTime > 0.0) {
                                int subCount = 0;
                                int insCount = 0;
                                for (int s = 0; s < mis.first; s++) {
                                    switch (r.operations[j + s]) {
                                        case "DEL":
                                            debugLog.append("\t IDEL1");
                                            break;
                                        case "SUB":
                                            subCount++;
                                            debugLog.append("\t ISUB1");
                                            break;
                                        case "INS":
                                            insCount++;
                                            debugLog.append("\t IINS1");
                                            break;
                                        case "OK":
                                            debugLog.append("\t IOK1");
                                            break;
                                    }
                                }
                                double nextStart = transcribedSegments.get(i + subCount).startTime;
                                List<TextSegment> inserted = new ArrayList<>(mis.first);
                                int scanLetters = 0;
                                int wordCount = subCount + insCount;
                                for (int s = 0; s < wordCount; s++) {
                                    String w = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + s).text;
                                    TextSegment t = new TextSegment(w);
                                    inserted.add(t);
                                    scanLetters += t.text.length();
                                }
                                double start = this.lastAlignedEndTime + 0.1;
                                // Example: lastAlignedEndTime 5.0, next start 6.1, words "to" and
                                // "be" (4 letters): 1.0 / 4 = 0.25 per letter, giving 5.1–5.6 and
                                // 5.6–6.1.
                                double letterDuration = (nextStart - start) / scanLetters;
                                for (TextSegment t : inserted) {
                                    t.startTime = start;
                                    t.duration = t.text.length() * letterDuration;
                                    start += t.text.length() * letterDuration;
                                }
                                for (int s = 0; s < subCount; s++) {
                                    transcribedSegments.remove(i);
                                }
                                for (int s = inserted.size() - 1; s > -1; s--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    transcribedSegments.add(i, inserted.get(s));
                                }
                                for (int s = 0; s < wordCount; s++) {
                                    i++;
                                }
                                for (int s = 0; s < wordCount - 1; s++) {
                                    j++;
                                }
                                // Moved to the end of the last inserted word so the next insertion
                                // starts after it.
                                this.lastAlignedEndTime = inserted.get(inserted.size() - 1).getEndTime();
                            } else if (gap > 1.0) {
                                int insCount = 0;
                                int subCount = 0;
                                for (int s = 0; s < mis.first; s++) {
                                    switch (r.operations[j + s]) {
                                        case "DEL":
                                            debugLog.append("\t IDEL2");
                                            break;
                                        case "SUB":
                                            subCount++;
                                            debugLog.append("\t ISUB2");
                                            break;
                                        case "INS":
                                            insCount++;
                                            debugLog.append("\t IINS2");
                                            break;
                                        case "OK":
                                            debugLog.append("\t IOK2");
                                            break;
                                    }
                                }
                                List<TextSegment> inserted = new ArrayList<>(2);
                                int scanLetters = 0;
                                int wordCount = insCount + subCount;
                                for (int s = 0; s < wordCount; s++) {
                                    String w = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + s).text;
                                    inserted.add(new TextSegment(w));
                                    scanLetters += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + s).text.length();
                                }
                                if (i > 0) {
                                    cursor = transcribedSegments.get(i - 1).getEndTime();
                                }
                                double letterDuration = (transcribedSegments.get(i).getEndTime() - cursor) / scanLetters;
                                this.lastAlignedEndTime = transcribedSegments.get(i).getEndTime();
                                for (TextSegment t : inserted) {
                                    t.startTime = cursor;
                                    t.duration = t.text.length() * letterDuration;
                                    cursor += t.duration;
                                }
                                for (int s = 0; s < subCount; s++) {
                                    transcribedSegments.remove(i);
                                }
                                for (int s = inserted.size() - 1; s > -1; s--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    transcribedSegments.add(i, inserted.get(s));
                                }
                                for (int s = 0; s < wordCount; s++) {
                                    i++;
                                }
                                for (int s = 0; s < wordCount - 1; s++) {
                                    j++;
                                }
                            } else {
                                // Without a long pause, the current segment plus up to delCount
                                // following ones are replaced in place, and their combined span is
                                // shared by letter among the covered and inserted words.
                                List<TextSegment> inserted = new ArrayList<>(2);
                                int insCount = 0;
                                int delCount = 0;
                                for (int s = 0; s < mis.first; s++) {
                                    switch (r.operations[j + s]) {
                                        case "DEL":
                                            delCount++;
                                            debugLog.append("\t IDEL3");
                                            break;
                                        case "SUB":
                                            insCount++;
                                            delCount++;
                                            debugLog.append("\t ISUB3");
                                            break;
                                        case "INS":
                                            insCount++;
                                            debugLog.append("\t IINS3");
                                            break;
                                        case "OK":
                                            debugLog.append("\t IOK3");
                                            break;
                                    }
                                }
                                int scanLetters = transcribedSegments.get(i).text.length();
                                for (int s = 0; s < delCount; s++) {
                                    int next = i + 1 + s;
                                    if (next < transcribedSegments.size()) {
                                        scanLetters += transcribedSegments.get(next).text.length();
                                    }
                                }
                                for (int s = 0; s < insCount; s++) {
                                    // Inserted texts in this branch come from the alignment's
                                    // alignedWords at the operation positions, not from wordItems,
                                    // although retryCount still advances for each one.
                                    String w = r.alignedWords[j + s];
                                    inserted.add(new TextSegment(w));
                                    scanLetters += r.alignedWords[j + s].length();
                                }
                                int lastIndex = i + delCount;
                                // lastIndex = i + delCount must be a valid segment index, since
                                // its end time is read without a bounds check.
                                double letterDuration = (transcribedSegments.get(lastIndex).getEndTime() - transcribedSegments.get(i).startTime) / scanLetters;
                                double start = transcribedSegments.get(i).startTime;
                                this.lastAlignedEndTime = transcribedSegments.get(lastIndex).getEndTime();
                                for (TextSegment t : inserted) {
                                    t.startTime = start;
                                    t.duration = t.text.length() * letterDuration;
                                    start += t.duration;
                                }
                                for (int s = 0; s < delCount; s++) {
                                    transcribedSegments.remove(i);
                                }
                                for (int s = inserted.size() - 1; s > -1; s--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    transcribedSegments.add(i, inserted.get(s));
                                }
                                for (int s = 0; s < inserted.size(); s++) {
                                    i++;
                                }
                                for (int s = 0; s < inserted.size() - 1; s++) {
                                    j++;
                                }
                                // Pushes the following segment's start past the inserted words.
                                // Example: inserted words end at 3.4 and the next segment starts
                                // at 3.2, so it now starts at 3.4 and loses 0.2 of its duration.
                                double overlap = i < transcribedSegments.size() ? start - transcribedSegments.get(i).startTime : 0;
                                if (overlap > 0.0) {
                                    transcribedSegments.get(i).startTime += overlap;
                                    transcribedSegments.get(i).duration -= overlap;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Recognized segments left over after the walk had no expected word matched to them
            // and are dropped.
            if (i<transcribedSegments.size() )
            {
                debugLog.append("\nremoving words:\n");

                while(i<transcribedSegments.size()) {
                    transcribedSegments.remove(i);

                }
            }



            // The last packet receives every expected word still unplaced, spaced 0.1 apart from
            // just after lastAlignedEndTime, so the whole word list ends up in the captions.
            if (allPacketsSent&&audioPacket.index + 1 == packets.size() && AudioAnalyzer.getInstance().retryCount<AudioAnalyzer.getInstance().wordItems.size()) {
                List<TextSegment> allItems2 = new ArrayList<>(2);

                double cursor = this.lastAlignedEndTime + 0.1;
                for (int k = AudioAnalyzer.getInstance().retryCount; k < AudioAnalyzer.getInstance().wordItems.size(); k++) {
                    String w = AudioAnalyzer.getInstance().wordItems.get(k).text;
                    TextSegment t = new TextSegment(w);
                    t.startTime=cursor;
                    t.duration=AudioAnalyzer.getInstance().wordItems.get(k).duration;
                    allItems2.add(t);
                    cursor += (t.duration+0.1);
                }
                if (cursor>AudioAnalyzer.getInstance().durationMs)
                {
                    // Scaled the same way as in the stub path when the laid-out words run past
                    // durationMs.
                    double scale = (cursor-AudioAnalyzer.getInstance().durationMs)/(cursor-this.lastAlignedEndTime);
                    double originOffset = this.lastAlignedEndTime + 0.1;
                    for (TextSegment t :allItems2 ) {

                        t.startTime=(t.startTime-originOffset)*scale+originOffset;
                        t.duration=t.duration*scale;
                    }
                }
                transcribedSegments.addAll(allItems2);
            }
                recognized= AudioAnalyzer.getInstance().buildTimingDump(transcribedSegments).toString();
                debugLog.append("\naligened:\n"+ recognized );

                AnalyticsModel.getInstance().logLongMessage( recognized);

                // splitIntoSentences reads element 0, so an empty result is skipped.
                if (transcribedSegments.size()>0) {
                    splitIntoSentences(transcribedSegments, audioPacket);
                }
        } catch (Exception e) {
            // Any failure in the alignment is logged with its stack trace in the trace, and the
            // packet still goes on to be marked ready below.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(),e);
            debugLog.append("\nerror \t"+e.getMessage()+"\n"+ AnalyticsModel.getInstance().getStackTraceString(e) );
        }

        // The trace for this packet is added to the CSV content and then started afresh, so each
        // call's trace holds a single packet.
        AnalyticsModel.getInstance().logLongMessage( debugLog.toString());
        AnalyticsModel.getInstance().csvContent.append( debugLog );
        debugLog = new StringBuilder();

        // Runs even after an alignment error; setting isReady last is what lets the display walk
        // and isAllDone move past this packet.
        AudioAnalyzer.getInstance().emphasizeLongestWords(audioPacket.items);
        audioPacket.isReady=true;
    }

    /**
     * Prepares a new run: it stops both poll timers, replaces the per-run lists and counters, and
     * builds a fresh subscription manager. AudioAnalyzer's retryCount, which alignment uses as its
     * position, is not touched here.
     */
    public void reset() {
        cancelPollTimers();
        // packets, packetLogParams, eventParams and debugLog are first created here, so this must
        // be called before sendPacket, onAllPacketsSent or any finish path.
        packets = new ArrayList(3);
        packetLogParams = new ArrayList(1);
        allPacketsSent = false;
        failed = false;
        analysisFinished = false;
        lastAlignedEndTime = 0;
        averageWordDuration = 0;
        wordDurationCount = 0;
        densitySum = 0;
        densityCount = 0;
        packetAwsItems.clear();
        debugLog = new StringBuilder();

        eventParams = new ArrayList();
        // An existing context is kept, and only a missing one is taken from AudioAnalyzer.
        Context ctx = context;
        if (ctx == null) {
            ctx = AudioAnalyzer.getInstance().context;
        }
        context = ctx;
        // The manager is rebuilt on each reset using the context chosen above.
        subscriptionManager = new AndroidSubscriptionManager(context);
    }


}
