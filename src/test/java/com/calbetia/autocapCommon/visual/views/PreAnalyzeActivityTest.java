/*
 * Drives the pre-analysis screen end to end under Robolectric, using real ffmpeg and ffprobe
 * processes to make and inspect small media files. Each test starts from openVideo, which builds
 * the home screen, picks a generated clip through its gallery menu, waits for the shared project
 * manager to read it and then opens the screen with the intent the pick produced. The static
 * helpers are public and stateless apart from the Robolectric shadows they configure. Tests share
 * the manager and analyzer singletons, so one test's project state can be seen by the next unless
 * something resets it.
 */
package com.calbetia.autocapCommon.visual.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.kinetictypovid.MainActivity;
import com.calbetia.kinetictypovid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediacomposer.ComposerCallback;

/** The screen before analysis (PreAnalyzeActivity), reached from MainActivity's gallery pick of a video ffmpeg made. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreAnalyzeActivityTest.ProbedRetriever.class)
public class PreAnalyzeActivityTest {

    /** Robolectric's retriever told about each file by ffprobe (rotation clockwise, as Android reports it); frames are blank. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbedRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Probed frame size, read by getFrameAtTime; it stays 1x1 until a setDataSource call gets
         * at least three tokens from ffprobe.
         */
        private int width = 1;
        private int height = 1;

        @Implementation
        protected void setDataSource(String path) {
            // A missing path fails here, before ffprobe runs, with an exception like the
            // platform's.
            if (!new File(path).isFile()) {
                throw new IllegalArgumentException("setDataSource failed: " + path);
            }
            // The code reads the output as whitespace-separated values: width, height, rotation
            // only if the stream has one, then duration last. So three tokens mean no rotation and
            // four mean a rotation is present.
            String[] v = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1:nk=1", path).split("\\s+");
            if (v.length >= 3) {
                width = Integer.parseInt(v[0]);
                height = Integer.parseInt(v[1]);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, v[0]);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, v[1]);
                // ffprobe's rotation is counter-clockwise, so it is turned into the clockwise
                // value: -90 gives (360 - -90) % 360 = 90, and 90 gives 270.
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(v.length > 3 ? (360 - Integer.parseInt(v[2])) % 360 : 0));
            }
            // Empty output splits into one empty token, which skips both blocks; otherwise
            // "2.000000" seconds becomes 2000 milliseconds.
            if (!v[v.length - 1].isEmpty()) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((long) (Double.parseDouble(v[v.length - 1]) * 1000)));
            }
            super.setDataSource(path);
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            // Frames carry no picture, only the probed dimensions.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Runs a command and returns its combined output, trimmed; stderr is merged in so ffmpeg's
     * error text is what callers see.
     */
    public static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The output is read to the end before waitFor, so a full pipe cannot stall the child;
            // any failure, including interruption, is rethrown unchecked.
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A 2 s 320x240 video with a tone (or the tone alone for .m4a), also described to Robolectric's extractor. */
    public static File media(String name) {
        Application app = RuntimeEnvironment.getApplication();
        File f = new File(app.getCacheDir(), name);
        boolean audio = name.endsWith(".m4a");
        // A two-second sine tone is the first input; the output container is chosen by ffmpeg from
        // the file extension.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine", "-t", "2"));
        if (!audio) {
            // Video files add a 320x240 test pattern at 10 fps, also cut to two seconds, in
            // yuv420p.
            cmd.addAll(List.of("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2", "-pix_fmt", "yuv420p"));
        }
        cmd.add(f.getPath());
        String log = run(cmd.toArray(new String[0]));
        // ffmpeg's exit code is not checked; a missing output file is the failure signal, and the
        // log explains it.
        if (!f.exists()) {
            throw new IllegalStateException(log);
        }
        if (!audio) {
            // Registers a video/avc 320x240 track for this path with Robolectric's extractor;
            // audio files get no track.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);
        }
        // Every data source the media player opens reports 2000 ms, which is the duration the
        // first test expects.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        return f;
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, and idles the main looper each round so
     * posted callbacks run. It returns the final check instead of throwing, so callers must assert
     * it.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Peeks first so the wait does not consume the intent, then takes it off the queue; on
        // timeout this returns null.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Picks the file from the gallery through the home screen's "+" menu. */
    public static void pick(MainActivity main, int item, Uri picked) {
        // Clears the playback callbacks on the shared manager before a new pick.
        VideoProjectManager.getInstance().setPlaybackCallbacks(null);
        main.findViewById(R.id.add_button).performClick();
        // The popup is the one the add button just opened; item selects which gallery entry is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The picker never runs; its result is delivered straight back with the chosen file's URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The app's outside services are pointed at this machine, where nothing answers: these jobs need none of them. */
    public static void offline() {
        String none = "http://127.0.0.1:9/";
        // Each of these four keys gets the same unreachable base URL; the speech service is
        // addressed by host and port instead.
        for (String key : new String[] {"lambda.endpoint", "country.lookup.url", "functions.url", "s3.endpoint"}) {
            System.setProperty(key, none);
        }
        System.setProperty("speech.host", "127.0.0.1");
        System.setProperty("speech.port", "9");
    }

    /**
     * Both fields are rebuilt before every test by openVideo.
     */
    private MainActivity main;
    private PreAnalyzeActivity screen;

    /** Opens the video as the program does, once the manager has read it, and creates the preview's surface. */
    @Before
    public void openVideo() throws Exception {
        // Properties are set before the home screen is built.
        offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, R.id.add_gallery_video, Uri.fromFile(media("clip.mp4")));
        Intent intent = nextStarted();
        // The manager reads the file off the main thread, so the screen is built only once it
        // reports a duration.
        waitFor(() -> VideoProjectManager.getInstance().getProject().duration > 0);
        screen = Robolectric.buildActivity(PreAnalyzeActivity.class, intent).setup().get();
        SurfaceView surface = screen.findViewById(R.id.previewSurface);
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that one exists.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
    }

    /**
     * The manager's ready call, which on a device reaches the screen 400 ms after the project opens (before Robolectric
     * has built it), is made again: the trial transcode it starts reports progress and success.
     */
    @Test
    public void trialTranscodeRunsAndShowsTheControls() throws Exception {
        // 2000 comes from the media player provider set in media().
        assertEquals(2000, VideoProjectManager.getInstance().getProject().duration, 0);
        List<Float> progress = new ArrayList<>();
        // The screen's own listener is kept and wrapped, so progress is recorded while the app
        // still gets every event.
        ComposerCallback appListener = screen.analysisController.listener;
        screen.analysisController.listener = new ComposerCallback() {
            public void onMediaProgress(float p) { progress.add(p); appListener.onMediaProgress(p); }
            public void onError(Exception e) { appListener.onError(e); }
            public void onMediaDone() { appListener.onMediaDone(); }
            public void onMediaStart() { }
            public void onMediaPause() { }
            public void onMediaStop() { }
        };
        // The progress bar must show at once, before any waiting.
        VideoProjectManager.getInstance().onProjectReady();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        assertTrue(waitFor(() -> screen.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // More than two progress reports, ending exactly at 1, show the transcode ran through
        // rather than jumping to done.
        assertTrue(progress.size() > 2);
        assertEquals(1f, progress.get(progress.size() - 1), 0);
        // The trial's output is expected to be removed from the ffmpeg folder once it succeeds.
        File[] left = screen.getExternalFilesDir("ffmpeg").listFiles();
        assertEquals(0, left.length);
        // The 320x240 clip leads the screen to show the low resolution dialog.
        AlertDialog lowRes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.lowResolutionTitle), shadowOf(lowRes).getTitle());
    }

    @Test
    public void previewPlaysAndPauses() {
        ImageButton button = screen.findViewById(R.id.playPauseButton);
        int play = shadowOf(button.getDrawable()).getCreatedFromResId();
        button.performClick();
        assertEquals(R.drawable.pauseIcon, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chosenLanguageIsRememberedAndNextHandsTheProjectToTheAnalysis() throws Exception {
        Spinner spinner = screen.findViewById(R.id.languageSpinner);
        String[] languages = screen.getResources().getStringArray(R.array.supportedLanguages);
        // The entries pair a display name with a code after the comma; only the code is stored.
        int hebrew = List.of(languages).indexOf("Hebrew,he-IL");
        spinner.setSelection(hebrew);
        // Idling lets the spinner's selection listener run before the preference is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("he-IL", DisplayModel.getInstance().getPreferences().getString("lastLanguageCode", null));
        // A screen built without an intent must reselect the stored language.
        PreAnalyzeActivity again = Robolectric.buildActivity(PreAnalyzeActivity.class).setup().get();
        assertEquals(hebrew, ((Spinner) again.findViewById(R.id.languageSpinner)).getSelectedItemPosition());

        // The analysis binds its speech service through the main looper (the transcription's own job): not idled here.
        screen.findViewById(R.id.nextButton).performClick();
        // Sleeps without idling the looper, up to 200 times 50 ms, for the reason given above.
        for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        Intent analysis = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Cancelled at once so the started analysis does not keep running into later tests.
        AudioAnalyzer.getInstance().cancel();
        assertEquals(AnalizeProgressActivity.class.getName(), analysis.getComponent().getClassName());
        VideoProject project = VideoProjectManager.getInstance().getProject();
        assertEquals("he-IL", project.analizedLanguageCode);
        // Hebrew marks the project as right-to-left.
        assertTrue(project.isRtlLanguage);
        assertEquals(project.originalMp4FilePath, AudioAnalyzer.getInstance().filePath);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formatPanelSizesThePreviewBox() {
        ViewGroup.LayoutParams box;
        screen.findViewById(R.id.storyButton).performClick();
        assertEquals(VideoProject.ExportMode.Story, VideoProjectManager.getInstance().getProject().exportMode);
        box = screen.findViewById(R.id.backgroundLayout).getLayoutParams();
        // Story makes the box 9:16 with integer division, so a height of 1600 gives 1600 / 16 * 9
        // = 900.
        assertEquals(box.height / 16 * 9, box.width);
        screen.findViewById(R.id.squareButton).performClick();
        box = screen.findViewById(R.id.backgroundLayout).getLayoutParams();
        assertEquals(VideoProject.ExportMode.Square, VideoProjectManager.getInstance().getProject().exportMode);
        assertEquals(box.height, box.width);
        screen.findViewById(R.id.regularButton).performClick();
        // Regular is checked only for its mode, not for a box shape.
        assertEquals(VideoProject.ExportMode.Regular, VideoProjectManager.getInstance().getProject().exportMode);
    }

    @Test
    public void colourPickerSetsTheBackground() {
        screen.findViewById(R.id.colorButton).performClick();
        ViewGroup grid = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The third swatch in the grid is chosen; the drawable adds full alpha to the stored hex
        // colour.
        grid.getChildAt(2).performClick();
        assertEquals("#4DD2FF", VideoProjectManager.getInstance().getProject().backgroundColor);
        assertEquals(0xFF4DD2FF, ((ColorDrawable) screen.findViewById(R.id.backgroundLayout).getBackground()).getColor());
    }

    /**
     * Prints only the first video stream's rotation, so a file without one yields an empty string.
     */
    private static String rotation(String path) {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream_side_data=rotation", "-of", "default=nw=1:nk=1", path);
    }

    @Test
    public void rotatingRewritesTheVideosRotationAndReopensTheScreen() throws Exception {
        String before = VideoProjectManager.getInstance().getProject().originalMp4FilePath;
        // The handler ignores its view, so null stands in for the button.
        screen.rotate_right(null);
        Intent reopened = nextStarted();
        assertEquals(PreAnalyzeActivity.class.getName(), reopened.getComponent().getClassName());
        VideoProject project = VideoProjectManager.getInstance().getProject();
        // Rotation writes a new file and leaves the original untouched, with no rotation of its
        // own.
        assertNotEquals(before, project.originalMp4FilePath);
        assertEquals("", rotation(before));
        // -90 from ffprobe is the clockwise 90 the project records, matching the conversion in
        // ProbedRetriever.
        assertEquals("-90", rotation(project.originalMp4FilePath));
        assertEquals(90, project.rotationDegree);

        // Turning the reopened screen left takes it back: the new file carries no rotation.
        PreAnalyzeActivity turned = Robolectric.buildActivity(PreAnalyzeActivity.class, reopened).setup().get();
        turned.rotate_left(null);
        assertEquals(PreAnalyzeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Each rotation appends _rot to the previous name, so two turns end in _rot_rot.mp4.
        assertTrue(VideoProjectManager.getInstance().getProject().originalMp4FilePath.endsWith("_rot_rot.mp4"));
        assertEquals("", rotation(VideoProjectManager.getInstance().getProject().originalMp4FilePath));
        assertEquals(0, VideoProjectManager.getInstance().getProject().rotationDegree);
    }

    /** An audio project's trial renders a still picture over the sound; the format offers the background colour. */
    @Test
    public void audioProjectGetsTheStillPictureTrial() throws Exception {
        // The audio pick reuses the home screen from openVideo and replaces the shared project.
        pick(main, R.id.add_gallery_audio, Uri.fromFile(media("speech.m4a")));
        Intent intent = nextStarted();
        waitFor(() -> VideoProjectManager.getInstance().getProject().duration > 0);
        PreAnalyzeActivity audio = Robolectric.buildActivity(PreAnalyzeActivity.class, intent).setup().get();
        // An audio project starts with this background colour, and the colour button is shown for
        // it.
        assertEquals("#D29147", VideoProjectManager.getInstance().getProject().backgroundColor);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.colorButton).getVisibility());
        VideoProjectManager.getInstance().onProjectReady();
        assertTrue(waitFor(() -> audio.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE));
        // The still-picture trial must also leave the ffmpeg folder empty once it finishes.
        assertEquals(0, audio.getExternalFilesDir("ffmpeg").listFiles().length);
    }
}
