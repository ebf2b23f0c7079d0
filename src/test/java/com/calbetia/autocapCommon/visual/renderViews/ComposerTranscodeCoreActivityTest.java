/*
 * Drives the export screen end to end under Robolectric with native graphics. Each test builds a
 * real video with ffmpeg, saves a two-sentence project, opens it in the editor, presses Save there
 * and works the screen that opens. Renders run on other threads, so waitFor advances the main
 * looper alongside real time until a condition holds. The output is checked by decoding frames
 * with ffmpeg and counting pixels by colour. Singletons and system properties persist between
 * tests, so setUp and tearDown reset what the tests share; ffmpeg must be on the path, and the
 * translation tests also need python3.
 */
package com.calbetia.autocapCommon.visual.renderViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import autocap.WordTiming;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.TranslationService;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.views.SignInActivity;
import com.calbetia.kinetictypovid.MainActivity;
import com.calbetia.kinetictypovid.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sun.net.httpserver.HttpServer;
import com.zipoapps.premiumhelper.e_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The export screen's jobs, opened by the editor's Save on a 4 s project (blue picture, a tone) with two
 * sentences: "Hello big world." 0.2-1.3 s and "Good morning friends." 1.6-2.8 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposerTranscodeCoreActivityTest {
    /**
     * Source frame size. marked() indexes frames as rows of W pixels, which holds for every frame
     * it reads in this class.
     */
    private static final int W = 320, H = 240;
    private Application app;
    private Process translator;
    /**
     * Kept so the translation test can still reach the editor after the export screen closes.
     */
    private ActivityController<EditVideoActivity> editorController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Every test starts from setPremiumForTest(false); tests that need the premium paths turn
        // it on themselves, and tearDown turns it off again.
        e_2.setPremiumForTest(false);
        // Otherwise a logo picked in an earlier test would still be set on the TextLayerPlayer
        // singleton.
        TextLayerPlayer.getInstance().logoUri = null;
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Writes a 4 s, 30 fps blue 320x240 picture with a 440 Hz tone, as H.264 at a constant 800
        // kbit/s with AAC audio; run fails the test if ffmpeg exits non-zero.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=" + W + "x" + H + ":d=4:r=30",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-b:v", "800k", "-minrate", "800k", "-maxrate", "800k", "-bufsize", "400k", "-x264-params", "nal-hrd=cbr",
                "-c:a", "aac", "-shortest", video.getPath());
        String path = video.getPath();
        // Robolectric's retriever and player shadows do not read the file, so the duration (4000
        // ms) and the frame size the app asks for are registered under its path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + W);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + H);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));

        List<WordTiming> words = new ArrayList<>();
        String[] text = {"Hello", "big", "world.", "Good", "morning", "friends."};
        // There is one more start than there are words. Each word ends where the next starts,
        // except word 2, which ends 0.3 s early: "world." runs from 0.9 to 1.3 (1.6 − 0.3) and
        // "friends." from 2.2 to 2.8, leaving a gap from 1.3 to 1.6 between the sentences.
        double[] start = {0.2, 0.6, 0.9, 1.6, 1.9, 2.2, 2.8};
        for (int i = 0; i < text.length; i++) {
            WordTiming w = new WordTiming();
            w.word = text[i];
            w.startTime = start[i];
            w.endTime = start[i + 1] - (i == 2 ? 0.3 : 0);
            w.tag = "talk";
            words.add(w);
        }
        VideoProjectManager manager = VideoProjectManager.getInstance();
        manager.setContext(app);
        // The project is built from these timings as a teleprompter recording in en-US and saved
        // before any screen is opened.
        manager.createTeleprompterProject(words, path, "en-US");
        manager.saveProject();
    }

    @After
    public void tearDown() {
        if (translator != null) {
            // startTranslator starts the server process per test, and it must not outlive that
            // test.
            translator.destroy();
        }
        e_2.setPremiumForTest(false);
        // Clearing the properties returns TranslationService and the sign-in endpoint to what they
        // use when the properties are unset.
        System.clearProperty(TranslationService.URL_PROPERTY);
        System.clearProperty("lambda.endpoint");
    }

    private static byte[] run(String... command) throws Exception {
        // Standard error goes to the test's own output. Standard output is read in full before
        // waitFor, so a large result such as a raw frame cannot block the child on a full pipe.
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = p.getInputStream().readAllBytes();
        // The failure message is the command line, so a failing ffmpeg call names itself.
        assertEquals(String.join(" ", command), 0, p.waitFor());
        return out;
    }

    /** Lets the main looper's clock go with the real one while other threads work. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms, about 6 s. Each round sleeps in real time, then runs
        // whatever the main looper has due in the next 20 ms.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Checked once more, so a condition met during the last round still counts.
        return done.getAsBoolean();
    }

    /** Opens the project in the editor (behind the home screen, as the program has it) and lets its surfaces come up. */
    private EditVideoActivity edit() {
        Robolectric.buildActivity(MainActivity.class).setup();
        editorController = Robolectric.buildActivity(EditVideoActivity.class).setup();
        ShadowLooper.idleMainLooper();
        for (View v : views(editorController.get().getWindow().getDecorView())) {
            if (v instanceof SurfaceView) {
                // No real surface is made, so the test calls surfaceCreated on each callback of
                // each SurfaceView's fake holder. The list is copied so that a callback which adds
                // or removes callbacks does not disturb the loop.
                SurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        }
        // Half a second of main-looper time lets work posted on surface creation run before the
        // editor is used.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return editorController.get();
    }

    /** Presses the editor's Save: the export screen it starts. */
    private ComposerTranscodeCoreActivity save(EditVideoActivity editor) {
        button(editor, R.string.edit_title).performClick();
        // Clicking Save only records the start request. The test checks its target, then builds
        // the export screen with that same intent, so its extras reach the new activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposerTranscodeCoreActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ComposerTranscodeCoreActivity.class, intent).setup().get();
    }

    private ComposerTranscodeCoreActivity export() {
        return save(edit());
    }

    /** Presses Save and waits for the render to end. */
    private static void render(ComposerTranscodeCoreActivity a) throws InterruptedException {
        // All three conditions must hold together; waitFor gives up after about 6 s, and the
        // assertion then fails.
        a.saveButton.performClick();
        assertTrue(waitFor(() -> a.mediaComposer == null && a.overlayLayout.getVisibility() == View.GONE
                && a.findViewById(R.id.rotationParentLayout).getVisibility() == View.VISIBLE));
    }

    /** The output frame at the time, as RGB bytes (ffmpeg extracts it). */
    private static byte[] frame(String video, double seconds) throws Exception {
        // -ss placed before -i seeks the input to the time. rgb24 raw output is 3 bytes per pixel,
        // so a 320x240 frame is 230400 bytes.
        return run("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video, "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    /** Pixels of the frame within 40 of the colour in each of red, green and blue. */
    private static int coloured(byte[] rgb, int colour) {
        int n = 0;
        for (int i = 0; i < rgb.length; i += 3) {
            // Each channel must be strictly within 40. For 0xFF8A4D (255, 138, 77), a pixel of
            // (230, 150, 60) counts and one of (200, 138, 77) does not.
            n += Math.abs((rgb[i] & 0xff) - Color.red(colour)) < 40 && Math.abs((rgb[i + 1] & 0xff) - Color.green(colour)) < 40
                    && Math.abs((rgb[i + 2] & 0xff) - Color.blue(colour)) < 40 ? 1 : 0;
        }
        return n;
    }

    /** Pixels in [x0,x1)x[y0,y1) not of the source's blue; white ones only when asked. */
    private static int marked(byte[] rgb, int x0, int y0, int x1, int y1, boolean white) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int r = rgb[(y * W + x) * 3] & 0xff, g = rgb[(y * W + x) * 3 + 1] & 0xff, b = rgb[(y * W + x) * 3 + 2] & 0xff;
                // White mode counts pixels whose channels are all above 200. Otherwise a pixel
                // counts when red or green exceeds 60 or blue is under 180, so the blue background
                // (near 0, 0, 255) does not count, while white or orange text does.
                n += white ? (r > 200 && g > 200 && b > 200 ? 1 : 0) : (r > 60 || g > 60 || b < 180 ? 1 : 0);
            }
        }
        return n;
    }

    /** The view and all views inside it. */
    private static List<View> views(View root) {
        // Breadth first: n walks the list while children are appended behind it, so every
        // descendant is reached without recursion.
        List<View> all = new ArrayList<>(List.of(root));
        for (int n = 0; n < all.size(); n++) {
            for (int i = 0; all.get(n) instanceof ViewGroup && i < ((ViewGroup) all.get(n)).getChildCount(); i++) {
                all.add(((ViewGroup) all.get(n)).getChildAt(i));
            }
        }
        return all;
    }

    private static View button(View root, String text) {
        // Exact, case-sensitive text match on Button views only; the first in walk order wins, and
        // a miss fails the test with the text.
        return views(root).stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().equals(text))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    private static View button(Activity a, int text) {
        return button(a.getWindow().getDecorView(), a.getString(text));
    }

    /** The first sentence is coloured #FF8A4D in the editor, the second stays white. */
    @Test
    public void renderBurnsBothCaptionsIntoTheSavedVideoInTheirColours() throws Exception {
        e_2.setPremiumForTest(true);
        EditVideoActivity editor = edit();
        // The colour is set on the shared display model after the editor has opened the project
        // and before Save, so the render has to pick up this edit.
        DisplayModel.getInstance().getSentences().get(0).setTextColor("#FF8A4D");
        ComposerTranscodeCoreActivity a = save(editor);
        render(a);

        File saved = new File(a.outputPath);
        // The export lands in a Captions folder of the app's external Movies directory, and a
        // MediaStore entry with RELATIVE_PATH Movies/Captions is inserted. That insert can come
        // after the render ends, hence the wait.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Captions"), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Uri.fromFile(saved).equals(i.getData())));
        assertTrue(waitFor(() -> shadowOf(app.getContentResolver()).getInsertStatements().stream().anyMatch(
                i -> "Movies/Captions".equals(i.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH)))));
        assertEquals(100, a.progressBar.getProgress());
        // Frames are taken inside the first sentence (0.2–1.3 s), inside the second (1.6–2.8 s)
        // and after both.
        byte[] first = frame(a.outputPath, 1.0), second = frame(a.outputPath, 2.5), after = frame(a.outputPath, 3.5);
        assertTrue(coloured(first, 0xFF8A4D) > 100);
        // At 1.0 s the orange caption is present and no white pixel is, so the second sentence's
        // white text is not drawn early.
        assertEquals(0, marked(first, 0, 0, W, 200, true));
        assertTrue(marked(second, 0, 0, W, 200, true) > 100);
        // At 3.5 s the whole frame is background blue: no caption and, with premium on, no
        // watermark.
        assertEquals(0, marked(after, 0, 0, W, H, false));
        TextView hint = a.findViewById(R.id.transformerRenderMessage);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Does the video look wrong? Render it again with the transformer:", hint.getText().toString());
    }

    /** The editor's format tab makes the project Square: the 320x240 source renders letterboxed at 320x320. */
    @Test
    public void theFormatsSizeIsRendered() throws Exception {
        EditVideoActivity editor = edit();
        // The editor's pager holds the format controls at page index 2.
        editor.viewPager.setCurrentItem(2);
        editor.findViewById(R.id.squareButton).performClick();
        ComposerTranscodeCoreActivity a = save(editor);
        render(a);

        // Square output is 320x320, so one rgb24 frame is 320 × 320 × 3 = 307200 bytes instead of
        // 230400.
        assertEquals(W * W * 3, frame(a.outputPath, 1.0).length);
    }

    @Test
    public void cancelStopsTheRender() throws Exception {
        ComposerTranscodeCoreActivity a = export();
        a.saveButton.performClick();
        // Cancel is pressed only once progress has moved, so it interrupts a render that is
        // running.
        assertTrue(waitFor(() -> a.progressBar.getProgress() > 0));
        a.cancelButton.performClick();

        assertTrue(waitFor(() -> a.mediaComposer == null));
        // Progress below 100 shows the render did not reach its end.
        assertTrue(a.progressBar.getProgress() < 100);
        assertFalse(a.cancelButton.isEnabled());
        assertEquals(View.GONE, a.overlayLayout.getVisibility());
    }

    @Test
    public void freeUsersRenderCarriesTheWatermarkAndRemovingItOffersThePurchase() throws Exception {
        ComposerTranscodeCoreActivity a = export();
        render(a);

        byte[] after = frame(a.outputPath, 3.5);
        // The watermark sits in the bottom-right corner, x 250 to 319 and y 205 to 239, with more
        // than 50 non-blue pixels; rows 0 to 199 stay clean.
        assertTrue(marked(after, 250, 205, W, H, false) > 50);
        assertEquals(0, marked(after, 0, 0, W, 200, false));

        int offers = UserStatsNew.getInstance().totalRemoveClicked;
        a.findViewById(R.id.removeLogoButton).performClick();
        // Pressing remove counts one more offer in UserStatsNew and leaves the logo shown.
        assertEquals(offers + 1, UserStatsNew.getInstance().totalRemoveClicked);
        assertFalse(e_2.R().c0());
        assertTrue(TextLayerPlayer.getInstance().showLogo);
    }

    /**
     * The source is gone when Save is pressed: the composer fails, the retry chain falls back to the media3
     * transformer (which fails too), then the error dialog shows and the chain starts afresh next time.
     */
    @Test
    public void failedRenderRetriesThenShowsTheError() throws Exception {
        ComposerTranscodeCoreActivity a = export();
        // The source file is deleted after the export screen has opened, so only the render itself
        // meets the missing file.
        new File(VideoProjectManager.getInstance().getProject().originalMp4FilePath).delete();
        a.saveButton.performClick();

        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.error_title), shadowOf(dialog).getTitle().toString());
        assertFalse(a.transformerRetry);
    }

    /**
     * Under Robolectric MediaStore.Images.Media.getBitmap answers a blank image whatever the file holds, so the
     * render shows the picked (blank) logo in place of the built-in one: the corner stays the source's blue.
     */
    @Test
    public void pickedLogoReplacesTheBuiltInOne() throws Exception {
        ComposerTranscodeCoreActivity a = export();
        a.findViewById(R.id.addLogoButton).performClick();
        button(shadowOf(app).getLatestPopupWindow().getContentView(), "Choose logo image").performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The file need not exist; only its Uri is passed back to the activity.
        Uri logo = Uri.fromFile(new File(app.getCacheDir(), "logo.png"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(logo));
        render(a);

        assertEquals(logo, TextLayerPlayer.getInstance().logoUri);
        // A blank logo draws nothing over the blue, so the entire frame at 3.5 s counts as
        // unmarked.
        assertEquals(0, marked(frame(a.outputPath, 3.5), 0, 0, W, H, false));
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        e_2.setPremiumForTest(true);
        ComposerTranscodeCoreActivity a = export();
        render(a);
        a.findViewById(R.id.share_button).performClick();

        // Share starts a chooser; the ACTION_SEND inside it carries the file as EXTRA_STREAM
        // through the app's FileProvider authority.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calbetia.kinetictypovid.fileprovider", uri.getAuthority());
        // Reading the content Uri gives as many bytes as the rendered file holds, so the provider
        // serves that file.
        assertEquals(new File(a.outputPath).length(), app.getContentResolver().openInputStream(uri).readAllBytes().length);
    }

    @Test
    public void textAndSrtArePremiumAndCarryBothSentences() throws Exception {
        ComposerTranscodeCoreActivity a = export();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        button(a, R.string.copy_text).performClick();
        button(a, R.string.export_srt).performClick();
        // Without premium, both buttons leave no clip and start nothing.
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(shadowOf(a).getNextStartedActivity());

        e_2.setPremiumForTest(true);
        button(a, R.string.copy_text).performClick();
        // Sentences are joined by a single newline, with none after the last.
        assertEquals("Hello big world.\nGood morning friends.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        button(a, R.string.export_srt).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Each SRT cue is its number, then start and end as HH:MM:SS,mmm, then the text and a
        // blank line. So 0.2 s becomes 00:00:00,200 and the 1.3 s end of "world." becomes
        // 00:00:01,300.
        String srt = new String(app.getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.UTF_8);
        // "friends." ends at 2.2 s + 0.6 s, which WordItem reckons as 2799999 µs.
        assertEquals("1\n00:00:00,200 --> 00:00:01,300\nHello big world.\n\n"
                + "2\n00:00:01,600 --> 00:00:02,800\nGood morning friends.\n\n", srt);
    }

    /** Starts the translation server stand-in on a free port and points TranslationService at it. */
    private void startTranslator() throws Exception {
        translator = new ProcessBuilder("python3", new File("stubs/server/translate.py").getAbsolutePath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The first line the process prints holds the port as its second space-separated word, and
        // readLine blocks until that line arrives.
        String first = new BufferedReader(new InputStreamReader(translator.getInputStream())).readLine();
        System.setProperty(TranslationService.URL_PROPERTY, "http://127.0.0.1:" + first.split(" ")[1]);
    }

    /** Opens Translate, picks the language and presses its button. */
    private static void translate(ComposerTranscodeCoreActivity a, String language) {
        button(a, R.string.translate).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Spinner spinner = content.findViewById(R.id.languageSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by prefix and the listener is called directly for each match, so
            // the last matching item is the one selected.
            if (spinner.getItemAtPosition(i).toString().startsWith(language)) {
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            }
        }
        content.findViewById(R.id.translateButton).performClick();
    }

    /** The export screen closes and the editor, back in front, offers its Save again. */
    @Test
    public void translateTurnsTheCaptionsIntoSpanish() throws Exception {
        startTranslator();
        ComposerTranscodeCoreActivity a = export();
        View save = button(editorController.get(), R.string.edit_title);
        // While the export screen is up, the editor's Save button is GONE.
        assertEquals(View.GONE, save.getVisibility());
        translate(a, "Spanish");

        // A successful translation closes the export screen, and the new text replaces the
        // sentences in the shared display model.
        assertTrue(waitFor(a::isFinishing));
        List<?> sentences = DisplayModel.getInstance().getSentences();
        assertEquals("Hola Mundo grande.", ((DisplaySentence) sentences.get(0)).getSentenceText());
        assertEquals("Buenos días Amigos.", ((DisplaySentence) sentences.get(1)).getSentenceText());
        // Pausing and resuming the editor brings its Save button back.
        editorController.pause().resume();
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    @Test
    public void aPairTheServerRefusesShowsItsError() throws Exception {
        startTranslator();
        ComposerTranscodeCoreActivity a = export();
        translate(a, "French");

        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The server's refusal reaches the user as the dialog message; the screen stays open and
        // the captions keep their English text.
        assertEquals("Translation from en to fr is not supported",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());
        assertEquals("Hello big world.", ((DisplaySentence) DisplayModel.getInstance().getSentences().get(0)).getSentenceText());
    }

    @Test
    public void signInWithoutSubscriptionSaysSo() throws Exception {
        List<String> asked = new ArrayList<>();
        HttpServer lambda = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A local HTTP server on a free port answers each sign-in check with the single byte '0'
        // and records the request body; lambda.endpoint points the app at it.
        lambda.createContext("/lambda/cheackAddUserSignIn", exchange -> {
            asked.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('0');
            exchange.close();
        });
        lambda.start();
        System.setProperty("lambda.endpoint", "http://127.0.0.1:" + lambda.getAddress().getPort() + "/lambda");
        try {
            ComposerTranscodeCoreActivity a = export();
            button(a, R.string.sign_in).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, open).setup().get();
            signIn.findViewById(R.id.signInButton).performClick();
            Intent google = shadowOf(signIn).getNextStartedActivityForResult().intent;
            GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("ana@example.com", "com.google"));
            // The Google sign-in result is fed back by hand, with the account under the
            // googleSignInAccount extra.
            shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("there is no valid subscription associated with this email", shadowOf(dialog).getTitle().toString());
            // The request sent to the endpoint carries the account's email.
            assertTrue(asked.get(0).contains("ana@example.com"));
            dialog.dismiss();
            // Dismissing the dialog and letting the looper run ends the sign-in screen.
            ShadowLooper.idleMainLooper();
            assertTrue(signIn.isFinishing());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            lambda.stop(0);
        }
    }

    @Test
    public void supportMailGoesToTheMailApp() throws Exception {
        ComposerTranscodeCoreActivity a = export();
        a.findViewById(R.id.send_mail_button).performClick();
        // 800 ms of main-looper time runs before the started intent is read, so work posted with a
        // delay of up to that long has happened.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);

        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
