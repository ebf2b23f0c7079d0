/*
 * Sends audio packets out for speech transcription, polls for their timed-word JSON transcripts,
 * turns the words into caption sentences and hands them to DisplayModel and AudioAnalyzer.
 * sendPacket gives each non-empty AudioPacket a sequential index and a dated, priority-tagged
 * label, passes it to AudioUploader, and from packet 0 on starts a timer that reads back
 * transcripts for packets that are not ready. Each transcript is parsed, emptied if its whole text
 * is a known hallucination, and given to onRecognized. onRecognized either splits the words into
 * sentences directly or, in trial mode, first aligns them against AudioAnalyzer's reference words
 * with alignWords. Ready packets are rendered in index order, and once input is finished and every
 * packet is ready, sendAnalysis or finishProcessing logs the analysis and reports to
 * AudioAnalyzer; init must run first because it creates the lists the timer threads iterate.
 */
package com.calbetia.autocapCommon.preprocess;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.IgnoreMethods;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.preprocess.whisper.WhisperJson;
import com.calbetia.autocapCommon.preprocess.whisper.WhisperSegment;
import com.calbetia.autocapCommon.preprocess.whisper.WhisperWord;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import app.audio.AudioPacket;
import app.audio.AudioUploader;
import app.analysis.TextSegment;
import app.data.StopWordFilter;
import app.data.WordAligner;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WhisperTranscriber {

    /**
     * Lazily created shared instance; every caller of getInstance works on the same packet list
     * and flags, so init is what prepares them for a new project.
     */
    private static WhisperTranscriber instance;
    public static WhisperTranscriber getInstance(){
        if(instance==null){
            instance = new WhisperTranscriber();
        }
        return instance;
    }
    Context context;
    /**
     * Packets in send order. sendPacket sets each index to the list size just before adding it, so
     * a packet's index equals its position, and the in-order rendering loops and the "last packet"
     * checks in alignWords depend on that.
     */
    List<AudioPacket> packets; // List to hold packets
    int pendingCount = 0;
    /**
     * Set by stopWithError; once true, sendPacket returns at once and no further packets are
     * queued.
     */
    boolean stopped = false;
    /**
     * Set by markInputFinished and cleared by init. allPacketsDone needs it, the poll timer
     * switches to the faster retry timer only after it, and alignWords treats the highest index as
     * final only when it is set.
     */
    boolean inputFinished = false;
    /**
     * End time of the last word that alignWords placed, on the timeline produced by the pair
     * offsets. It survives from one packet to the next so that words inserted at the start of a
     * packet, and leftover words after the final packet, can be placed after the previous packet's
     * last word.
     */
    double lastWordEnd = 0;
    Timer initialTimer;
    Timer retryTimer;
    /**
     * Running mean of recognized-duration divided by reference-duration, updated in alignWords for
     * matched words shorter than one second; ratioSamples counts how many values are in the mean.
     */
    double averageRatio = 0;
    int ratioSamples = 0;
    /**
     * Sum and count of last-word-end ratios from onRecognized, taken only for packets longer than
     * 5 seconds; finishProcessing divides one by the other for the logged average density.
     */
    double densitySum;
    int densityCount;
    boolean active = false;
    /**
     * Makes sendAnalysis run its body once per init, even though several timer ticks and
     * onRecognized calls can find every packet done.
     */
    private boolean analysisSent = false;
    String transcribeEngine = "transcribe_eng";

    /**
     * packLogs collects one entry per sendPacket call and is logged when input finishes;
     * eventParams gathers per-packet recognition entries and project details for the final
     * analysis event.
     */
    List<Pair<String, String>> packLogs;
    List<Pair<String, String>> eventParams;


    /**
     * Whole-transcript texts that are discarded as if the packet had no speech. isHallucination
     * compares the trimmed text for exact, case-sensitive equality, so an entry that appears
     * inside a longer transcript does not match.
     */
    final Set<String> hallucinations = new HashSet<>(Arrays.asList("Thank you.", ".", "اشتركوا في القناة", "شكر", "ترجمة سلمى حداد", "موسيقى", "Amen.",  "I'm sorry.", "Gràcies", "作 词  李 宗 盛","谢谢 大家", "Hvala što pratite kanal.", "Titulky vytvořil PavelK.", "Tak for at du så med.", "Danske tekster af Lars Kjeldsen", "Ja, een duidelijke 50-year-old.", "...", "***", "Kiitos!", "Merci.", "Vielen Dank.", "*Asks for permission to transcribe data, then infinite processing*", "תודה.","תודה רבה.", "कर दो","NAMASTE","Köszönöm!","Terima kasih.","Grazie.","ご 視 聴 ありがとうございました", "ありがとうございました", "감사합니다.","Terima kasih kerana menonton!","Teksting av Lars Kjeldsen","Dziękuję.", "E aí", "Tchau.","Să vă mulțumim pentru vizionare!", "Продолжение следует...","Ďakujem za pozornosť.", "Gracias.","Tack till elever och personal vid Säkerhetssäkerhetssäkerheten", "Textning.nu","Välkommen tillbaka till min kanal!","\u0e2a \u0e27 \u0e31 \u0e2a \u0e14 \u0e35 \u0e04\u0e23 \u0e31 \u0e1a \u0e17 \u0e38 \u0e01 \u0e04\u0e19","abone ol","Altyazi T.B.","İzlediğiniz için teşekkür ederim.","Дякую за перегляд!","Hẹn gặp lại các bạn trong những video tiếp theo."));

    /**
     * Appends the packet's sentences to the project, turns each non-empty one into a
     * DisplaySentence and marks the packet delivered. The callers pass packets that are ready and
     * not yet delivered, in index order. If anything throws, the error is logged and delivered
     * stays false, so a later in-order pass tries the packet again.
     */
    public void renderPacket(AudioPacket packet) {
        try {

            if (packet.items != null) {
                VideoProjectManager.getInstance().getProject().flatSentenceList.addAll(packet.items);
                // Converts the last pair's offsets into processed time in milliseconds. For
                // example, a 10 s packet whose last pair is (6.0, 30.0) gives 1000 * (10 - 6 + 30)
                // = 34000, the point reached in the source timeline.
                VideoProjectManager.getInstance().getProject().processedDuration = 1000.0 * (packet.getDuration() - packet.pairs.get(packet.pairs.size() - 1).first + packet.pairs.get(packet.pairs.size() - 1).second);
                //render sentences
                String displaySentenceType = DisplayModel.getInstance().defaultStylePack != null ? DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass : DisplayModel.getInstance().defaultSentenceType; //current sentence type
                // The style pack, when present, supplies both the sentence class name and, through
                // createFromItemWithStylePack, the styling; otherwise the default sentence type is
                // used alone.
                ArrayList<DisplaySentence> displaySentences = new ArrayList<>();
                for (TextSentenceItem t : packet.items) {
                    // Sentences with no words are skipped, which covers the empty sentence that
                    // the long-pause rule in the sentence builders leaves at the end of a packet.
                    if (t.getWordItemSize() > 0)
                        if (DisplayModel.getInstance().defaultStylePack != null)
                            displaySentences.add(TextStyleFactory.createFromItemWithStylePack(displaySentenceType, new TextSentenceItem(t), 100, 250, 500, 500, DisplayModel.getInstance().defaultStylePack));
                        else
                            displaySentences.add(TextStyleFactory.createFromItem(displaySentenceType, new TextSentenceItem(t), 100, 250, 500, 500));
                }
                for (DisplaySentence d : displaySentences) {

                    if (DisplayModel.getInstance().defaultStylePack != null)
                        d.fixFonts = DisplayModel.getInstance().defaultStylePack.isFixFont;
                    // Audio-only projects get animated, frame-fitting sentences with fixFonts off,
                    // which overrides the style pack's isFixFont set just above.
                    if (!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {//audio
                        d.isAnimated = true;
                        d.fixFonts = false;
                        d.fitFrame = true;
                    }


                    // validate is called after all flags are set, so it sees the final animation,
                    // font and frame settings.
                    d.validate();
                }
                DisplayModel.getInstance().sentences.addAll(displaySentences);
                // Only reached when the packet has an items list, after the display sentences have
                // been added.
                AudioAnalyzer.getInstance().markComplete();
            }
            packet.delivered = true;
        } catch(Exception e){
            AnalyticsModel.getInstance().logError("",e);
        }
    }

    /**
     * Must be called after the last sendPacket; from then on allPacketsDone can become true and
     * the poll timer may switch to the retry timer.
     */
    public void markInputFinished(){//called when audio sending is finished
        inputFinished = true;
        // With no packets queued, no poll timer was ever started (it starts on packet 0), so
        // nothing else would call sendAnalysis and it is called here directly.
        if(packets.size()==0)
            sendAnalysis();
        else{
            packLogs.add(new Pair("VidID", String.valueOf(VideoProjectManager.getInstance().getProject().created_time_id)));
            AnalyticsModel.getInstance().logEventWithPairs("AudioPackSent",packLogs);
        }
    }

    /**
     * Builds the transcript key from the packet label and reads it if it exists, else returns an
     * empty string. For a label ending "_3.wav1", the prefix "wisper_transcribe" becomes
     * "transcribed", the last four characters "wav1" are cut and "json" is added, giving
     * "..._3.json"; this depends on the priority tag being one character.
     */
    public String readTranscriptJson(AudioPacket previousPacket)
    {
        String previousTranscription = "";
        String previousTranscriptionJson = previousPacket.label.replace("wisper_transcribe","transcribed");
        previousTranscriptionJson = previousTranscriptionJson.substring(0,previousTranscriptionJson.length()-4)+"json";

        //if  file exists
        if(AnalyticsModel.getInstance().doesObjectExist("wisperaudiotranscribe",previousTranscriptionJson)){
            //read
            previousTranscription = AnalyticsModel.getInstance().readS3Object("wisperaudiotranscribe",previousTranscriptionJson);
        }
        return previousTranscription;
    }


    /**
     * True only when every queued packet is ready and input is finished; with no packets it equals
     * inputFinished.
     */
    public boolean allPacketsDone(){
        boolean done =true;
        for ( AudioPacket packet : packets){
            if(!packet.isReady)
                done = false;
        }

        done = done&&inputFinished;
        return done;
    }

    /**
     * Reports the finished analysis once per init. Without autoEmphasize, all packet sentences are
     * collected in packet order and handed to AudioAnalyzer in one list; with autoEmphasize,
     * packets were rendered as they arrived and finishProcessing completes the work instead.
     */
    public void sendAnalysis(){
        if(analysisSent) return;
        analysisSent = true;
        if(!AudioAnalyzer.getInstance().autoEmphasize) {
            List<TextSentenceItem> allSentences = new ArrayList<TextSentenceItem>(5);
            try {
                // Packets whose items are null contribute nothing, so allSentences can be empty.
                for (AudioPacket packet : packets) {
                    if (packet.items != null) {
                        allSentences.addAll(packet.items);
                    }
                }

                eventParams.add(new Pair("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode));
                eventParams.add(new Pair("vidID", VideoProjectManager.getInstance().getProject().created_time_id));
                try {
                    // The installer lookup has its own try so that a failure only drops the VidGD
                    // pair and the event is still logged.
                    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    eventParams.add(new Pair("VidGD", installer + " : " + UserStatsNew.getInstance().subscritonType));
                } catch (Exception e) {
                }

                AnalyticsModel.getInstance().addVideoParams();
                AnalyticsModel.getInstance().logEventWithPairs("analize" + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") +(AudioAnalyzer.getInstance().trialMode?"_tp":""), eventParams);
            } catch (Exception e) {

                AnalyticsModel.getInstance().logError(",", e);
            }

            // Called even if the logging above threw, so AudioAnalyzer always gets the collected
            // sentences on this path.
            AudioAnalyzer.getInstance().onAnalysisDone(allSentences);

        }else
            finishProcessing();
    }

    /**
     * Completes a progressive (autoEmphasize) analysis: renders any ready packets not yet
     * delivered, counts words, logs the analysis event, records the project and calls
     * onAnalysisDone with null. The finishedProccessing flag makes later calls return early, and
     * stopWithError also sets it, so an aborted run is not finished here.
     */
    public void finishProcessing() {
        //must be called when all the packets were processed ok
        if(VideoProjectManager.getInstance().getProject().finishedProccessing){ return;}
        boolean renderedSomething = false;
        try {
            //render any packets that may have not been rendered
            for(int p =0; p<packets.size();p++) {
                if (packets.get(p).isReady) {
                    if (!packets.get(p).delivered) {
                        renderPacket(packets.get(p));
                        renderedSomething = true;
                    }
                }else //stop rendering
                    break;
            }

            if(renderedSomething){
                DisplayModel.getInstance().callback.seekToTime(-1L);
            }

            // Set before the logging so that a call arriving while this one is still running
            // returns at the guard.
            VideoProjectManager.getInstance().getProject().finishedProccessing = true;
            int sentenceC =0;
            VideoProjectManager.getInstance().getProject().sttRecognizedWords=0;
            // sttRecognizedWords is reset and then summed over every sentence of every packet,
            // giving the wordCount value logged below.
            for ( AudioPacket packet : packets){
                sentenceC += packet.items!=null?packet.items.size():0;
                for (TextSentenceItem sentence : packet.items){
                    VideoProjectManager.getInstance().getProject().sttRecognizedWords += sentence.getWordItemSize();
                }
            }
            //log analysis for this audio or video

            try {
                eventParams.add(new Pair("vidlang", VideoProjectManager.getInstance().getProject().analizedLanguageCode));
                eventParams.add(new Pair("vidID", VideoProjectManager.getInstance().getProject().created_time_id));
                eventParams.add(new Pair("wordCount", String.valueOf(VideoProjectManager.getInstance().getProject().sttRecognizedWords)));
                try {
                    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    eventParams.add(new Pair("VidGD", installer + " : " + UserStatsNew.getInstance().subscritonType));
                } catch (Exception e) {
                }
                //avg density
                double avgDensity = 0;
                if (densityCount > 0){
                    // Average of the last-word-end ratios collected in onRecognized; for example
                    // ratios 0.70 and 0.80 give 0.75, and with no long packets it stays 0.
                    avgDensity = densitySum / densityCount;
                }
                eventParams.add(new Pair("vidAvgDensity",String.format("%.2f",avgDensity)));
                // densityAvg accumulates one two-decimal value per project, separated by commas;
                // the first value is written alone when densityAvg compares equal to the empty
                // literal.
                UserStatsNew.getInstance().densityAvg += (  UserStatsNew.getInstance().densityAvg==""?String.format("%.2f",avgDensity): ","+String.format("%.2f",avgDensity)  );

                UserStatsNew.getInstance().totalProjects++;

                //write project to disk
                VideoProjectManager.getInstance().appendMp4List(VideoProjectManager.getInstance().getProject().originalMp4FilePath, "prj_" + VideoProjectManager.getInstance().getProject().created_time_id + ".json");

                AnalyticsModel.getInstance().addVideoParams();
                AnalyticsModel.getInstance().logEventWithPairs("analize" + (VideoProjectManager.getInstance().getProject().isVideoOrigin() ? "" : " audio") +   (AudioAnalyzer.getInstance().trialMode?"_tp":""), eventParams);

            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("", e);
            }
            // In trial mode the CSV log, which alignWords fills with its debug text, is uploaded
            // on a background thread, and trialMode is cleared for the next project.
            if(AudioAnalyzer.getInstance().trialMode){
                try {
                    new Thread(new Runnable(){
                        public void run() {
                            AnalyticsModel.getInstance().uploadCsvLog(true, true);
                        }}
                    ).start();
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("upload csv", e);
                }
                AudioAnalyzer.getInstance().trialMode = false;

            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(",", e);
        }

        // An event is logged when nothing was displayed; a null sentences list logs nothing.
        if(DisplayModel.getInstance().sentences!=null && DisplayModel.getInstance().sentences.size()==0){
            AnalyticsModel.getInstance().logEventSimple("NoTextAnalize");
        }
        // Unlike sendAnalysis, this path passes null, because the sentences were already delivered
        // to DisplayModel packet by packet.
        AudioAnalyzer.getInstance().onAnalysisDone(null);
    }

    // Function to parse JSON string and return a WhisperJson object
    public WhisperJson parseWhisperJson(String whisperJsonStr) {
        // Parses a transcript string into WhisperJson, with a fixed analytics pair recorded first.
        // On an IOException, or when the JSON is a literal null, it returns an empty WhisperJson
        // with empty text and no segments, so callers can read text and segments without null
        // checks.
        AnalyticsModel.getInstance().addPair(new Pair("01", "getLoadVideoProjectFromJson"));
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown properties in the transcript are ignored instead of failing, and the
        // IgnoreMethods mix-in is applied to every class through Object.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true);

        SimpleModule moduleAdapter = new SimpleModule();
        objectMapper.addMixIn(Object.class, IgnoreMethods.class);
        objectMapper.registerModule(moduleAdapter);


        try {
            WhisperJson whisperJson = objectMapper.readValue(whisperJsonStr, WhisperJson.class);
            if (whisperJson != null) return whisperJson;
        } catch (IOException e) {
            AnalyticsModel.getInstance().logError("parse json string" + e.getMessage(), e);
        }
        // A transcript that does not parse counts as an empty one.
        WhisperJson empty = new WhisperJson();
        empty.text = "";
        empty.segments = new ArrayList<WhisperSegment>();
        return empty;
    }

    // Function to get priority tag based on language and index
    public String getPriorityTag(AudioPacket packet) {
        // Returns a one-character priority tag that sendPacket appends to the label. The checks
        // run in order: subscribers' packets 0 to 2 get "0", then non-subscribers in a listed
        // language or en-IN get "2", then any packet 0 gets "0", else "1". For example a
        // non-subscriber with "hi-IN" gets "2" even for packet 0, because the language check comes
        // first.
        final String[] unsupportedLanguages = {
                "ar", "fa", "hi", "am",
                "hy", "az", "bn", "my",
                "fil", "gu", "id", "jv",
                "kn", "km", "lo", "ms",
                "ml", "mr", "si", "su",
                "sw", "ta", "te", "zu"
        };
        List newLanguages = new ArrayList<>(Arrays.asList(unsupportedLanguages));
        // Takes the text before the first hyphen, so "en-US" gives "en"; the tag is expected to
        // contain a hyphen.
        String lan = VideoProjectManager.getInstance().localeTag.substring(0, VideoProjectManager.getInstance().localeTag.indexOf("-"));

        if (UserStatsNew.getInstance().isSubscribed() && packet.index < 3) {// first packets of subscribers
            return "0";
        }

        if (!UserStatsNew.getInstance().isSubscribed() && (newLanguages.contains(lan) || VideoProjectManager.getInstance().localeTag == "en-IN")) {// reserved for new languages
            return "2";
        }

        if (packet.index == 0) {// an initial packet : high priority processing
            return "0";
        }
        return "1";// regular
    }

    /**
     * Null is never a hallucination; otherwise the trimmed text must equal a set entry exactly.
     */
    public boolean isHallucination(String text) {
        if (text == null) return false;

        return hallucinations.contains(text.trim());
    }

    /**
     * Turns already-timed word segments into sentences in the packet, in two passes. The first
     * pass gives each word a distance (its place in the current run, 1 marking a break) and an
     * index (for earlier words, how many words lie before the next break). The second pass starts
     * new TextSentenceItems from those values, stop words and sentence length. Used by alignWords;
     * it breaks on stop words where splitWordInfoToSentencesComplex breaks on punctuation.
     */
    public void buildSentences(List<TextSegment> wordSegments, AudioPacket packet){
        int sepCount = 1;
        remainingWords = wordSegments.size();
        for (int i = 0; i<wordSegments.size(); i++){
            // A word is a break when it starts more than one second after the previous word ends,
            // or when it is a stop word. For example, a previous word at 3.0 s lasting 0.4 s ends
            // at 3.4, so a word starting at 4.5 is a break and one at 4.3 is not.
            if(i-1>-1 && wordSegments.get(i).startTime > wordSegments.get(i-1).startTime+wordSegments.get(i-1).duration+1 || StopWordFilter.isStopWord(wordSegments.get(i).text)){
                wordSegments.get(i).distance = 1;
                wordSegments.get(i).index = 1;
                int six = i - 1;
                if(six>0 && wordSegments.get(six).distance>1){//when new sentence is set  update previous few words
                    // In Java the list element is chosen before the right side is evaluated, so
                    // six-- picks the word at six and i-six then uses the decremented value. For
                    // i=5 and six=4, word 4 gets index 2 here, while the other branches give it 1.
                    wordSegments.get(six--).index = i-six;
                    while (six>0 && wordSegments.get(six).distance>1){
                        wordSegments.get(six--).index = i-six;
                    }
                }
                // The increment at the end of the loop raises sepCount to 2 for the next word.
                sepCount = 1;
            }else if(wordSegments.get(i).duration>0.6){//word too long
                // A word longer than 0.6 s starts as a break. If the previous word is also a
                // break, the longer of the two keeps distance 1 and the shorter gets 2; sepCount
                // follows so the next words continue counting from there.
                int currentDistance = 1;
                wordSegments.get(i).distance = currentDistance;
                int six = i - 1;

                if(six>0 && wordSegments.get(six).distance==currentDistance){
                    if(wordSegments.get(six).duration > wordSegments.get(i).duration ){
                        currentDistance++;
                        wordSegments.get(i).distance = currentDistance;
                        sepCount = currentDistance;
                    }else{
                        wordSegments.get(six).distance = ++currentDistance;
                        sepCount = 1;
                    }
                }else{
                    sepCount = 1;
                }
                currentDistance = 2;
                // Walking back over the run before the long word, distances are capped at 2, 3, 4
                // and so on and indexes are set. For example, distances 1, 2, 3, 4 followed by a
                // long word at i=4 become 1, 2, 3, 2, with indexes 3, 2, 1 for words 1 to 3.
                if(six>0 && wordSegments.get(six).distance>1){//when too long word is set  update previous few words
                    if(wordSegments.get(six).distance>currentDistance)
                        wordSegments.get(six).distance = currentDistance;
                    wordSegments.get(six).index = i-six;
                    currentDistance++;
                    six--;
                    while (six>0 && wordSegments.get(six).distance>1){
                        if(wordSegments.get(six).distance>currentDistance)
                            wordSegments.get(six).distance = currentDistance;
                        wordSegments.get(six).index = i-six;
                        currentDistance++;
                        six--;
                    }
                }
            }else{
                // An ordinary word takes the running count as its distance, so after a break the
                // next words get 2, 3, 4, and the earlier words of the run get their index raised
                // to the distance from this word. The loop stops at position 0 and at the last
                // break.
                int currentDistance = sepCount;
                wordSegments.get(i).distance = currentDistance;
                int six = i - 1;
                while (six>0 && wordSegments.get(six).distance>1){//update previous few words
                    wordSegments.get(six).index = i-six;
                    six--;
                }
            }

            sepCount++;
        }

        // Second pass. The first word always goes into the current sentence, so a packet never
        // starts with an empty sentence, and each later word either joins the current sentence or
        // opens a new one.
        int i =1;
        String sentence =wordSegments.get(0).text;
        WordItem currentWord = new WordItem(wordSegments.get(0).text, 0);
        currentWord.starttime = wordSegments.get(0).startTime;
        currentWord.duration = wordSegments.get(0).duration;
        packet.getCurrentItem().addWordItem(currentWord);//avoid breaking sentence on first word
        for (;i<wordSegments.size();i++){
            AnalyticsModel.getInstance().logLongMessage(wordSegments.get(i).toString());
            currentWord = new WordItem(wordSegments.get(i).text, 0);
            currentWord.starttime = wordSegments.get(i).startTime;
            currentWord.duration = wordSegments.get(i).duration;
            // A break word lasting over one second closes the sentence: it is added to the current
            // sentence and a new, empty TextSentenceItem follows. If it is the packet's last word,
            // that empty sentence is skipped by renderPacket.
            if(wordSegments.get(i).distance==1 &&   wordSegments.get(i).duration>1){//if long pause
                packet.getCurrentItem().addWordItem(currentWord); //add current word in previous sentence
                sentence +=  " " + wordSegments.get(i).text;
                AnalyticsModel.getInstance().logLongMessage(sentence);
                packet.items.add(new TextSentenceItem());
            }else if(  (wordSegments.get(i).distance==1 && packet.getCurrentItem().getWordItemSize()>0) ||  //long pause , new sentence
                    (wordSegments.get(i).distance>=4 && wordSegments.get(i).distance <= wordSegments.get(i-1).distance && packet.getCurrentItem().getWordItemSize()>4 )||     //current sentence bigger than 4 words
                    (packet.getCurrentItem().getWordItemSize()>1 && StopWordFilter.isStopWord(wordSegments.get(i).text))   ||  //stop word : new sentence
                    (wordSegments.get(i).index>5 && packet.getCurrentItem().getWordItemSize()>2 && wordSegments.get(i).text.toLowerCase().equals("and")) || //new sentence for "and"
                    ( packet.getCurrentItem().getWordItemSize()>6 && wordSegments.get(i).index>2)  ) {  //if sentence is too big

                // Reached when any of the rules holds: a break word with a non-empty sentence, a
                // distance of at least 4 not above the previous one with more than 4 words, a stop
                // word after more than one word, "and" (any case) with index over 5 after more
                // than 2 words, or more than 6 words with index over 2. The word then starts the
                // new sentence.
                packet.items.add(new TextSentenceItem());
                packet.getCurrentItem().addWordItem(currentWord);
                AnalyticsModel.getInstance().logLongMessage(sentence);
                sentence =  wordSegments.get(i).text;
            }else{
                packet.getCurrentItem().addWordItem(currentWord);
                sentence +=  " " + wordSegments.get(i).text;
            }
        }
    }

    /**
     * Handles one transcript: logs how far into the packet speech reached, then splits or (in
     * trial mode) stores the text, renders ready packets in order when autoEmphasize is on, and
     * starts the final analysis once every packet is done. It is called from the timer threads of
     * sendPacket.
     */
    public void onRecognized(String transcribedText, WhisperJson parsedJson, AudioPacket curAudioPacket) {

        try {
            //sent:xxxdddd receive:ssssss dur:dddd lw%dddddddddd
            double lastWordEnd = 0;
            // This local lastWordEnd is the last word's end divided by the packet duration, a 0 to
            // 1 ratio; the field of the same name is not touched here. For example, a last word
            // ending at 6.5 s in a 10 s packet gives 0.65.
            if(parsedJson.segments != null && parsedJson.segments.size()>0){
                List<WhisperWord> lastWords =  parsedJson.segments.get(parsedJson.segments.size()-1).words;
                if(lastWords.size()>0)
                    lastWordEnd = lastWords.get(lastWords.size()-1).end/curAudioPacket.getDuration(); // 0-1 value
            }
            // Packets of 5 s or less are left out of the density average, since a short packet's
            // ratio says little.
            if(curAudioPacket.getDuration()>5) {
                densitySum += lastWordEnd;
                densityCount++;
            }
            // A long packet whose speech ends before 65 % of its length sets sentencesDone in
            // AudioAnalyzer; with 0.65 exactly, as in the example above, it stays unset.
            if(lastWordEnd<0.65 && curAudioPacket.getDuration()>5)
                AudioAnalyzer.getInstance().sentencesDone = true;
            String packTime =  " sent: "+(curAudioPacket.startTime != null? new SimpleDateFormat("HHmmss", Locale.US).format(curAudioPacket.startTime):""  ) +" receive: "+(curAudioPacket.endTime != null?  new SimpleDateFormat("HHmmss", Locale.US).format(curAudioPacket.endTime):""  );
            Pair<String, String> packventEntry = new Pair<>("recognizedPack"+curAudioPacket.index,AnalyticsModel.getInstance().getTimeOfDay()+ " lw%" + String.format("%1$,.2f", lastWordEnd) + packTime+ " t:"+(transcribedText!=null?transcribedText:""));
            AnalyticsModel.getInstance().logInfo(packventEntry.first + ":"+packventEntry.second);
            eventParams.add(packventEntry);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("",e);
        }
        try {
            // In trial mode the transcript is only stored: textReady is set and isReady kept
            // false, because the packet becomes ready only after alignWords has matched it to the
            // reference words below.
            if(AudioAnalyzer.getInstance().trialMode){
                curAudioPacket.text = transcribedText;
                curAudioPacket.textReady = true;
                curAudioPacket.isReady = false;
            }else {
                splitWordInfoToSentencesComplex(transcribedText, parsedJson, curAudioPacket);
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("splitWordInfoToSentencesComplex "+transcribedText,e);
        }

        //update generator
        if(AudioAnalyzer.getInstance().autoEmphasize) {
            // Locked on the packet list so the in-order render passes of separate timer threads do
            // not interleave.
            synchronized (packets) {
                if(AudioAnalyzer.getInstance().trialMode){
                    boolean renderedSomething = false;
                    for (int i = 0; i < packets.size(); i++) {
                        // A packet counts as ready here once its text arrived. Only the current
                        // packet is aligned, because parsedJson holds its words, and the pass
                        // stops at the first packet without text or at a later packet that still
                        // needs alignment.
                        if (packets.get(i).textReady) {
                            if (!packets.get(i).isReady) {
                                // A later packet is aligned when its own transcript is polled.
                                if (packets.get(i) != curAudioPacket) break;
                                //alignment hypotesis
                                alignWords(packets.get(i).text, parsedJson.getAllWords(), packets.get(i) );//calculate time on display ASAP
                            }
                            if (!packets.get(i).delivered) {
                                renderPacket(packets.get(i));//display packet ASAP
                                renderedSomething = true;
                            }
                        }else //stop rendering
                            break;
                    }
                    if (renderedSomething && curAudioPacket.index>0) {
                        DisplayModel.getInstance().callback.seekToTime(-1L);//remove previously rendered text
                    }
                }else {
                    boolean renderedSomething = false;
                    for (int i = 0; i < packets.size(); i++) {//send in order check
                        if (packets.get(i).isReady) {
                            if (!packets.get(i).delivered) {
                                renderPacket(packets.get(i));
                                renderedSomething = true;
                            }
                        } else //stop rendering
                            break;
                    }

                    if (renderedSomething && curAudioPacket.index > 0) {
                        DisplayModel.getInstance().callback.seekToTime(-1L);//remove previously rendered text
                    }
                }
            }
            // Counts returned packets only on the autoEmphasize path.
            UserStatsNew.getInstance().sentPacketsReturned++;
        }//check if all done

        // Checked after every transcript so that the last packet to arrive triggers the analysis
        // without waiting for the next timer tick.
        if(allPacketsDone()){
            sendAnalysis();
        }
    }

    // Function to trigger sending audio packets from the list to the server
    public void sendPacket(AudioPacket packet) {
        // Queues one packet for transcription, unless the transcriber was stopped. An empty packet
        // is logged and dropped without an index; a non-empty one gets the next index, a label and
        // an upload through AudioUploader, and packet 0 also starts the poll timer. Any exception
        // stops the whole transcription through stopWithError.
        if(stopped)
            return;
        try {
            String timeRangesDump = "";
            for (Pair<Double, Double> pt : packet.pairs) { timeRangesDump += " st:"+pt.first + " d:"+pt.second + " ";}
            // The logged duration treats the audio as 2 bytes per sample at 16000 samples per
            // second, so 320000 bytes log as 10.0 s.
            Pair<String, String> packventEntry = new Pair<>("packLog"+String.valueOf(packets.size()), "dur:"+String.valueOf(packet.audio.size()/2.0/16000.0)+ " segs:"+String.valueOf( packet.pairs.size())+" "+timeRangesDump );
            packLogs.add(packventEntry);

            // An empty packet marks the analyzer as analyzed and is never added to packets, so it
            // is not polled and does not hold back allPacketsDone.
            if(packet.audio.size()==0){
                AudioAnalyzer.getInstance().analyzed=true;
                AnalyticsModel.getInstance().logMessage("empty packet");return;
            }

            if(packet.audio.size()>0 && !stopped){
                AnalyticsModel.getInstance().logInfo("pack_sent "+ packets.size()+" dur:"+packet.getDuration() + " segs:"+packet.pairs.size());

                // Index equals the current list size, so the first queued packet is 0; the packet
                // is added at the end of this block, after the timer for packet 0 is scheduled.
                packet.index = packets.size();

                // Format date to string
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The date in the label is taken in UTC, so the year/month/day folders do not
                // depend on the device time zone.
                String day = dateFormat.format(new Date());

                String priorityTag = getPriorityTag(packet);
                // Tags longer than seven characters are cut to seven, so "zh-Hant-TW" becomes
                // "zh-Hant".
                String currentLanguage = VideoProjectManager.getInstance().localeTag.length()<7? VideoProjectManager.getInstance().localeTag:VideoProjectManager.getInstance().localeTag.substring(0,7);

                // The label is the upload key and later the transcript key: prefix, year/month/day
                // folders, "aud", then user ID, language, project ID and index joined by
                // underscores, ".wav", and the one-character priority tag. readTranscriptJson
                // relies on this layout.
                packet.label = "wisper_transcribe/" + day.substring(0,4)+"/"+day.substring(4,6)+"/"+day.substring(6,8)+"/aud/" +UserStatsNew.getInstance().userID +"_"+currentLanguage+"_"+ VideoProjectManager.getInstance().getProject().created_time_id+"_"+packet.index+".wav"+priorityTag;
                AudioUploader.getInstance().logAudioFile(packet, "wisperaudiotranscribe", packet.label);

                // Only packet 0 starts polling. The timer first fires after 7 s and every 7 s
                // after that, and each tick reads transcripts for every packet that is not ready,
                // so later packets are picked up by the same timer.
                if (packet.index == 0) {//poll for transcriptions starting with the first packet
                    AnalyticsModel.getInstance().logEventSimple("whisper");
                    initialTimer = new Timer();
                    initialTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {

                            try {
                                // A missing transcript reads as an empty string and the packet is
                                // simply tried again on the next tick.
                                for (AudioPacket packet : packets) {
                                    if (!packet.isReady) {
                                        String transcriptionText = readTranscriptJson(packet);
                                        if (!transcriptionText.equals("")) {
                                            WhisperJson whisperJson = parseWhisperJson(transcriptionText);
                                            // Check if the text is one from the hallucinations set
                                            if (isHallucination(whisperJson.text.trim())) {
                                                AnalyticsModel.getInstance().logInfo("recognizedPack empty audio packet "+packet.index + " "+whisperJson.text);
                                                // Emptying the text and segments
                                                whisperJson.text = ""; whisperJson.segments = new ArrayList<WhisperSegment>();
                                            }
                                            onRecognized(whisperJson.text, whisperJson, packet);
                                        }
                                    }
                                }
                                // When everything is done the analysis is sent and polling ends.
                                // If input is finished but packets are still missing, the 7 s
                                // timer is cancelled and replaced by a 2 s retry timer, created
                                // once because of the null check.
                                if(allPacketsDone()){
                                    sendAnalysis();
                                    initialTimer.cancel();
                                }else if(inputFinished && retryTimer ==null){
                                    try{
                                        initialTimer.cancel();
                                        initialTimer= null;
                                    }catch (Exception e)
                                    { }
                                    if(retryTimer ==null) {
                                        retryTimer = new Timer();
                                        retryTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    for (AudioPacket packet : packets) {
                                                        if (!packet.isReady) {
                                                            String transcriptionText = readTranscriptJson(packet);
                                                            if (!transcriptionText.equals("")) {
                                                                // Only this retry path records the arrival time of a
                                                                // transcript; onRecognized logs endTime only when it
                                                                // is set.
                                                                packet.endTime = new Date();
                                                                WhisperJson whisperJson = parseWhisperJson(transcriptionText);
                                                                if (isHallucination(whisperJson.text.trim())) {
                                                                    AnalyticsModel.getInstance().logInfo("recognizedPack empty audio packet "+packet.index + " "+whisperJson.text);
                                                                    // Emptying the text and segments
                                                                    whisperJson.text = ""; whisperJson.segments = new ArrayList<WhisperSegment>();
                                                                }
                                                                onRecognized(whisperJson.text, whisperJson, packet);
                                                            }
                                                        }
                                                    }
                                                    // The retry timer cancels itself and clears its
                                                    // field once every packet is ready, after the
                                                    // analysis has been started.
                                                    if (allPacketsDone()) {
                                                        sendAnalysis();
                                                        retryTimer.cancel();
                                                        retryTimer = null;
                                                    }
                                                } catch (Exception e) {
                                                    AnalyticsModel.getInstance().logError(" ",e);
                                                }
                                            }
                                        }, 2000, 2000);
                                    }
                                }
                            }catch (Exception e){
                                AnalyticsModel.getInstance().logError(" ", e);
                            }

                        }
                    }, 7000, 7000);
                }

                UserStatsNew.getInstance().sentPackets++;
                packets.add(packet);
            }
        } catch (Exception e) {
            // A failure while queueing is logged as a pack entry and stops the run, which reports
            // the message to AudioAnalyzer.
            packLogs.add(new Pair<>("packLog"+String.valueOf(packets.size()), "sendFailed:" + e.getMessage()));
            stopWithError(e.getMessage());
        }
    }

    int remainingWords;
    /**
     * Splits a transcript's timed words into sentences in the packet, using pauses, punctuation
     * and word length, then emphasizes the longest words and marks the packet ready. It is the
     * non-trial path of onRecognized. An empty transcript marks the packet ready with no sentences
     * added.
     */
    public void splitWordInfoToSentencesComplex(String hypotesis, WhisperJson parsedJson, AudioPacket curAudioPacket) {
        //creating sentences using silence, punctuation and word length

        double adjustment = curAudioPacket.pairs.get(0).second-curAudioPacket.pairs.get(0).first;
        // Offsets come from packet.pairs, where first is a position in the packet audio and second
        // the matching position in the source. The offset is second minus first, and it applies
        // until a word ends after the next pair's first; without a next pair the bound is 6E18, so
        // the last offset stays.
        double rangeEnd = curAudioPacket.pairs.size()>1? curAudioPacket.pairs.get(1).first: 6E18;
        int segInd = 0;
        if(parsedJson.segments.size() == 0) {
            curAudioPacket.isReady = true;
            return;
        }
        List<TextSegment> wordSegments = null;
        try {
            remainingWords = parsedJson.getAllWords().size();
            wordSegments = new ArrayList<>(remainingWords);
            for (WhisperSegment s : parsedJson.segments) {
                for (WhisperWord w : s.words) {
                    TextSegment tseg = new TextSegment(w.text);
                    // When a word ends past the current range, the next pair's offset is used. For
                    // example, with pairs (0, 0) and (4, 12), a word from 4.2 to 5.0 ends after 4,
                    // so the offset becomes 12 - 4 = 8 and the word is placed at 12.2 to 13.0.
                    if(w.end>rangeEnd){
                        segInd++;
                        adjustment = curAudioPacket.pairs.get(segInd).second-curAudioPacket.pairs.get(segInd).first;
                        rangeEnd = curAudioPacket.pairs.size()>segInd+1? curAudioPacket.pairs.get(segInd+1).first: 6E18;
                    }
                    tseg.startTime = w.start+adjustment;
                    tseg.duration = w.end+adjustment - tseg.startTime;
                    tseg.confidence = (float) w.confidence;

                    wordSegments.add(tseg);
                    remainingWords--;//consumed
                }
            }

            int sepCount = 1;
            remainingWords = wordSegments.size();
            for (int i = 0; i<wordSegments.size(); i++){
                // A break is set when a word starts more than one second after the previous word
                // ends; the earlier words of the run then get their index set to their distance
                // from this word.
                if(i-1>-1 && wordSegments.get(i).startTime > wordSegments.get(i-1).startTime+wordSegments.get(i-1).duration+1){
                    wordSegments.get(i).distance = 1;
                    int six = i - 1;
                    while (six>0 && wordSegments.get(six).distance>1){//when new sentence is set  update previous few words
                        wordSegments.get(six).index = i-six;
                        six--;
                    }
                    sepCount = 1;
                }else if(i-1>-1 && (wordSegments.get(i-1).text.endsWith("?") || wordSegments.get(i-1).text.endsWith("!") || wordSegments.get(i-1).text.endsWith(".") || wordSegments.get(i-1).text.endsWith(","))){//ending punctuation
                    // A word after one ending in ?, !, . or , also starts a break. Unlike
                    // buildSentences, stop words are not a break rule here.
                    wordSegments.get(i).distance = 1;
                    int six = i - 1;
                    while (six>0 && wordSegments.get(six).distance>1){
                        wordSegments.get(six).index = i-six;
                        six--;
                    }
                    sepCount = 1;
                }else if(wordSegments.get(i).duration>0.6){//word too long
                    int currentDistance = 1;
                    wordSegments.get(i).distance = currentDistance;
                    int six = i - 1;

                    if(six>0 && wordSegments.get(six).distance==currentDistance){
                        if(wordSegments.get(six).duration > wordSegments.get(i).duration ){
                            currentDistance++;
                            wordSegments.get(i).distance = currentDistance;
                            sepCount = currentDistance;
                        }else{
                            wordSegments.get(six).distance = ++currentDistance;
                            sepCount = 1;
                        }
                    }else{
                        sepCount = 1;
                    }
                    currentDistance = 2;
                    if(six>0 && wordSegments.get(six).distance>1){//when too long word is set  update previous few words
                        if(wordSegments.get(six).distance>currentDistance)
                            wordSegments.get(six).distance = currentDistance;
                        wordSegments.get(six).index = i-six;
                        currentDistance++;
                        six--;
                        while (six>0 && wordSegments.get(six).distance>1){
                            if(wordSegments.get(six).distance>currentDistance)
                                wordSegments.get(six).distance = currentDistance;
                            wordSegments.get(six).index = i-six;
                            currentDistance++;
                            six--;
                        }
                    }
                }else{
                    int currentDistance = sepCount;
                    wordSegments.get(i).distance = currentDistance;
                    int six = i - 1;
                    while (six>0 && wordSegments.get(six).distance>1){//update previous few words
                        wordSegments.get(six).index = i-six;
                        six--;
                    }
                }

                sepCount++;
            }
            // Same sentence-building pass as in buildSentences but without the stop-word rule; the
            // other four rules for opening a new sentence and the long-pause rule are the same.
            int i =1;
            String sentence =wordSegments.get(0).text;
            WordItem currentWord = new WordItem(wordSegments.get(0).text, 0);
            currentWord.starttime = wordSegments.get(0).startTime;
            currentWord.duration = wordSegments.get(0).duration;
            curAudioPacket.getCurrentItem().addWordItem(currentWord);//avoid breaking sentence on first word
            for (;i<wordSegments.size();i++){
                AnalyticsModel.getInstance().logLongMessage(wordSegments.get(i).toString());
                currentWord = new WordItem(wordSegments.get(i).text, 0);
                currentWord.starttime = wordSegments.get(i).startTime;
                currentWord.duration = wordSegments.get(i).duration;
                if(wordSegments.get(i).distance==1 &&   wordSegments.get(i).duration>1){//if long pause
                    curAudioPacket.getCurrentItem().addWordItem(currentWord); //add current word in previous sentence
                    sentence +=  " " + wordSegments.get(i).text;
                    AnalyticsModel.getInstance().logLongMessage(sentence);
                    curAudioPacket.items.add(new TextSentenceItem());
                }else if(  (wordSegments.get(i).distance==1 && curAudioPacket.getCurrentItem().getWordItemSize()>0) ||  //long pause , new sentence
                        (wordSegments.get(i).distance>=4 && wordSegments.get(i).distance <= wordSegments.get(i-1).distance && curAudioPacket.getCurrentItem().getWordItemSize()>4 )||     //current sentence bigger than 4 words
                        (wordSegments.get(i).index>5 && curAudioPacket.getCurrentItem().getWordItemSize()>2 && wordSegments.get(i).text.toLowerCase().equals("and")) || //new sentence for "and"
                        ( curAudioPacket.getCurrentItem().getWordItemSize()>6 && wordSegments.get(i).index>2)  ) {  //if sentence is too big

                    curAudioPacket.items.add(new TextSentenceItem());
                    curAudioPacket.getCurrentItem().addWordItem(currentWord);
                    AnalyticsModel.getInstance().logLongMessage(sentence);
                    sentence =  wordSegments.get(i).text;
                }else{
                    curAudioPacket.getCurrentItem().addWordItem(currentWord);
                    sentence +=  " " + wordSegments.get(i).text;
                }
            }
        }catch (Exception e){
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }
        // Runs even after a logged exception, so a packet whose split failed is still marked ready
        // and does not hold back allPacketsDone.
        AudioAnalyzer.getInstance().emphasizeLongestWords(curAudioPacket.items);
        curAudioPacket.isReady = true;
    }

    StringBuilder debuglog;
    /**
     * Aligns a packet's recognized words with AudioAnalyzer's reference words so that the
     * reference text is shown with recognized timing. retryCount in AudioAnalyzer is the cursor
     * into wordItems and the start of the languageCodes range given to WordAligner. Words that
     * match or are substituted keep their own time; inserted or deleted runs get time split by
     * character length; leftovers follow the final packet. The result goes through buildSentences,
     * and the debug text is added to the CSV log.
     */
    public void alignWords(String hypotesis, List<WhisperWord> whisperWords, AudioPacket curAudioPacket){
        // A null word list is handled only for the short final packet: leftover reference words
        // are placed after lastWordEnd and the packet is marked ready. In any other case the
        // method returns without marking the packet ready.
        if (whisperWords==null){
            //last block
            if(inputFinished && curAudioPacket.index+1 == packets.size() && curAudioPacket.getDuration()<3 ) {//if no other audio packets
                if (AudioAnalyzer.getInstance().retryCount < AudioAnalyzer.getInstance().wordItems.size() && lastWordEnd<AudioAnalyzer.getInstance().durationMs) {

                    //get left over words
                    debuglog.append("\n misssing wiords at end!! " + AudioAnalyzer.getInstance().retryCount+" : "+AudioAnalyzer.getInstance().wordItems.size());
                    List<TextSegment> wordSegments = new ArrayList<>(2);
                    // Leftover words start 0.1 s after lastWordEnd and follow each other with
                    // their reference durations plus 0.05 s. For example, after 10.0 three words
                    // of 0.5 s start at 10.1, 10.65 and 11.2, leaving startt at 11.75.
                    double startt = lastWordEnd+0.1;
                    for (int v = AudioAnalyzer.getInstance().retryCount; v < AudioAnalyzer.getInstance().wordItems.size() ; v++) {
                        TextSegment tseg = new TextSegment(AudioAnalyzer.getInstance().wordItems.get(v).text);
                        tseg.startTime = startt;
                        tseg.duration = AudioAnalyzer.getInstance().wordItems.get(v).duration;
                        wordSegments.add(tseg);
                        startt +=tseg.duration+0.05;
                    }

                    //time conflict
                    if(startt>AudioAnalyzer.getInstance().durationMs){
                        // If the words run past durationMs, their starts and durations are scaled
                        // toward lastWordEnd + 0.1. With durationMs 11.5 in the example, wethDiff
                        // is 0.25, availableDur 1.75, and the factor is about 0.143, so the second
                        // word starts near 10.18.
                        double wethDiff =startt-AudioAnalyzer.getInstance().durationMs;
                        double availableDur = startt- lastWordEnd;
                        double spaceFactor = wethDiff/availableDur;
                        double startHere =lastWordEnd+0.1;
                        for (TextSegment w:wordSegments
                        ) {
                            w.startTime  = (w.startTime - startHere) * spaceFactor + startHere;w.duration = w.duration*spaceFactor;
                        }
                    }

                    buildSentences(wordSegments, curAudioPacket);

                    curAudioPacket.isReady=true;
                }

            }

            return;
        }
        debuglog.append("\naudioPacket:\t"+curAudioPacket.index);
        // Recognized words are moved onto the source timeline with the same pair offsets as in
        // splitWordInfoToSentencesComplex, and wid tracks the current pair.
        double adjustment = curAudioPacket.pairs.get(0).second-curAudioPacket.pairs.get(0).first;
        double rangeEnd = curAudioPacket.pairs.size()>1? curAudioPacket.pairs.get(1).first: 6E18;
        String[] referenceW = hypotesis.trim().split(" ");
        int wid= 0;
        List<TextSegment> wordSegments = null;
        debuglog.append("\noffset0:\t"+adjustment+ "\t"+rangeEnd);
        try {
            if(curAudioPacket.index==0) {
                debuglog.append("\nteleprompterEstimation:\n"+AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().sentences));
                debuglog.append("\nteleprompterhypotesis:\n"+AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().wordItems));
            }
            remainingWords = whisperWords.size();
            wordSegments = new ArrayList<>(remainingWords);
            for (WhisperWord w : whisperWords) {
                TextSegment tseg = new TextSegment(w.text);
                if(w.end>rangeEnd){
                    wid++;
                    adjustment = curAudioPacket.pairs.get(wid).second-curAudioPacket.pairs.get(wid).first;
                    rangeEnd = curAudioPacket.pairs.size()>wid+1? curAudioPacket.pairs.get(wid+1).first: 6E18;
                    debuglog.append("\noffset"+wid+":\t"+adjustment+ "\t"+rangeEnd);
                }
                tseg.startTime = w.start+adjustment;
                tseg.duration = w.end+adjustment - tseg.startTime;
                tseg.confidence = (float) w.confidence;
                wordSegments.add(tseg);
                remainingWords--;//consumed
            }

            String recognized = AudioAnalyzer.getInstance().buildTimingDump(wordSegments).toString();
            debuglog.append("\nrecognized:\n" + recognized);
            AnalyticsModel.getInstance().logLongMessage(recognized);

            WordAligner aligner = new WordAligner();
            WordAligner.AlignmentResult alignment = null;

            // For the final packet the hypothesis is aligned against every remaining reference
            // entry; if that throws, it is tried again with the range one shorter.
            if(inputFinished && curAudioPacket.index+1 == packets.size()){ //if its last final packet - align to all leftover words
                try{ alignment = aligner.align(referenceW,  Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes,AudioAnalyzer.getInstance().retryCount,AudioAnalyzer.getInstance().languageCodes.length)); }
                catch (Exception e){ alignment = aligner.align(referenceW,  Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes,AudioAnalyzer.getInstance().retryCount, AudioAnalyzer.getInstance().languageCodes.length -1) );}
            }
            else{
                int segmentEndIndex;//mark segment end and try extend alignment
                // segmentEnd is the packet's end on the source timeline, the last pair's offset
                // applied to the packet duration, the same value renderPacket stores in
                // milliseconds.
                double segmentEnd = curAudioPacket.getDuration() - curAudioPacket.pairs.get(curAudioPacket.pairs.size()-1).first;
                segmentEnd += curAudioPacket.pairs.get(curAudioPacket.pairs.size()-1).second;

                // Upper bound from the word count: retryCount + 1 + 1.2 times the number of
                // recognized words, rounded down, or the last languageCodes position if that is
                // smaller. For example, retryCount 20 with 10 words gives 33, or 29 when
                // languageCodes has 30 entries.
                int maxAlignmentEnd = AudioAnalyzer.getInstance().retryCount+1+(int)(wordSegments.size()*1.2)< AudioAnalyzer.getInstance().languageCodes.length? AudioAnalyzer.getInstance().retryCount+1+(int)(wordSegments.size()*1.2): AudioAnalyzer.getInstance().languageCodes.length -1;
                if(segmentEnd - wordSegments.get(wordSegments.size()-1).getEndTime()<1.0){//segment too small
                    segmentEndIndex = AudioAnalyzer.getInstance().findWordIndex(segmentEnd+2.0,1.0);
                }else{
                    segmentEndIndex = maxAlignmentEnd;
                }
                if(segmentEndIndex - AudioAnalyzer.getInstance().retryCount+1 > (int)(wordSegments.size()*1.3)){
                    segmentEndIndex = AudioAnalyzer.getInstance().retryCount + wordSegments.size();
                }

                //if it's last audio packet it's likely that some words were not recognized
                if(curAudioPacket.index == packets.size()-1){
                    // The highest index so far aligns against all remaining entries; other packets
                    // end at the index findWordIndex returns for segmentEnd + 2.0 s with 1.0 as
                    // its second argument.
                    segmentEndIndex = AudioAnalyzer.getInstance().languageCodes.length;
                }else{
                    segmentEndIndex = AudioAnalyzer.getInstance().findWordIndex(segmentEnd+2.0,1.0);
                }

                maxAlignmentEnd = AudioAnalyzer.getInstance().retryCount+1+(int)(wordSegments.size()*1.2)< AudioAnalyzer.getInstance().languageCodes.length? AudioAnalyzer.getInstance().retryCount+1+(int)(wordSegments.size()*1.2): AudioAnalyzer.getInstance().languageCodes.length -1;
                // Two candidate alignments: one ending at the time-based index and one ending at
                // the word-count bound.
                WordAligner.AlignmentResult alignmentFixedEnd = aligner.align(referenceW,  Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, segmentEndIndex));
                WordAligner.AlignmentResult alignmentWC_End = aligner.align(referenceW,  Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, maxAlignmentEnd));
                AnalyticsModel.getInstance().logLongMessage("maxTimeAlignment \n"+ alignmentFixedEnd.toString());
                AnalyticsModel.getInstance().logLongMessage("wordCountAlignment \n"+ alignmentWC_End.toString());
                // The hit ratio is matches over target length, so 8 matches of 10 give 0.8. The
                // fit ratio is matches plus substitutions plus insertions over all operations, and
                // it counts everything except deletions.
                float fixedHitRatio = (float)alignmentFixedEnd.getMatchCount()/alignmentFixedEnd.getTargetLength();
                float fixedFitRation = (float)(alignmentFixedEnd.getMatchCount() + alignmentFixedEnd.substitutions + alignmentFixedEnd.insertions)/alignmentFixedEnd.operations.length;
                float wcHitRatio = (float)alignmentWC_End.getMatchCount()/alignmentWC_End.getTargetLength();
                float wcFitRatio =(float) (alignmentWC_End.getMatchCount() + alignmentWC_End.substitutions + alignmentWC_End.insertions)/alignmentWC_End.operations.length;
                // The higher hit ratio wins; on a tie, the fixed-end alignment is taken when the
                // word-count one has the higher fit ratio, otherwise the word-count one. This pick
                // is logged, and the pick after the refinements below replaces it.
                alignment = fixedHitRatio==wcHitRatio?  (wcFitRatio>fixedFitRation?alignmentFixedEnd:alignmentWC_End ):( fixedHitRatio>wcHitRatio?alignmentFixedEnd: alignmentWC_End );
                AnalyticsModel.getInstance().logLongMessage("audiopack:"+curAudioPacket.index +"\n");
                String c =alignment.toString();
                AnalyticsModel.getInstance().logLongMessage(c);
                debuglog.append(c);

                //extend the word count alignment by the skipped words at its end
                int whisperIgnore = 0;
                // Trailing DEL or SUB operations of the word-count alignment are counted, only
                // when getRun(0).first is positive, and that alignment is redone with its range
                // extended by that many entries.
                int cutofpoing=alignmentWC_End.operations.length-1;
                int speakerComp=0;
                while(((Integer)alignmentWC_End.getRun(0).first)>0 && cutofpoing>0 && (alignmentWC_End.operations[cutofpoing].equals("DEL") || alignmentWC_End.operations[cutofpoing].equals("SUB")))//while skipped words
                {whisperIgnore++;cutofpoing--;}
                alignmentWC_End = aligner.align(referenceW,  Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, maxAlignmentEnd + whisperIgnore));//re align
                //shorten the time based alignment by the inserted words at its end
                cutofpoing=alignmentFixedEnd.operations.length-1;
                // Trailing INS operations of the time-based alignment are counted into
                // speakerComp. When the operation before them is OK with a run longer than 2, a
                // run break from findRunBreak, if not -1, is subtracted.
                int okRun=0;
                while(((Integer)alignmentFixedEnd.getRun(0).first)>0 && cutofpoing>0 && alignmentFixedEnd.operations[cutofpoing].equals("INS"))
                {cutofpoing--; speakerComp++;}
                if(alignmentFixedEnd.operations[cutofpoing].equals("OK") && ((Integer)alignmentFixedEnd.getRun(cutofpoing).second)>2){
                    okRun = alignmentFixedEnd.findRunBreak(cutofpoing, (Integer)alignmentFixedEnd.getRun(cutofpoing).second);
                    if(okRun>-1) speakerComp = speakerComp-okRun;
                }
                // The time-based end is pulled back by speakerComp and the hypothesis is aligned
                // again to that shorter range.
                int segmentEndIndexSpd = segmentEndIndex-speakerComp;
                WordAligner.AlignmentResult alignmentWC_END_inverseInsert = aligner.align(referenceW,  Arrays.copyOfRange(AudioAnalyzer.getInstance().languageCodes, AudioAnalyzer.getInstance().retryCount, segmentEndIndexSpd));//re align
                float  a1Ratio = (float)alignmentWC_END_inverseInsert.getMatchCount()/alignmentWC_END_inverseInsert.getTargetLength();
                float  a1FitRatio = (float)(alignmentWC_END_inverseInsert.getMatchCount() + alignmentWC_END_inverseInsert.substitutions + alignmentWC_END_inverseInsert.insertions)/alignmentWC_END_inverseInsert.operations.length;
                float  a2Ratio = (float)alignmentWC_End.getMatchCount()/alignmentWC_End.getTargetLength();
                float  a2FitRatio = (float)(alignmentWC_End.getMatchCount()+ alignmentWC_End.substitutions + alignmentWC_End.insertions)/alignmentWC_End.operations.length;

                // Final choice between the pulled-back alignment and the extended word-count
                // alignment, by the same rule: higher hit ratio wins, and on a tie the pulled-back
                // one is taken when the word-count one has the higher fit ratio.
                alignment = (a1Ratio==a2Ratio)? ((a2FitRatio>a1FitRatio)? alignmentWC_END_inverseInsert: alignmentWC_End): ((a1Ratio>a2Ratio)?alignmentWC_END_inverseInsert:alignmentWC_End);

            }

            AnalyticsModel.getInstance().logLongMessage("audiopack:"+curAudioPacket.index +"\n");
            String c =alignment.toString();
            AnalyticsModel.getInstance().logLongMessage(c);
            debuglog.append(c);
            c =alignment.toString();
            AnalyticsModel.getInstance().logLongMessage(c);
            debuglog.append("\nalignmentFix:\n"+c);
            int refc=0;
            // The operation loop runs over at most the longer of source and target length; refc
            // indexes wordSegments and advances only as recognized words are consumed or replaced.
            int maxOps = Math.max(alignment.getSourceLength(),alignment.getTargetLength());
            String[] sysOps = new String[maxOps];
            refc = alignment.getTargetLength();
            debuglog.append("\n");
            refc=0;

            // The loop ends early once every recognized word has been consumed. getRun(w).first is
            // used as the number of operations in the run starting at w, and -1 means the
            // operation is skipped.
            for (int w = 0; w < maxOps; w++) {
                Pair<Integer, Integer> prevOps = alignment.getRun(w);
                if (refc == wordSegments.size()) {//all recognized words aligned
                    break;
                }
                double cumulativetime = wordSegments.get(refc).startTime;
                double wordAvgTime =  AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).starttime;
                switch (alignment.operations[w]) {
                    // A match keeps the recognized timing but takes the reference word's text. For
                    // words under one second, the duration ratio is added to the running mean:
                    // with 2 samples at 0.8 and a new ratio of 1.1, the mean becomes (1.1 + 1.6) /
                    // 3 = 0.9.
                    case ("OK"): {
                        lastWordEnd = wordSegments.get(refc).getEndTime();

                        wordSegments.get(refc).text = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).text;
                        if(wordSegments.get(refc).duration<1.0) {
                            double s1 = wordSegments.get(refc).duration/AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).duration;
                            if(ratioSamples!=0){
                                s1 = (s1 + averageRatio*ratioSamples)/(ratioSamples+1);
                            }
                            averageRatio = s1;
                            ratioSamples++;
                        }
                        AudioAnalyzer.getInstance().retryCount++;
                        refc++;
                        debuglog.append("\t OK");
                        break;
                    }
                    case ("INS"): {
                        // An inserted run is placed in one of three ways: at the start of a packet
                        // after the previous packet's last word, in a pause of over one second
                        // before the current word, or by splitting the current word's time.
                        if (prevOps.first != -1) {
                            double startGap = wordSegments.get(refc).startTime - lastWordEnd;
                            // At the start of a packet, the run's SUB and INS reference words fill
                            // the gap from lastWordEnd + 0.1 to the start of the first recognized
                            // word after the substituted ones, shared by character length.
                            if (refc == 0 && lastWordEnd > 0) {
                                //inserted words at the packet start: place them between the last word and the first recognized one
                                int subCount = 0;
                                int insCount = 0;
                                for (int wf = 0; wf < prevOps.first; wf++) {
                                    switch (alignment.operations[w + wf]) {
                                        case "DEL": { debuglog.append("\t IDEL1"); break; }
                                        case "SUB": { subCount++; debuglog.append("\t ISUB1"); break; }
                                        case "INS": { insCount++; debuglog.append("\t IINS1"); break; }
                                        case "OK": { debuglog.append("\t IOK1"); break; }
                                    }
                                }
                                double firstStart = wordSegments.get(refc + subCount).startTime;
                                List<TextSegment> refWords = new ArrayList<>(prevOps.first);
                                int lengthFreq = 0;
                                for (int r = 0; r < subCount + insCount; r++) {
                                    TextSegment textSegment = new TextSegment(AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + r).text);
                                    refWords.add(textSegment);
                                    lengthFreq += textSegment.text.length();
                                }
                                double wordStartTime = lastWordEnd + 0.1;
                                // For example, with lastWordEnd 5.0 and the next recognized word
                                // at 6.1, words "a" and "bb" share 1.0 s over 3 characters, so "a"
                                // takes 5.1 to about 5.43 and "bb" about 5.43 to 6.1.
                                double timeFreq = (firstStart - wordStartTime) / lengthFreq;
                                for (TextSegment textSegment : refWords) {
                                    textSegment.startTime = wordStartTime;
                                    textSegment.duration = textSegment.text.length() * timeFreq;
                                    wordStartTime += textSegment.text.length() * timeFreq;
                                }
                                for (int a = 0; a < subCount; a++)
                                    wordSegments.remove(refc);
                                // The substituted recognized words are removed and the reference
                                // words inserted at refc in reverse order, so they end up in
                                // reference order while retryCount moves past each of them.
                                for (int a = refWords.size() - 1; a > -1; a--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    wordSegments.add(refc, refWords.get(a));
                                }
                                for (int a = 0; a < subCount + insCount; a++) {
                                    refc++;
                                }
                                // w moves one less than the number of words because the for loop
                                // adds the last step.
                                for (int a = 0; a < subCount + insCount - 1; a++) {
                                    w++;
                                }
                                lastWordEnd = refWords.get(refWords.size() - 1).getEndTime();
                            } else if (startGap > 1.0) {
                                //inserted words after a pause: place them before the current recognized word
                                int insCount = 0;
                                int subCount = 0;
                                for (int wf = 0; wf < prevOps.first; wf++) {
                                    switch (alignment.operations[w + wf]) {
                                        case "DEL": { debuglog.append("\t IDEL2"); break; }
                                        case "SUB": { subCount++; debuglog.append("\t ISUB2"); break; }
                                        case "INS": { insCount++; debuglog.append("\t IINS2"); break; }
                                        case "OK": { debuglog.append("\t IOK2"); break; }
                                    }
                                }
                                // After a pause over one second, the run's reference words share
                                // the span from the previous word's end (or 0 at refc 0) to the
                                // current recognized word's end, by character length, and
                                // lastWordEnd becomes that end.
                                List<TextSegment> refWords = new ArrayList<>(2);
                                int lengthFreq = 0;
                                for (int r = 0; r < insCount + subCount; r++) {
                                    refWords.add(new TextSegment(AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + r).text));
                                    lengthFreq += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + r).text.length();
                                }
                                double wordStartTime = 0.0;
                                if (refc > 0) {
                                    wordStartTime = wordSegments.get(refc - 1).getEndTime();
                                }
                                double timeFreq = (wordSegments.get(refc).getEndTime() - wordStartTime) / lengthFreq;
                                lastWordEnd = wordSegments.get(refc).getEndTime();
                                for (TextSegment textSegment : refWords) {
                                    textSegment.startTime = wordStartTime;
                                    textSegment.duration = textSegment.text.length() * timeFreq;
                                    wordStartTime += textSegment.duration;
                                }
                                for (int a = 0; a < subCount; a++)
                                    wordSegments.remove(refc);
                                for (int a = refWords.size() - 1; a > -1; a--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    wordSegments.add(refc, refWords.get(a));
                                }
                                for (int a = 0; a < insCount + subCount; a++) {
                                    refc++;
                                }
                                for (int a = 0; a < insCount + subCount - 1; a++) {
                                    w++;
                                }
                            } else {
                                //split the time of the recognized words between the aligned words
                                int delCount = 0;
                                // Otherwise the run's words are fitted into the current recognized
                                // word. lengthFreq counts the current word, the deleted recognized
                                // words after it and the aligned words, and the aligned words,
                                // taken from alignment.alignedWords, start at the current word's
                                // start.
                                int refCount = 0;
                                for (int wf = 0; wf < prevOps.first; wf++) {
                                    switch (alignment.operations[w + wf]) {
                                        case "DEL": { delCount++; debuglog.append("\t IDEL3"); break; }
                                        case "SUB": { refCount++; delCount++; debuglog.append("\t ISUB3"); break; }
                                        case "INS": { refCount++; debuglog.append("\t IINS3"); break; }
                                        case "OK": { debuglog.append("\t IOK3"); break; }
                                    }
                                }
                                List<TextSegment> refWords = new ArrayList<>(2);
                                int lengthFreq = wordSegments.get(refc).text.length();
                                for (int r = 0; r < delCount; r++) {
                                    int pos = refc + 1 + r;
                                    if (pos < wordSegments.size()) {
                                        lengthFreq += wordSegments.get(pos).text.length();
                                    }
                                }
                                for (int r = 0; r < refCount; r++) {
                                    refWords.add(new TextSegment(alignment.alignedWords[w + r]));
                                    lengthFreq += alignment.alignedWords[w + r].length();
                                }
                                int lastPos = refc + delCount;
                                // For example, a recognized "hello" from 2.0 to 3.0 with no
                                // deletions and one aligned word "hi" gives 7 characters; "hi"
                                // takes 2.0 to about 2.29, and the start of "hello" is then moved
                                // to 2.29 with its duration cut to about 0.71.
                                double timeFreq = (wordSegments.get(lastPos).getEndTime() - wordSegments.get(refc).startTime) / lengthFreq;
                                double wordStartTime = wordSegments.get(refc).startTime;
                                lastWordEnd = wordSegments.get(lastPos).getEndTime();
                                for (TextSegment textSegment : refWords) {
                                    textSegment.startTime = wordStartTime;
                                    textSegment.duration = textSegment.text.length() * timeFreq;
                                    wordStartTime += textSegment.duration;
                                }
                                for (int a = 0; a < delCount; a++)
                                    wordSegments.remove(refc);
                                for (int a = refWords.size() - 1; a > -1; a--) {
                                    AudioAnalyzer.getInstance().retryCount++;
                                    wordSegments.add(refc, refWords.get(a));
                                }
                                for (int a = 0; a < refWords.size(); a++) {
                                    refc++;
                                }
                                for (int a = 0; a < refWords.size() - 1; a++) {
                                    w++;
                                }
                                //adjust time alignment of the next word
                                double addedTime = refc < wordSegments.size() ? wordStartTime - wordSegments.get(refc).startTime : 0;
                                // The word after the inserted ones is shortened from the front
                                // only when the inserted words run past its start, so the two
                                // never overlap.
                                if (addedTime > 0) {
                                    wordSegments.get(refc).startTime += addedTime;
                                    wordSegments.get(refc).duration -= addedTime;
                                }
                            }
                        }
                        break;
                    }
                    case ("SUB"): {
                        // A substitution keeps the recognized timing and takes the reference text,
                        // the same as a match but without updating the duration ratio.
                        if (prevOps.first != -1) {
                            wordSegments.get(refc).text = AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount).text;
                            lastWordEnd = wordSegments.get(refc).getEndTime();
                            AudioAnalyzer.getInstance().retryCount++;
                            refc++;
                            debuglog.append("\t SUB");
                        }
                        break;
                    }
                    case ("DEL"): {
                        // For a deleted run, the reference words of its SUB and INS operations
                        // share the span from the previous word's end (or lastWordEnd at refc 0)
                        // to the end of the last recognized word they replace, by character
                        // length.
                        if (prevOps.first != -1) {
                            int refWordCount = 0;
                            int lengthFreq = 0;
                            int delCount = 0;
                            int subCount = 0;
                            for (int wf = 0; wf < prevOps.first; wf++) {
                                switch (alignment.operations[w + wf]) {
                                    case "DEL": {
                                        delCount++;
                                        debuglog.append("\t DDEL");
                                        break;
                                    }
                                    case "SUB": {
                                        debuglog.append("\t DSUB");
                                        lengthFreq += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + refWordCount).text.length();
                                        refWordCount++;
                                        subCount++;
                                        break;
                                    }
                                    case "INS": {
                                        debuglog.append("\t DINS");
                                        lengthFreq += AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + refWordCount).text.length();
                                        refWordCount++;
                                        break;
                                    }
                                    case "OK": {
                                        debuglog.append("\t DOK");
                                        break;
                                    }
                                }
                            }
                            double wordStartTime;
                            if (refc > 0) {
                                wordStartTime = wordSegments.get(refc - 1).getEndTime();
                            } else {
                                wordStartTime = lastWordEnd;
                            }
                            double timeFreq;
                            // For example, with the previous word ending at 4.0, reference words
                            // "to" and "go", and wordSegments[refc + 1] ending at 5.0, each
                            // character gets 0.25 s, so "to" is 4.0 to 4.5 and "go" 4.5 to 5.0.
                            int pos = refc + refWordCount;
                            if (pos > 0) {
                                timeFreq = (wordSegments.get(pos - 1).getEndTime() - wordStartTime) / lengthFreq;
                            } else {
                                timeFreq = (wordSegments.get(0).getEndTime() - wordStartTime) / lengthFreq;
                            }
                            List<TextSegment> refWords = new ArrayList<>(2);
                            for (int r = 0; r < refWordCount; r++) {
                                refWords.add(new TextSegment(AudioAnalyzer.getInstance().wordItems.get(AudioAnalyzer.getInstance().retryCount + r).text));
                            }
                            for (TextSegment textSegment : refWords) {
                                textSegment.startTime = wordStartTime;
                                textSegment.duration = textSegment.text.length() * timeFreq;
                                wordStartTime += textSegment.duration;
                            }
                            // The substituted and deleted recognized words are replaced by the
                            // reference words; w then skips the run, one step less because of the
                            // loop increment.
                            for (int a = 0; a < subCount + delCount; a++)
                                wordSegments.remove(refc);
                            for (int a = refWords.size() - 1; a > -1; a--) {
                                AudioAnalyzer.getInstance().retryCount++;
                                wordSegments.add(refc, refWords.get(a));
                            }
                            for (int a = 0; a < refWordCount; a++) {
                                refc++;
                                w++;
                            }
                            for (int a = 0; a < delCount - 1; a++) {
                                w++;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }//for on words

            // Recognized words left after the last aligned operation have no reference text and
            // are dropped.
            if (refc < wordSegments.size()) {//more recognized words than aligned ones
                debuglog.append("\nremoving words:\n" );
                while (refc < wordSegments.size()) { //remove extra words with no time alignments
                    wordSegments.remove(refc);
                }
            }

            // After the final packet, reference words that were never aligned are added after
            // lastWordEnd, 0.10 s apart, and squeezed the same way as the null-list case. For
            // example, after 20.0 words of 0.4 and 0.6 s start at 20.1 and 20.6, and a durationMs
            // of 21.0 scales them by about 0.23.
            if (inputFinished && curAudioPacket.index+1 == packets.size()) {
                // Leftovers are added when any reference word remains.
                if(AudioAnalyzer.getInstance().retryCount < AudioAnalyzer.getInstance().wordItems.size()) {

                    //get left over words
                    List<TextSegment> leftoverWords = new ArrayList<>(2);
                    double startTime = lastWordEnd + 0.1;

                    for (int i = AudioAnalyzer.getInstance().retryCount; i < AudioAnalyzer.getInstance().wordItems.size(); i++) {
                        TextSegment tseg = new TextSegment(AudioAnalyzer.getInstance().wordItems.get(i).text);
                        tseg.startTime = startTime;
                        tseg.duration = AudioAnalyzer.getInstance().wordItems.get(i).duration;
                        leftoverWords.add(tseg);
                        startTime +=tseg.duration+0.10;
                    }

                    //time conflict
                    if(startTime>AudioAnalyzer.getInstance().durationMs){
                        double wethDiff =startTime-AudioAnalyzer.getInstance().durationMs;
                        double availableDur = startTime- lastWordEnd;
                        double spaceFactor = wethDiff/availableDur;
                        double startHere =lastWordEnd+0.1;
                        for (TextSegment w:leftoverWords
                        ) {
                            w.startTime  = (w.startTime - startHere) * spaceFactor + startHere;w.duration = w.duration*spaceFactor;
                        }
                    }

                    wordSegments.addAll(leftoverWords);
                }

            }
            String recodBuild = AudioAnalyzer.getInstance().buildTimingDump(wordSegments).toString();
            debuglog.append("\naligened:\n"+recodBuild);
            AnalyticsModel.getInstance().logLongMessage(recodBuild);
            // Sentences are built only when words remain, so a packet with none adds no sentences
            // but is still marked ready below.
            if(wordSegments.size() > 0)
                buildSentences( wordSegments, curAudioPacket);

        }
        catch (Exception e) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(),e);
            debuglog.append("\nerror \t"+e.getMessage());
            debuglog.append("\n"+ AnalyticsModel.getInstance().getStackTraceString(e));
        }
        // The debug log is copied to the CSV content and then replaced, so each call records only
        // its own packet.
        AnalyticsModel.getInstance().logLongMessage(debuglog.toString());
        AnalyticsModel.getInstance().csvContent .append(debuglog);
        debuglog = new StringBuilder();

        // Like splitWordInfoToSentencesComplex, this runs after any logged exception, so the
        // packet becomes ready and the in-order rendering can move on.
        AudioAnalyzer.getInstance().emphasizeLongestWords(curAudioPacket.items);
        curAudioPacket.isReady = true;
    }

    /**
     * Prepares a new run: stores the context, gives AudioUploader the context, creates fresh
     * packet, log and event lists and a debug buffer, and clears the finished, stopped and sent
     * flags. Must be called before sendPacket, whose timers iterate the packet list.
     */
    public void init(Context appContext) {

        context = appContext;
        AudioUploader.getInstance().setContext(appContext);
        packets = new ArrayList<AudioPacket>(3);
        packLogs =  new ArrayList<Pair<String, String>>(1);

        inputFinished = false;
        stopped = false;
        analysisSent = false;
        debuglog = new StringBuilder();

        eventParams =  new ArrayList<Pair<String, String>>();

    }

    /**
     * Stops the run once: later calls do nothing. It marks AudioAnalyzer aborted and the project
     * finished, so finishProcessing returns at its guard, reports the message through onFailed,
     * and in trial mode uploads the CSV log on a background thread.
     */
    public void stopWithError(String s) {
        if(!stopped) {
            stopped = true;
            AudioAnalyzer.getInstance().aborted=true;
            VideoProjectManager.getInstance().getProject().finishedProccessing=true;
            AudioAnalyzer.getInstance().onFailed(s);
            if(AudioAnalyzer.getInstance().trialMode) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            AnalyticsModel.getInstance().uploadCsvLog(true, true);
                        }
                    }
                    ).start();
                } catch (Exception e) {
                }
            }
        }
    }

}
