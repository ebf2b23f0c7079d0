/*
 * Drives the video editor activity end to end under Robolectric. Each test saves a small
 * transcribed project through VideoProjectManager and opens the editor, either through the home
 * screen's project list or by loading the project directly. It then clicks, touches and types on
 * the editor's real views and checks the shared DisplayModel, the caption location helper and the
 * project. Time advances only by idling the main looper, so clock text, tap timing and playback
 * depend on how many milliseconds each helper idles. A test must save its project before opening
 * the editor, because both openers read the saved project list.
 */
package com.calbetia.autocapCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.DragRectView;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayImage;
import com.calbetia.autocapCommon.visual.timelines.AllWordsTimeLine;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.renderViews.ComposerTranscodeCoreActivity;
import com.calbetia.kinetictypovid.MainActivity;
import com.calbetia.kinetictypovid.R;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.editor.panels.StaticTextPanel;
import app.editor.views.GapMarkerView;
import app.editor.views.WordView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The editor's jobs, through EditVideoActivity opened from the home screen's project slider. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    /**
     * The Robolectric application: its cache folder holds the fake clip, its external files folder
     * is emptied in setUp, and its shadow records started activities and popups.
     */
    private Application app;
    /**
     * Set only by start and replaced on each call, so in tests that open the editor twice
     * closeEditor closes the latest controller; it stays null in a test that never opens the
     * editor.
     */
    private ActivityController<EditVideoActivity> editorController;
    /**
     * Length of the fake clip in milliseconds, given both to the media player shadow and to
     * project.duration. 10000 ms covers the three sample sentences, which end at 7.1 s. JUnit
     * builds a new instance per test, so one test raising it, to 40 minutes (2,400,000 ms), leaves
     * the others at ten seconds.
     */
    private int videoMillis = 10000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test is a fresh process: no word marks left from an earlier editor.
        DisplayModel.getInstance().handleTracker = null;
        // Deletes the top level of the external files folder so files left by an earlier test are
        // not listed in this one.
        for (File f : app.getExternalFilesDir("").listFiles()) {
            f.delete();
        }
    }

    /** Work the editor hands to other threads posts back only to a live activity. */
    @After
    public void closeEditor() {
        // Null when the test failed or returned before any editor was started.
        if (editorController != null) {
            editorController.pause().stop().destroy();
        }
    }

    /**
     * Polls at most 100 times, sleeping 10 ms of real time and then running due main-looper tasks,
     * so it waits about one second at most. The sleep gives other threads time to finish, and the
     * idle delivers what they posted to the main thread. It returns the condition rather than
     * throwing, and callers wrap it in assertTrue.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a condition met by the last idle still counts.
        return done.getAsBoolean();
    }

    /** Sentences of words {text, start s, duration s}, saved as a transcribed project is. */
    private void saveProject(String[][]... sentences) throws Exception {
        // An empty file is enough: only its path is used, and the media player shadow registered
        // below answers for it with a duration of videoMillis and a zero preparation delay.
        File video = new File(app.getCacheDir(), "clip.mp4");
        video.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(videoMillis, 0));
        // The manager is a singleton shared by every test; it is given the application before the
        // project is made and saved.
        VideoProjectManager manager = VideoProjectManager.getInstance();
        manager.setContext(app);
        VideoProject project = manager.newProject();
        project.originalMp4FilePath = video.getPath();
        project.duration = videoMillis;
        project.version = 3;
        // Portrait 720x1280, the same size as the bitmaps the static text test draws into.
        project.originalWidth = 720;
        project.originalHeight = 1280;
        project.created_time_id = "20240301_120000";
        project.flatSentenceList = new ArrayList<>();
        // Each varargs entry becomes one sentence, and each row a word whose strings are parsed as
        // seconds. For example {"big", "1.0", "0.4"} is a word from 1.0 s to 1.4 s. The tests
        // later read sentence times in microseconds, where 1.5 s appears as 1_500_000L.
        for (String[][] words : sentences) {
            TextSentenceItem item = new TextSentenceItem();
            for (String[] w : words) {
                WordItem word = new WordItem();
                word.text = w[0];
                word.starttime = Double.parseDouble(w[1]);
                word.duration = Double.parseDouble(w[2]);
                item.wordItems.add(word);
            }
            project.flatSentenceList.add(item);
        }
        // Importing a video (readVideoMetadata) puts the shared caption place at the lower middle.
        BasicTextLocationHelper.getInstance().customTextLocation = new CustomTextLocation(DisplaySentence.TextLocationType.LowerMiddle);
        manager.saveProject();
    }

    /**
     * The sentences span 0.5–1.9 s, 3.0–4.1 s and 6.0–7.1 s, with gaps between them. Tests rely on
     * these times: 3.5 s falls in the second sentence, and stepping forward lands on 6 s.
     */
    private void saveThreeSentences() throws Exception {
        saveProject(new String[][]{{"hello", "0.5", "0.4"}, {"big", "1.0", "0.4"}, {"world", "1.5", "0.4"}},
                new String[][]{{"second", "3.0", "0.5"}, {"line", "3.6", "0.5"}},
                new String[][]{{"third", "6.0", "0.5"}, {"one", "6.6", "0.5"}});
    }

    /** Opens the saved project from the home screen's slider and starts the editor it asks for. */
    private EditVideoActivity openFromHome() throws Exception {
        // setup runs create, start and resume; the project list fills after that, which is why the
        // slider is polled for its first child.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup slider = home.findViewById(R.id.projectSlider_Listview);
        assertTrue(waitFor(() -> slider.getChildCount() > 0));
        // The slider's first child is taken as its RecyclerView.
        RecyclerView list = (RecyclerView) slider.getChildAt(0);
        // Nothing lays the list out in this test, and an unlaid RecyclerView binds no rows, so it
        // is measured and laid out at 2000x400 to give it a first row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 400);
        list.getChildAt(0).findViewById(R.id.projectTitle).performClick();
        // Loading after the click happens off the main thread before the editor is started. peek
        // leaves the intent queued, so getNextStartedActivity below takes that same intent.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Loads the saved project as the slider's click does, then starts the editor as onProjectLoaded does. */
    private EditVideoActivity openEditor() throws Exception {
        // Set by the proxy when the manager reports onProjectLoaded.
        AtomicBoolean loaded = new AtomicBoolean();
        VideoProjectManager manager = VideoProjectManager.getInstance();
        // A dynamic proxy implements every ProjectCallbacks method with one handler that returns
        // null, so the test can wait for the load without a home screen.
        manager.setCallbacks((VideoProjectManager.ProjectCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoProjectManager.ProjectCallbacks.class}, (proxy, method, args) -> {
                    // compareAndSet(false, ...) turns the flag true only on onProjectLoaded. Once
                    // it is true the expected false no longer matches, so later callbacks cannot
                    // reset it.
                    loaded.compareAndSet(false, method.getName().equals("onProjectLoaded"));
                    return null;
                }));
        // Opens the first file the manager lists; each test saves one project before opening.
        manager.loadProjectFromPath(manager.listProjectFiles(app)[0]);
        assertTrue(waitFor(loaded::get));
        // Unlike openFromHome, the editor gets a bare intent with no extras.
        return start(new Intent(app, EditVideoActivity.class));
    }

    private EditVideoActivity start(Intent intent) throws Exception {
        // setup drives the editor through create, start and resume; the controller is kept for
        // closeEditor.
        editorController = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity editor = editorController.get();
        // Runs the work the editor posted during startup before its surfaces are reported.
        ShadowLooper.idleMainLooper();
        // The system creates the video and overlay surfaces; here their callbacks are called as it would.
        ViewGroup video = editor.findViewById(R.id.videoContainer);
        // Every SurfaceView in the video container, the video one and the overlay, is reported
        // through the editor's own surfaceCreated with its holder.
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) video.getChildAt(i)).getHolder();
                editor.surfaceCreated(holder);
            }
        }
        // Robolectric's holders have no surface: the overlay's canvas comes from a texture one.
        TextLayerPlayer.getInstance().setSurface(new Surface(new SurfaceTexture(false)));
        // Gives playback and the first overlay frames 300 ms of looper time.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The tests index sentences 0 to 2, so they must not start before the model has been
        // filled from the project.
        assertTrue(waitFor(() -> editor.project != null && DisplayModel.getInstance().getSentences().size() > 0));
        return editor;
    }

    /**
     * Depth-first, with the root itself checked first and children in index order. get(0), get(1)
     * and get(2) on the result therefore follow layout order, which several tests rely on.
     */
    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The header's buttons in layout order: undo, redo, title, progress, script, help, settings, mail, save. */
    private static View header(EditVideoActivity editor, int index) {
        // All header buttons share undoBtn's parent. Adding or moving a view there shifts every
        // index the tests use: 1 redo, 5 help, 6 settings, 8 save.
        return ((ViewGroup) editor.findViewById(R.id.undoBtn).getParent()).getChildAt(index);
    }

    /**
     * Returns the first WordView in the pager whose word has this text, skipping views with no
     * word. With a repeated word only the earliest is found.
     */
    private static WordView word(EditVideoActivity editor, String text) {
        for (WordView view : find(editor.viewPager, WordView.class)) {
            if (view.getWordItem() != null && view.getWordItem().text.equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no word " + text);
    }

    /**
     * Indices follow the model's current order, so after an edit they shift. A sentence added in
     * the second gap becomes index 2, for example.
     */
    private static String text(int sentence) {
        return DisplayModel.getInstance().getSentences().get(sentence).getSentenceText();
    }

    /**
     * Advances the simulated clock and runs what falls due; no real time passes.
     */
    private static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the word popup of a word in the script, as a single tap does. The script tells taps
     * apart by the clock (a first tap within 700 ms of clock zero counts as double), so the test
     * clock first runs past that, as a device's clock always is.
     */
    private View popup(EditVideoActivity editor, String text) {
        play(800);
        word(editor, text).performClick();
        // The second idle lets the double-tap window close, so the tap is handled as a single one
        // and the popup is shown.
        play(750);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The open word popup's "Delete marked words" button, shown while its word is marked. */
    private View deleteMarkedButton() {
        // The first Button in the popup's content is taken as the delete button, and its label and
        // visibility are checked before it is returned.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        Button delete = find(shadowOf(app).getLatestPopupWindow().getContentView(), Button.class).get(0);
        assertEquals(app.getString(R.string.delete_marked), delete.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());
        return delete;
    }

    /**
     * Reads a private numeric field declared on the view's own class; getDeclaredField does not
     * search superclasses. The value is returned as a float.
     */
    private static float field(Object view, String name) throws Exception {
        java.lang.reflect.Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(view)).floatValue();
    }

    /**
     * Down and event times are 0 and the coordinates are relative to the view. dispatchTouchEvent
     * runs its touch listeners and onTouchEvent as a real touch would.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void typeAndDone(EditVideoActivity editor, String text) {
        // onEditorAction with IME_ACTION_DONE calls the text field's editor action listener as the
        // keyboard's Done key would.
        editor.editText.setText(text);
        editor.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void playsWithTheOverlayAndStepsBetweenSentences() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openFromHome();
        TextView clock = editor.findViewById(R.id.time_lable);

        // The clock counts from zero in any time zone, also one with a half-hour offset.
        TimeZone zone = TimeZone.getDefault();
        // The zone is restored in finally, so a failing assertion cannot leave other tests in it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            play(3500);
        } finally {
            TimeZone.setDefault(zone);
        }
        // 3500 ms shows as "0:03", minutes and whole seconds. touchX is 1 here, inside the second
        // sentence (3.0–4.1 s), and becomes 2 after stepping to the third.
        assertEquals("0:03", clock.getText().toString());
        assertEquals(1, DisplayModel.getInstance().touchX);

        // Next jumps to the start of the following sentence, 6.0 s, and Previous back to 3.0 s;
        // 100 ms lets the seek and clock update run.
        editor.findViewById(R.id.imageButtonNext).performClick();
        play(100);
        assertEquals("0:06", clock.getText().toString());
        assertEquals(2, DisplayModel.getInstance().touchX);

        editor.findViewById(R.id.imageButtonPrev).performClick();
        play(100);
        assertEquals("0:03", clock.getText().toString());

        // Playback has been running since the editor opened, so this click pauses it, and the
        // clock stays at 0:03 through the next 2000 ms.
        editor.findViewById(R.id.playBtn).performClick();
        assertTrue(DisplayModel.getInstance().isPaused);
        play(2000);
        assertEquals("0:03", clock.getText().toString());
    }

    @Test
    public void editingASentenceIsUndoneAndRedone() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // The text button edits the whole sentence holding the tapped word, not only that word.
        popup(editor, "line").findViewById(R.id.textButton).performClick();
        assertEquals("second line", editor.editText.getText().toString());

        // Confirming the text replaces sentence 1; undo restores it and the redo button, header
        // index 1, applies it again.
        typeAndDone(editor, "second row");
        assertEquals("second row", text(1));
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals("second line", text(1));
        header(editor, 1).performClick();
        assertEquals("second row", text(1));
    }

    @Test
    public void theSentenceDialogRewritesTheSentence() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        popup(editor, "line").findViewById(R.id.textButton).performClick();
        // The dialog opened from the text panel is a popup window, so it is read from the latest
        // popup rather than from the editor.
        editor.findViewById(R.id.editTextButton).performClick();
        View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
        EditText text = dialog.findViewById(R.id.sentenceText);
        assertEquals("second line", text.getText().toString());
        text.setText("second time");
        dialog.findViewById(R.id.showSentenceButton).performClick();
        assertEquals("second time", text(1));
        // The text panel, which held the old text, is closed with the dialog.
        assertEquals(View.GONE, editor.editPanel.getVisibility());
    }

    @Test
    public void aGapTapAddsASentence() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // The third gap marker in layout order; the new sentence lands at index 2, between the
        // second and third sentences, and undo removes it again.
        find(editor.viewPager, GapMarkerView.class).get(2).performClick();
        typeAndDone(editor, "added words");
        assertEquals(4, DisplayModel.getInstance().getSentences().size());
        assertEquals("added words", text(2));
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals(3, DisplayModel.getInstance().getSentences().size());
        header(editor, 1).performClick();
        assertEquals("added words", text(2));
    }

    @Test
    public void markedWordsAreDeleted() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // The same steps as popup: 800 ms to leave the clock's first 700 ms, then a single tap
        // that marks "big" and shows the popup with the delete button.
        play(800);
        word(editor, "big").performClick();
        play(750);
        deleteMarkedButton().performClick();
        assertEquals("hello world", text(0));
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals("hello big world", text(0));
        header(editor, 1).performClick();
        assertEquals("hello world", text(0));
    }

    @Test
    public void markingAWordInAnotherSentenceDropsTheEarlierMarks() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        play(800);
        word(editor, "big").performClick();
        play(750);
        // "line" belongs to the second sentence, so the mark on "big" is dropped, and deleting
        // removes only "line" and leaves "hello big world" whole.
        word(editor, "line").performClick();
        play(750);
        deleteMarkedButton().performClick();
        assertEquals("hello big world", text(0));
        assertEquals("second", text(1));
    }

    @Test
    public void aSentenceIsDeletedAfterItsConfirmation() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // firstButton asks for confirmation. The sentence is removed only after the dialog's
        // positive button, and the extra idle runs what that click posted.
        popup(editor, "third").findViewById(R.id.firstButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, DisplayModel.getInstance().getSentences().size());
        assertEquals("second line", text(1));
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals("third one", text(2));
    }

    @Test
    public void aTouchOnTheVideoSelectsTheCaptionForRestyling() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // One second in, the playhead is inside the first sentence, so touching the overlay, the
        // second SurfaceView, selects that caption.
        play(1000);
        touch(find(editor.findViewById(R.id.videoContainer), SurfaceView.class).get(1), MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(EditVideoActivity.UXmode.Style, editor.uxMode);
        assertEquals(View.VISIBLE, editor.stylePanel.getVisibility());
        // The first sentence follows the shared style, so the swatch's colour reaches sentence 2
        // as well.
        colourSwatch(editor).performClick();
        // The first sentence follows the shared style, so every shared sentence takes the colour.
        assertEquals("#000000", DisplayModel.getInstance().getSentences().get(0).getStylePack().fillColor);
        assertEquals("#000000", DisplayModel.getInstance().getSentences().get(2).getStylePack().fillColor);
    }

    /** The style panel's pages, laid out as the pager does once it is shown. */
    private static ViewPager stylePages(EditVideoActivity editor) {
        // ViewPager creates its page views while it is measured, so measuring alone makes the
        // style pages findable; no layout is needed.
        ViewPager pages = editor.stylePanel.findViewById(R.id.style_pager);
        pages.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        return pages;
    }

    /** The last text colour of the style panel's colour page (black). */
    private static View colourSwatch(EditVideoActivity editor) {
        // Only a row whose parent's class is exactly HorizontalScrollView, not a subclass, is
        // taken as the colour row; its last child is the swatch.
        for (LinearLayout row : find(stylePages(editor), LinearLayout.class)) {
            if (row.getParent().getClass() == HorizontalScrollView.class) {
                return row.getChildAt(row.getChildCount() - 1);
            }
        }
        throw new AssertionError("no colour page");
    }

    @Test
    public void aSentenceWithItsOwnStyleIsRestyledAlone() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        play(1000);
        touch(find(editor.findViewById(R.id.videoContainer), SurfaceView.class).get(1), MotionEvent.ACTION_DOWN, 10, 10);
        Switch unique = stylePages(editor).findViewById(R.id.uniqueSwitch);
        // The switch is pressed before the click, as a finger would leave it.
        unique.setPressed(true);
        unique.performClick();
        assertEquals(DisplaySentence.StyleMode.Uniq, DisplayModel.getInstance().getSentences().get(0).styleMode);

        colourSwatch(editor).performClick();
        // With its own style, only sentence 0 turns black, while sentence 1 keeps white.
        assertEquals("#000000", DisplayModel.getInstance().getSentences().get(0).getStylePack().fillColor);
        assertEquals("#FFFFFF", DisplayModel.getInstance().getSentences().get(1).getStylePack().fillColor);
    }

    @Test
    public void imagePickAddsAnImageOverlay() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // Page 1 of the editor's pager is the static objects tab, as staticTextPanel's test
        // asserts through editorMode.
        editor.viewPager.setCurrentItem(1);
        StaticTextPanel panel = editor.staticTextPanel;
        ((ViewGroup) panel.getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // A real 40x30 PNG is registered for the content URI, so the editor can read and decode an
        // image from the result the shadow delivers with RESULT_OK.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        // The picked image becomes the one overlay object, and the editor switches to Timing mode
        // on it.
        assertEquals(1, DisplayModel.getInstance().getObjects().size());
        assertTrue(DisplayModel.getInstance().getObjects().get(0) instanceof DisplayImage);
        assertEquals(EditVideoActivity.UXmode.Timing, editor.uxMode);
        // The timing panel opens on the image without the sentence text's edit button.
        assertEquals(View.GONE, editor.timingPanel.findViewById(R.id.editButton).getVisibility());
    }

    @Test
    public void staticTextTabAddsATextObject() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        editor.viewPager.setCurrentItem(1);
        assertEquals(DisplayModel.EditorMode.StaticObjects, DisplayModel.getInstance().editorMode);
        ((ViewGroup) editor.staticTextPanel.getChildAt(0)).getChildAt(0).performClick();
        typeAndDone(editor, "My title");
        // Static texts go to the object list, not to the sentence list, which still holds the
        // three saved sentences.
        assertEquals(1, DisplayModel.getInstance().getObjects().size());
        assertEquals("My title", ((DisplaySentence) DisplayModel.getInstance().getObjects().get(0)).getSentenceText());
        assertEquals(3, DisplayModel.getInstance().getSentences().size());

        // Undo takes back the latest text, also when there are more texts than sentences.
        for (String title : new String[]{"Two", "Three", "Four"}) {
            ((ViewGroup) editor.staticTextPanel.getChildAt(0)).getChildAt(0).performClick();
            typeAndDone(editor, title);
        }
        // Four texts against three sentences; undo must remove the last text, leaving three
        // objects.
        assertEquals(4, DisplayModel.getInstance().getObjects().size());
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals(3, DisplayModel.getInstance().getObjects().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStaticTextKeepsItsSpacesWhenReopened() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        editor.viewPager.setCurrentItem(1);
        ((ViewGroup) editor.staticTextPanel.getChildAt(0)).getChildAt(0).performClick();
        typeAndDone(editor, "see you there");
        // In NATIVE graphics mode Canvas draws real pixels, which sameAs needs to compare the text
        // before saving and after reopening. Both frames are drawn at the same time stamp.
        Bitmap drawn = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        DisplayModel.getInstance().getObjects().get(0).drawSentenceFrameAtTS(new Canvas(drawn), 1_000_000L);
        // Header index 8 is save; the project is then loaded again from what it wrote.
        header(editor, 8).performClick();

        // Reopened, the text is drawn as it was, its words spaced by its own font.
        openEditor();
        DisplaySentence text = (DisplaySentence) DisplayModel.getInstance().getObjects().get(0);
        assertEquals("see you there", text.getSentenceText());
        Bitmap reopened = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        text.drawSentenceFrameAtTS(new Canvas(reopened), 1_000_000L);
        assertTrue(drawn.sameAs(reopened));
    }

    @Test
    public void formatTabSetsTheExportFrame() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // Page 2 of the pager is the format tab; the square button sets the project's export mode
        // to Square.
        editor.viewPager.setCurrentItem(2);
        assertEquals(DisplayModel.EditorMode.Format, DisplayModel.getInstance().editorMode);
        editor.findViewById(R.id.squareButton).performClick();
        assertEquals(VideoProject.ExportMode.Square, VideoProjectManager.getInstance().getProject().exportMode);
    }

    @Test
    public void helpSettingsAndOnboardingOpen() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // Help, header index 5, opens an alert dialog.
        header(editor, 5).performClick();
        assertEquals(editor.getString(R.string.help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The help list shows the editor's actions, each a title and a picture.
        RecyclerView help = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), RecyclerView.class).get(0);
        // The help list is measured and laid out at 800x2000, so its rows are bound before the
        // first row's title and picture are read.
        help.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        help.layout(0, 0, 800, 2000);
        assertEquals(6, help.getAdapter().getItemCount());
        assertEquals(editor.getString(R.string.text), ((TextView) help.getChildAt(0).findViewById(R.id.helpTitle)).getText().toString());
        ImageView picture = help.getChildAt(0).findViewById(R.id.helpImage);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        header(editor, 6).performClick();
        assertEquals(editor.getString(R.string.settings), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With noProjects set, playing for 3500 ms opens the help dialog again, this time as
        // onboarding, and the flag is cleared.
        VideoProjectManager.getInstance().noProjects = true;
        editor.findViewById(R.id.playBtn).performClick();
        play(3500);
        assertEquals(editor.getString(R.string.help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(!VideoProjectManager.getInstance().noProjects);
    }

    @Test
    public void saveStoresTheProjectAndOpensTheExportScreen() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        popup(editor, "line").findViewById(R.id.textButton).performClick();
        typeAndDone(editor, "second row");
        // Save stores the edited project and starts the export activity with the source path, an
        // output path and an effect index.
        header(editor, 8).performClick();
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(ComposerTranscodeCoreActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(VideoProjectManager.getInstance().getProject().originalMp4FilePath, export.getStringExtra("srcMediaName1"));
        assertEquals(export.getStringExtra("srcMediaName1"), export.getStringExtra("srcUri1"));
        assertNotNull(export.getStringExtra("dstMediaPath"));
        // The default of 0 would fail this check, so the extra must be present and equal 4.
        assertEquals(4, export.getIntExtra("effectIndex", 0));

        // The saved project opens again with the edit.
        openEditor();
        assertEquals(3, DisplayModel.getInstance().getSentences().size());
        assertEquals("second row", text(1));
    }

    @Test
    public void theCaptionFrameIsMovedWithTheDragRectangle() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        play(1000);
        touch(find(editor.findViewById(R.id.videoContainer), SurfaceView.class).get(1), MotionEvent.ACTION_DOWN, 10, 10);
        // The first DragRectView in the video container is the frame shown around the selected
        // caption.
        DragRectView frame = find(editor.findViewById(R.id.videoContainer), DragRectView.class).get(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The location is copied, so later changes to the returned rectangle cannot move this
        // baseline.
        Rect before = new Rect(DisplayModel.getInstance().getSelectedObject().getDisplaySentenceLocation());
        // Dragging from the caption's centre by +10, -5 moves the shared caption location by the
        // same amount, within a pixel of rounding. Undo puts its left edge back.
        touch(frame, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
        touch(frame, MotionEvent.ACTION_MOVE, before.centerX() + 10, before.centerY() - 5);
        touch(frame, MotionEvent.ACTION_UP, before.centerX() + 10, before.centerY() - 5);
        Rect after = BasicTextLocationHelper.getInstance().customTextLocation.getLocation();
        assertEquals(before.left + 10, after.left, 1);
        assertEquals(before.top - 5, after.top, 1);
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals(before.left, BasicTextLocationHelper.getInstance().customTextLocation.getLocation().left, 1);
    }

    @Test
    public void aWordIsMovedInTheWordTimeLine() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        popup(editor, "line").findViewById(R.id.timingButton).performClick();
        play(200);
        assertEquals(EditVideoActivity.UXmode.Timing, editor.uxMode);
        // Zooming out before laying the timeline out at 1000x200 keeps the words compared below on
        // screen.
        editor.timingPanel.findViewById(R.id.zoomOutButton).performClick();
        AllWordsTimeLine timeLine = find(editor.timingPanel, AllWordsTimeLine.class).get(0);
        timeLine.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        timeLine.layout(0, 0, 1000, 200);
        // Positions are turned into pixels from the timeline's own scale and scroll.
        float pps = field(timeLine, "pixelsPerSecond");
        // 3.85 s is the middle of "line" (3.6–4.1 s).
        float x = 3.85f * pps - field(timeLine, "scrollOffset");
        // The first down and up only select the word, and the draw then lays out its handles; the
        // next down on the word starts a drag.
        touch(timeLine, MotionEvent.ACTION_DOWN, x, 30);
        touch(timeLine, MotionEvent.ACTION_UP, x, 30);
        timeLine.draw(new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)));
        touch(timeLine, MotionEvent.ACTION_DOWN, x, 30);
        // Dragging 0.2 s to the right moves "line" from 3.6 s to 3.8 s and keeps its 0.5 s length.
        touch(timeLine, MotionEvent.ACTION_MOVE, x + pps * 0.2f, 30);
        WordItem moved = DisplayModel.getInstance().getSentences().get(1).wordItems.get(1);
        assertEquals(3.8, moved.starttime, 0.02);
        assertEquals(0.5, moved.duration, 0.02);
        // A move that would run into the next sentence (at 6 s) is refused, not clamped.
        touch(timeLine, MotionEvent.ACTION_MOVE, x + pps * 2.5f, 30);
        assertEquals(3.8, moved.starttime, 0.02);
        touch(timeLine, MotionEvent.ACTION_UP, x + pps * 2.5f, 30);

        // A tap picks a word of another sentence; its right handle moves that sentence's end.
        long secondEnd = DisplayModel.getInstance().getSentences().get(1).endTime;
        // 6.85 s is the middle of "one" (6.6–7.1 s), in the third sentence.
        float one = 6.85f * pps - field(timeLine, "scrollOffset");
        touch(timeLine, MotionEvent.ACTION_DOWN, one, 30);
        touch(timeLine, MotionEvent.ACTION_UP, one, 30);
        timeLine.draw(new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)));
        // wordEndX is set by the draw above. Dragging that handle 0.2 s right moves the third
        // sentence's end from 7.1 s to 7.3 s, 7,300,000 within 20,000, while the second sentence's
        // end stays put.
        float end = field(timeLine, "wordEndX") - field(timeLine, "scrollOffset");
        touch(timeLine, MotionEvent.ACTION_DOWN, end, 30);
        touch(timeLine, MotionEvent.ACTION_MOVE, end + pps * 0.2f, 30);
        assertEquals(7_300_000L, DisplayModel.getInstance().getSentences().get(2).endTime, 20_000);
        assertEquals(secondEnd, DisplayModel.getInstance().getSentences().get(1).endTime);

        // The word's editor opens from the panel and the Back key closes it (KeybordTextEdit).
        editor.timingPanel.findViewById(R.id.editButton).performClick();
        assertEquals(View.VISIBLE, editor.timingPanel.editTextContainer.getVisibility());
        editor.timingPanel.findViewById(R.id.wordEditText).onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Closing the editor box finishes in work posted to the looper, which these 10 ms run.
        play(10);
        assertEquals(View.GONE, editor.timingPanel.editTextContainer.getVisibility());

        // Back leaves Timing mode; the Save button keeps its label.
        TextView save = editor.findViewById(R.id.titleTextMenu);
        String label = save.getText().toString();
        // Back returns from Timing to Base mode, and the header's title text must read as it did
        // before.
        editor.onBackPressed();
        assertEquals(EditVideoActivity.UXmode.Base, editor.uxMode);
        assertEquals(label, save.getText().toString());
    }

    @Test
    public void aWordLateInALongVideoIsTimedFromItsStart() throws Exception {
        // 40 minutes, so the late words at 2160 s and 2163 s (36:00 and 36:03) lie inside the
        // clip.
        videoMillis = 40 * 60 * 1000;
        saveProject(new String[][]{{"early", "0.5", "0.4"}}, new String[][]{{"late", "2160.0", "0.5"}, {"word", "2163.0", "0.5"}});
        EditVideoActivity editor = openEditor();
        popup(editor, "word").findViewById(R.id.timingButton).performClick();
        play(100);
        // Timing on "word" seeks to its start, 2163 s, which the clock shows as 36:03.
        assertEquals("36:03", ((TextView) editor.findViewById(R.id.time_lable)).getText().toString());
    }

    @Test
    public void splittingASentenceStretchesTheShortHalfAndUndoJoinsThem() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // Splitting at "world" leaves "hello big" as sentence 0 and makes "world", from 1.5 s, a
        // sentence of its own.
        popup(editor, "world").findViewById(R.id.splitButton).performClick();
        List<DisplaySentence> sentences = DisplayModel.getInstance().getSentences();
        assertEquals(4, sentences.size());
        assertEquals("hello big", text(0));
        assertEquals("world", text(1));
        // The 0.4 s tail is stretched to the free-word limit, as it ends before the next sentence.
        assertEquals(1_500_000L, sentences.get(1).startTime);
        // The new sentence ends freeWordLimitMillis after its start, not at the word's own end of
        // 1.9 s.
        assertEquals(1_500_000L + VideoProjectManager.getInstance().freeWordLimitMillis, sentences.get(1).endTime);
        // Undo joins the halves back into three sentences and "hello big world".
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals(3, DisplayModel.getInstance().getSentences().size());
        assertEquals("hello big world", text(0));
    }

    @Test
    public void movingEdgeWordsIntoTheNeighbourMergesSentences() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // "second" moves back into sentence 0. That sentence then ends where "second" ends (3.0 +
        // 0.5 = 3.5 s), and the rest starts with "line" at 3.6 s.
        popup(editor, "second").findViewById(R.id.moveWordsFirstButton).performClick();
        assertEquals("hello big world second", text(0));
        assertEquals("line", text(1));
        assertEquals(3_500_000L, DisplayModel.getInstance().getSentences().get(0).endTime);
        assertEquals(3_600_000L, DisplayModel.getInstance().getSentences().get(1).startTime);

        // Moving the last word out empties the second sentence, which is removed, leaving two; a
        // single undo restores it with only "line".
        popup(editor, "line").findViewById(R.id.moveWordsFirstButton).performClick();
        assertEquals(2, DisplayModel.getInstance().getSentences().size());
        assertEquals("hello big world second line", text(0));
        editor.findViewById(R.id.undoBtn).performClick();
        assertEquals(3, DisplayModel.getInstance().getSentences().size());
        assertEquals("line", text(1));
    }

    @Test
    public void theStoryButtonTogglesTheStoryFrame() throws Exception {
        saveThreeSentences();
        EditVideoActivity editor = openEditor();
        // The story button, button3, is shown, and the story overlay is hidden until the first
        // click.
        View story = editor.findViewById(R.id.button3);
        assertEquals(View.VISIBLE, story.getVisibility());
        assertEquals(View.GONE, editor.storyOverlay.getVisibility());
        story.performClick();
        assertEquals(View.VISIBLE, editor.storyOverlay.getVisibility());
        // The overlay shown by the click sits in the video container, over the video.
        assertEquals(editor.findViewById(R.id.videoContainer), editor.storyOverlay.getParent());
    }
}
