/*
 * Robolectric tests of the teleprompter: listing saved scripts, reading one aloud while filming on
 * shadow camera2 devices, and turning the reading into a project whose words carry start times.
 * The Recorder shadow hands out scripted microphone levels, one per poll, from a static queue, and
 * writes an empty output file when recording stops. Each test registers cameras, opens
 * ListContentsActivity, shows the camera fragment through startRecorder, presses record, advances
 * the main looper so the level polls run, and presses record again to stop. After each test the
 * analyzer's trial mode is switched off.
 */
package com.calbetia.teleprompterCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.views.PreAnalyzeActivity;
import com.calbetia.kinetictypovid.MainActivity;
import com.calbetia.kinetictypovid.R;
import com.calbetia.teleprompterCommon.teleprompter.modules.listContents.ListContentsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.camera.Camera2VideoFragment;
import app.data.TeleprompterData;
import autocap.TeleprompterManager;

/** The teleprompter: script list, read-and-record on the shadow camera, the project from the word timings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TeleprompterTest.Recorder.class)
public class TeleprompterTest {

    /** The device's recorder: the microphone's levels, one per poll, and the file written on stop. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static, so it is shared by every recorder and every test; a test clears it before
         * filling it.
         */
        static final Deque<Integer> levels = new ArrayDeque<>();

        @Implementation
        protected int getMaxAmplitude() {
            // Once the queue is empty every poll reads 100, the same quiet level the test scripts,
            // so extra polls count as silence.
            Integer level = levels.poll();
            return level == null ? 100 : level;
        }

        @Implementation
        @Override
        protected void stop() {
            // After the shadow's own stop, an empty file is created at the output path so the
            // recorded video exists when the project is made; the IOException is wrapped because
            // stop cannot throw a checked exception.
            super.stop();
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * JUnit creates a new test instance for each test, so this is read afresh every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's cameras (the teleprompter films with the second, the front one). */
    private void addCameras(String... ids) {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Every added camera offers the same two output sizes, 1920x1080 and 1280x720.
        StreamConfigurationMap sizes = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720)).build();
        for (String id : ids) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes);
            shadowOf(cameras).addCamera(id, characteristics);
        }
    }

    /** Starts the script and shows the camera: TextureView does not draw under Robolectric, so its surface is handed over as drawing would. */
    private static Camera2VideoFragment startRecorder(ListContentsActivity prompter) {
        prompter.findViewById(R.id.start_button).performClick();
        // The start button puts Camera2VideoFragment in camera_container through the platform
        // FragmentManager, not the support one.
        Camera2VideoFragment camera = (Camera2VideoFragment) prompter.getFragmentManager().findFragmentById(R.id.camera_container);
        TextureView preview = camera.getView().findViewById(R.id.textureView);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        // The listener is called with a portrait size of 1080 by 1920, as a phone held upright
        // would report.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        ShadowLooper.idleMainLooper();
        return camera;
    }

    /** The job leaves the analysis in trial mode until a transcription runs; later tests start afresh. */
    @After
    public void leaveTrialMode() {
        // AudioAnalyzer is a singleton, so its flag would otherwise carry over into later tests.
        com.calbetia.autocapCommon.preprocess.AudioAnalyzer.getInstance().trialMode = false;
    }

    @Test
    public void readScriptBecomesATimedProjectAndOpensPreAnalyze() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCameras("0", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TeleprompterData earlier = new TeleprompterData();
        earlier.text = "one two three";
        // A script saved before the prompter opens shows up as the first entry of its list.
        VideoProjectManager.getInstance().saveTeleprompterJson(earlier);

        main.findViewById(R.id.add_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_teleprompter).performClick();
        ShadowLooper.idleMainLooper();
        ListContentsActivity prompter = Robolectric.buildActivity(ListContentsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView scripts = prompter.findViewById(R.id.scripts_list);
        assertEquals("one two three", scripts.getAdapter().getItem(0));
        scripts.performItemClick(null, 0, 0);
        Camera2VideoFragment camera = startRecorder(prompter);

        View record = camera.getView().findViewById(R.id.recordButton);
        record.performClick();
        // The queue is cleared after recording starts so that only the levels scripted below are
        // read.
        Recorder.levels.clear();
        // the reader: quiet, then each word loud twice and quiet twice (one level per 50 ms poll)
        Collections.addAll(Recorder.levels, 100, 100, 100, 100, 100, 100);
        for (int word = 0; word < 3; word++) {
            Collections.addAll(Recorder.levels, 3000, 3000, 100, 100);
        }
        ShadowLooper.idleMainLooper(50 * 30, TimeUnit.MILLISECONDS);
        // The second press stops recording, which ends the prompter and starts PreAnalyzeActivity
        // from the main activity.
        record.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(prompter.isFinishing());
        assertEquals(PreAnalyzeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(camera.getVideoFile().getPath(), VideoProjectManager.getInstance().getProject().originalMp4FilePath);
        List<String> words = new ArrayList<>();
        double last = -1;
        for (TextSentenceItem sentence : VideoProjectManager.getInstance().getProject().flatSentenceList) {
            for (WordItem word : sentence.wordItems) {
                words.add(word.text);
                // last starts at -1, so the first word may start at 0; after that, each word must
                // start strictly later than the one before.
                assertTrue(word.starttime > last);
                last = word.starttime;
            }
        }
        assertEquals(Arrays.asList("one", "two", "three"), words);
    }

    @Test
    public void longSpacesMakeNoEmptyWordAndThePrompterFollowsTheReader() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCameras("0", "1");
        ListContentsActivity prompter = Robolectric.buildActivity(ListContentsActivity.class).setup().get();
        ((EditText) prompter.findViewById(R.id.script_text)).setText("a     three b");
        Camera2VideoFragment camera = startRecorder(prompter);
        String shown = ((TextView) prompter.findViewById(R.id.prompter_text)).getText().toString();
        // Runs of spaces are shown as a single space.
        assertEquals("a three b", shown);

        View record = camera.getView().findViewById(R.id.recordButton);
        record.performClick();
        // addNextWord moves past one word, and charOffset indexes the shown text: in "a three b",
        // after "a" and its space the offset is 2, leaving "three b".
        TeleprompterManager.getInstance().addNextWord();
        assertEquals("three b", shown.substring(TeleprompterManager.getInstance().charOffset));
        // Stops recording so the test ends with the recorder closed.
        record.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyScriptAndMissingFrontCameraAreRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ListContentsActivity prompter = Robolectric.buildActivity(ListContentsActivity.class).setup().get();
        // With an empty script, start only shows a toast and adds no camera fragment.
        prompter.findViewById(R.id.start_button).performClick();
        assertEquals(app.getString(R.string.empty_script), ShadowToast.getTextOfLatestToast());
        assertNull(prompter.getFragmentManager().findFragmentById(R.id.camera_container));

        // Only camera "0" is registered, so the second, front camera is missing.
        addCameras("0");
        ((EditText) prompter.findViewById(R.id.script_text)).setText("hello");
        startRecorder(prompter);
        // A missing front camera shows cameraError and finishes the prompter.
        assertEquals(app.getString(R.string.cameraError), ShadowToast.getTextOfLatestToast());
        assertTrue(prompter.isFinishing());
    }
}
