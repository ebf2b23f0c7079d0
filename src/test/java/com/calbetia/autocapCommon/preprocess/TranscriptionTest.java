/*
 * Robolectric tests that run the transcription flow end to end against a Python HTTP server
 * process and an in-process gRPC speech server, both started once for the class, with test media
 * built by ffmpeg and espeak-ng. Class setup publishes the servers' addresses as system properties
 * for the app code to read. Each test then resets the engine singletons and the store endpoint.
 * The analyze helper goes from the home screen through PreAnalyzeActivity's Next and returns the
 * progress screen, which waitForOutcome pumps until the editor starts or a dialog with a given
 * title shows. The remaining tests call the audio cutter and the Whisper engine's rules directly.
 */
package com.calbetia.autocapCommon.preprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Spinner;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.preprocess.whisper.WhisperJson;
import com.calbetia.autocapCommon.preprocess.whisper.WhisperSegment;
import com.calbetia.autocapCommon.preprocess.whisper.WhisperWord;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.views.AnalizeProgressActivity;
import com.calbetia.autocapCommon.visual.views.PreAnalyzeActivity;
import com.calbetia.kinetictypovid.MainActivity;
import com.calbetia.kinetictypovid.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import app.analysis.TextSegment;
import app.audio.AudioPacket;
import io.grpc.Server;
import speechserver.SpeechServer;

/**
 * Transcription: from PreAnalyzeActivity's Next, the audio is cut into packets, uploaded to the local S3
 * stand-in (stubs/server/transcribe_server.py, which transcribes with pocketsphinx), and the words
 * come back into the project; AnalizeProgressActivity then opens the editor. Norwegian goes to
 * Google Speech's gRPC Recognize instead (stand-in: stubs/java/speechserver). Also its error
 * branches and the rules the Whisper engine rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscriptionTest {

    /**
     * The Python server process; its merged stdout carries the port line read in startServer.
     */
    private static Process server;
    /**
     * The in-process gRPC speech server, bound to a free port.
     */
    private static Server speechServer;
    private static String base;
    /**
     * Temp directory that holds the generated media and, under store, what the server saves.
     */
    private static File media;
    /**
     * Counter of projects made so far in the run, used to give each project a distinct id.
     */
    private static int projects;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        media = Files.createTempDirectory("transcription").toFile();
        server = new ProcessBuilder("python3", "stubs/server/transcribe_server.py", "0",
                new File(media, "store").getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = "http://127.0.0.1:" + line.split(" ")[1];
        System.setProperty("lambda.endpoint", base + "/lambda");
        System.setProperty("country.lookup.url", base + "/country_name/");
        System.setProperty("functions.url", base + "/functions/");
        // Port 0 lets the system pick a free port, which is read back with getPort for the
        // properties below.
        speechServer = SpeechServer.start(0);
        System.setProperty("speech.host", "127.0.0.1");
        System.setProperty("speech.port", String.valueOf(speechServer.getPort()));
        // Tells the client to connect without TLS, since the local gRPC server is started in plain
        // text.
        System.setProperty("speech.plaintext", "true");
    }

    @AfterClass
    public static void stopServer() {
        // Kills the Python process so it does not outlive the JVM; shutdownNow drops any open gRPC
        // calls.
        server.destroy();
        speechServer.shutdownNow();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Restored before every test because unreachableStoreShowsTheConnectionError points it at
        // a dead port.
        System.setProperty("s3.endpoint", base);
        // One analysis per test: the engines are singletons of the process.
        for (Class<?> c : new Class<?>[]{AudioAnalyzer.class, WhisperTranscriber.class}) {
            // Clears the private static instance field by reflection, so the next getInstance
            // builds a new engine and no listener or aborted flag leaks from an earlier test.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void run(String... cmd) throws Exception {
        // Fails the test on any non-zero exit code; output is discarded, so a failing tool shows
        // only as that assertion.
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    /** A small video whose sound is the given audio input of ffmpeg. */
    private static File video(String name, String... audioInput) throws Exception {
        File out = new File(media, name + ".mp4");
        // Blue 160x120 video at 10 fps lasting 9 s; -shortest then ends the file with whichever of
        // the picture and the sound is shorter.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=10:d=9"));
        cmd.addAll(Arrays.asList(audioInput));
        // mpeg4 video with mono AAC sound, written over any earlier file with the same name
        // because of -y.
        cmd.addAll(Arrays.asList("-shortest", "-c:v", "mpeg4", "-c:a", "aac", "-ac", "1", out.getPath()));
        run(cmd.toArray(new String[0]));
        return out;
    }

    private AnalizeProgressActivity analyze(File video, double durationMs) throws Exception {
        return analyze(video, durationMs, null);
    }

    /**
     * Home screen, a project for the video, PreAnalyzeActivity with the language ("name,code" of
     * the supported languages; null leaves the one shown) and its Next; returns the progress screen.
     */
    private AnalizeProgressActivity analyze(File video, double durationMs, String language) throws Exception {
        // The home screen is set up first and its started intents cleared, so the progress intent
        // found later is the only one.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        VideoProjectManager manager = VideoProjectManager.getInstance();
        VideoProject project = manager.newProject();
        project.originalMp4FilePath = video.getPath();
        project.duration = durationMs;
        // Each project has its own id, so its packets' keys in the store are its own.
        project.created_time_id = "20240301_12000" + (++projects);
        // Robolectric's MediaPlayer reports the given length, cast to whole milliseconds, for any
        // data source, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        PreAnalyzeActivity pre = Robolectric.buildActivity(PreAnalyzeActivity.class).setup().get();
        SurfaceView surface = pre.findViewById(R.id.previewSurface);
        // Robolectric creates no real surface, so the preview's callbacks are fired by hand to let
        // the screen go on as if the surface existed.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        if (language != null) {
            Spinner spinner = pre.findViewById(R.id.languageSpinner);
            // The spinner position is the index of the exact "name,code" entry; an entry not in
            // the array gives -1.
            spinner.setSelection(Arrays.asList(app.getResources().getStringArray(R.array.supportedLanguages)).indexOf(language));
            // Runs the main looper so the spinner's selection reaches the activity before Next is
            // pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        pre.findViewById(R.id.nextButton).performClick();
        Intent progress = null;
        // Next hands its work to other threads, so this waits up to 100 × 50 ms of real time,
        // pumping the main looper each round, for the progress intent to appear.
        for (int i = 0; i < 100 && progress == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            progress = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("Next starts the analysis", progress);
        assertEquals(AnalizeProgressActivity.class.getName(), progress.getComponent().getClassName());
        // Builds the progress screen from the exact intent Next produced, so its extras reach it.
        return Robolectric.buildActivity(AnalizeProgressActivity.class, progress).setup().get();
    }

    /** Lets the progress screen poll until it opens the editor (returned) or shows a dialog with this title. */
    private Intent waitForOutcome(AnalizeProgressActivity activity, int dialogTitle) throws Exception {
        // Up to 400 rounds of 100 ms of real sleep, each advancing the main looper's clock by 250
        // ms, so countdowns and polling run faster than wall time; about 40 s in all before giving
        // up.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            // A title of 0 means only the start of an activity ends the wait.
            if (dialogTitle != 0 && showing(dialogTitle)) return null;
        }
        throw new AssertionError("no outcome");
    }

    private boolean showing(int dialogTitle) {
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            // The shown title is turned into a String with String.valueOf and compared with the
            // resolved resource text; only dialogs still showing count.
            if (d.isShowing() && d instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) d).getTitle()).equals(app.getString(dialogTitle))) return true;
        }
        return false;
    }

    /** The words of the project's sentences, checked to rise in time and end within the video. */
    private static List<WordItem> projectWords(double durationSeconds) {
        List<WordItem> words = new ArrayList<>();
        // Starting from -1 lets a first word at second 0 pass the rising check.
        double last = -1;
        for (TextSentenceItem s : VideoProjectManager.getInstance().getProject().flatSentenceList) {
            for (WordItem w : s.getWordItemsList()) {
                assertTrue("times rise", w.starttime >= last);
                last = w.starttime;
                words.add(w);
            }
        }
        // Only the last start time is checked against the length in seconds, while
        // project.duration is set in milliseconds.
        assertTrue(last < durationSeconds);
        return words;
    }

    /** Whether a packet of the current project was uploaded for the Whisper engine. */
    private static boolean uploadedForWhisper() throws Exception {
        // Packet 0 of the current project, such as _20240301_120003_0.wav for the third project.
        String id = "_" + VideoProjectManager.getInstance().getProject().created_time_id + "_0.wav";
        try (Stream<java.nio.file.Path> files = Files.walk(new File(media, "store/wisperaudiotranscribe").toPath())) {
            return files.anyMatch(p -> p.toString().contains("wisper_transcribe") && p.toString().contains(id));
        } catch (java.nio.file.NoSuchFileException e) {
            return false;
        }
    }

    @Test
    public void speechBecomesTimedWordsAndTheEditorOpens() throws Exception {
        File speech = new File(media, "speech.wav");
        run("espeak-ng", "-v", "en-us", "-w", speech.getPath(),
                "the weather is nice today. i would like a cup of coffee please. open the door and close the window");
        AnalizeProgressActivity activity = analyze(video("speech", "-i", speech.getPath()), 9000);
        // The bar starts from its first poll of the countdown, not near its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // After only 60 ms of looper time the bar should still be near its start, below 5.
        int firstPoll = ((PreprocessProgressView) activity.findViewById(R.id.progressView)).progress;
        assertTrue("first poll shows " + firstPoll, firstPoll < 5);

        Intent editor = waitForOutcome(activity, 0);
        assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
        List<TextSentenceItem> sentences = VideoProjectManager.getInstance().getProject().flatSentenceList;
        List<String> spoken = Arrays.asList("the weather is nice today i would like a cup of coffee please open the door and close the window".split(" "));
        List<WordItem> words = projectWords(9);
        // Recognition is approximate, so only four of the spoken words need to come back, compared
        // in lower case.
        assertTrue("heard " + words, words.stream().filter(w -> spoken.contains(w.text.toLowerCase())).count() >= 4);
        // The last word has to start after second 2, so the times reach into the clip and do not
        // all sit at its start.
        assertTrue(words.get(words.size() - 1).starttime > 2);
        assertFalse(VideoProjectManager.getInstance().processing);
        // The end of an analysis raises no "Unfinished project" prompt on the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showing(R.string.cancel_project_message));
        // The display model has one entry for each project sentence that holds at least one word;
        // empty sentences are left out.
        assertEquals(sentences.stream().filter(s -> s.getWordItemSize() > 0).count(), DisplayModel.getInstance().sentences.size());
        String saved = new String(Files.readAllBytes(new File(app.getExternalFilesDir(""),
                "prj_" + VideoProjectManager.getInstance().getProject().created_time_id + ".json").toPath()));
        // The first word of the last sentence must appear as a quoted JSON string in the saved
        // project file prj_<id>.json.
        WordItem lastWord = sentences.get(sentences.size() - 1).getWordItemsList().get(0);
        assertTrue(saved.contains("\"" + lastWord.text + "\""));
    }

    @Test
    public void norwegianGoesToGoogleSpeechAndEnglishAfterItToWhisper() throws Exception {
        File norwegian = new File(media, "norwegian.wav");
        run("espeak-ng", "-v", "nb", "-w", norwegian.getPath(),
                "god morgen. jeg liker kaffe og te. vi skal reise til byen i morgen");
        AnalizeProgressActivity activity = analyze(video("norwegian", "-i", norwegian.getPath()), 9000, "Norwegian,nb-NO");
        Intent editor = waitForOutcome(activity, 0);
        assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
        // The chosen language is kept on the project as analizedLanguageCode.
        assertEquals("nb-NO", VideoProjectManager.getInstance().getProject().analizedLanguageCode);
        // pocketsphinx hears English words in it, with their times.
        assertTrue(projectWords(9).size() >= 3);
        assertFalse(uploadedForWhisper());
        assertFalse(VideoProjectManager.getInstance().processing);
        // The token function gives each request its own token.
        SharedPreferences tokens = app.getSharedPreferences("SpeechService", 0);
        String token = tokens.getString("access_token_value", null);
        assertNotNull(token);
        VideoProjectManager.getInstance().checkSubscription();
        assertFalse(VideoProjectManager.getInstance().remoteResponse.contains(token));

        File english = new File(media, "english.wav");
        run("espeak-ng", "-v", "en-us", "-w", english.getPath(), "open the door and close the window please");
        // The second run uses the same singletons; the engine reset happens only in setUp, so this
        // shows the choice of engine follows the language of each run.
        activity = analyze(video("english", "-i", english.getPath()), 9000, "English (United States),en-US");
        editor = waitForOutcome(activity, 0);
        assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(uploadedForWhisper());
        assertTrue(projectWords(9).size() >= 3);
    }

    @Test
    public void silenceShowsTheNoSentenceDialog() throws Exception {
        // anullsrc gives 16 kHz mono silence, so no words come back and the no-sentence dialog is
        // expected.
        AnalizeProgressActivity activity = analyze(video("silence", "-f", "lavfi", "-i", "anullsrc=r=16000:cl=mono"), 9000);
        assertEquals(null, waitForOutcome(activity, R.string.noSentenceTitle));
    }

    @Test
    public void unreachableStoreShowsTheConnectionError() throws Exception {
        // Binding port 0 and closing the socket straight away gives a port with nothing listening,
        // so uploads get their connection refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("s3.endpoint", "http://127.0.0.1:" + s.getLocalPort());
        }
        File speech = new File(media, "short.wav");
        run("espeak-ng", "-w", speech.getPath(), "hello there");
        AnalizeProgressActivity activity = analyze(video("short", "-i", speech.getPath()), 9000);
        assertEquals(null, waitForOutcome(activity, R.string.connectionErrorTitle));
        // The failure must also leave the analyzer marked aborted.
        assertTrue(AudioAnalyzer.getInstance().aborted);
    }

    @Test
    public void audioIsCutAtAQuietBufferAfter30sOrAt45s() throws Exception {
        // A tone with quiet spells at 50-52 s and 80-81 s, 85 s long.
        File wav = new File(media, "tone.wav");
        // 85 s of a 300 Hz tone at amplitude 0.5 that drops to 0 for 50–52 s and 80–81 s.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "aevalsrc=if(between(t\\,50\\,52)+between(t\\,80\\,81)\\,0\\,0.5*sin(2*PI*300*t)):s=16000:d=85", wav.getPath());
        List<AudioPacket> packets = new ArrayList<>();
        AudioAnalyzer analyzer = AudioAnalyzer.getInstance();
        // The local engine is turned off and the listener replaced, so the packets that
        // AudioGetter.read makes are collected in the list.
        analyzer.useLocalEngine = false;
        analyzer.listener = new AudioAnalyzer.AnalysisListener() {
            public void onChunk(AudioPacket p) { packets.add(p); }
            public void onDone() { }
        };
        WhisperTranscriber.getInstance().init(app);
        new analysis.AudioGetter(app).read(wav.getPath(), 0);

        // From 0 there is no quiet spell between 30 s and 45 s, so the cut falls at 45; from 45
        // the quiet at 80 lies past 75 and before 90, so the cut falls there; the rest is 80–85, 5
        // s.
        assertEquals(3, packets.size());
        assertEquals(45.0, packets.get(0).getDuration(), 0.2);
        assertEquals(80.0, packets.get(2).pairs.get(0).second, 0.2);
        assertEquals(5.0, packets.get(2).getDuration(), 0.2);
        // Each packet's second 0 is the source second where the one before it ended.
        assertEquals(0.0, packets.get(0).pairs.get(0).second, 0);
        // The start of each packet must equal the start of the one before it plus that packet's
        // length, to within 1e-6.
        for (int i = 1; i < 3; i++) {
            AudioPacket before = packets.get(i - 1);
            assertEquals(before.pairs.get(0).second + before.getDuration(), packets.get(i).pairs.get(0).second, 1e-6);
        }
    }

    /**
     * Builds a Whisper word with its text and its start and end in packet seconds.
     */
    private static WhisperWord word(String text, double start, double end) {
        WhisperWord w = new WhisperWord();
        w.text = text;
        w.start = start;
        w.end = end;
        return w;
    }

    @Test
    public void packetTimesMapToTheSourceAndSentencesSplit() {
        WhisperTranscriber whisper = WhisperTranscriber.getInstance();
        whisper.init(app);
        // A packet whose second 0 is source second 12, and whose audio from its second 4 is
        // source second 30.
        AudioPacket packet = new AudioPacket();
        packet.addTimestamp(12.0);
        packet.pairs.add(new Pair<>(4.0, 30.0));
        WhisperSegment seg = new WhisperSegment();
        seg.words = Arrays.asList(word("Hello", 0.5, 0.9), word("world.", 1.0, 1.4),
                word("How", 1.5, 1.7), word("are", 1.8, 2.0), word("you", 4.2, 4.6));
        WhisperJson json = new WhisperJson();
        json.text = "Hello world. How are you";
        json.segments = Arrays.asList(seg);

        // Takes the full text, the segment words and the packet whose time map converts packet
        // seconds to source seconds.
        whisper.splitWordInfoToSentencesComplex(json.text, json, packet);

        // Splitting marks the packet ready.
        assertTrue(packet.isReady);
        // Cut after the full stop and at the pause of more than 1 s.
        assertEquals(3, packet.items.size());
        List<WordItem> first = packet.items.get(0).getWordItemsList();
        assertEquals("world.", first.get(1).text);
        // Hello starts 0.5 s into the packet, and 12 + 0.5 = 12.5.
        assertEquals(12.5, first.get(0).starttime, 1e-9);
        // How starts at packet second 1.5, and 12 + 1.5 = 13.5, the first word after the full
        // stop.
        assertEquals(13.5, packet.items.get(1).getWordItemsList().get(0).starttime, 1e-9);
        WordItem you = packet.items.get(2).getWordItemsList().get(0);
        // you starts at packet second 4.2, past the pair at 4 that maps to 30, so 30 + 0.2 = 30.2;
        // the gap from are ending at 2.0 is 2.2 s, more than 1 s, which starts a new sentence.
        assertEquals(30.2, you.starttime, 1e-9);
        // The duration is end minus start, 4.6 − 4.2 = 0.4, and the time map does not change it.
        assertEquals(0.4, you.duration, 1e-9);

        // A read script's aligned words: a stop word and a word after a pause of more than 1 s
        // each start a sentence that the next words continue.
        AudioPacket read = new AudioPacket();
        List<TextSegment> aligned = new ArrayList<>();
        // Each word lasts 0.4 s, so go ends at 2.4 and now begins 1.2 s later, a gap over 1 s;
        // but, at 1, is the stop word.
        double[] starts = {0, 0.5, 1, 1.5, 2, 3.6, 4.1};
        for (String w : "we stay but you go now please".split(" ")) {
            TextSegment segment = new TextSegment(w);
            segment.startTime = starts[aligned.size()];
            segment.duration = 0.4;
            aligned.add(segment);
        }
        whisper.buildSentences(aligned, read);
        List<String> sentences = new ArrayList<>();
        for (TextSentenceItem item : read.items) {
            sentences.add(item.getSentenceText());
        }
        assertEquals(Arrays.asList("we stay", "but you go", "now please"), sentences);
    }

    @Test
    public void hallucinationsAndPriorityTags() {
        WhisperTranscriber whisper = WhisperTranscriber.getInstance();
        assertTrue(whisper.isHallucination("  Thank you. "));
        assertFalse(whisper.isHallucination("Thank you. See you tomorrow"));

        VideoProjectManager.getInstance().localeTag = "en-US";
        AudioPacket packet = new AudioPacket();
        packet.index = 0;
        assertEquals("0", whisper.getPriorityTag(packet));
        packet.index = 4;
        assertEquals("1", whisper.getPriorityTag(packet));
        VideoProjectManager.getInstance().localeTag = "hi-IN";
        assertEquals("2", whisper.getPriorityTag(packet));
        // Puts back en-US because the manager singleton keeps its locale tag into later tests.
        VideoProjectManager.getInstance().localeTag = "en-US";
    }
}
