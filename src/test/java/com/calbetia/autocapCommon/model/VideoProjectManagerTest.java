/*
 * Checks that VideoProjectManager writes a project to a JSON file and reads it back. Saved
 * sentences return with their class, text and words, a file written with single-letter keys still
 * loads, and a project whose video file is missing is refused. The manager and DisplayModel are
 * singletons shared by all tests, so setUp rebinds the context and each test sets up the state it
 * reads.
 */
package com.calbetia.autocapCommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SubtitleLowSentence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Saving and loading a project: the file the home slider lists and the editor opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoProjectManagerTest {

    private VideoProjectManager manager;
    private File video;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file is enough: the projects that load point at this file, while the refused
        // one points at a path that does not exist.
        video = new File(app.getCacheDir(), "clip.mp4");
        video.createNewFile();
        manager = VideoProjectManager.getInstance();
        manager.setContext(app);
    }

    /**
     * The length goes to the constructor and the start is set afterwards, so word("world", 0.7,
     * 0.5) starts at 0.7 with length 0.5.
     */
    private static WordItem word(String text, double start, double length) {
        WordItem w = new WordItem(text, length);
        w.starttime = start;
        return w;
    }

    @Test
    public void savedProjectLoadsBackWithItsSentences() {
        VideoProject project = manager.newProject();
        project.originalMp4FilePath = video.getPath();
        project.duration = 3;
        project.created_time_id = "20240301_120000";
        List<WordItem> words = new ArrayList<>();
        words.add(word("hello", 0.2, 0.4));
        words.add(word("world", 0.7, 0.5));
        DisplayModel.getInstance().sentences.add(TextStyleFactory.createFromItem("SubtitleLowSentence",
                new TextSentenceItem(words, "s"), 0, 0, 640, 360));
        manager.saveProject();

        // Replacing the display list means the sentence found after loading can only have come
        // from the saved file.
        DisplayModel.getInstance().sentences = new ArrayList<>();
        // The file is named prj_ plus created_time_id, and an empty string back means the load
        // succeeded.
        assertEquals("", manager.loadProjectFromJson(manager.readFileText("prj_20240301_120000.json")));
        DisplaySentence loaded = manager.getProject().editedDisplaySentences.get(0);
        assertTrue(loaded instanceof SubtitleLowSentence);
        assertEquals("hello world", loaded.getSentenceText().trim());
        assertEquals(2, loaded.sentenceWords.size());
    }

    @Test
    public void oldProjectWithMinifiedKeysStillLoads() {
        // As the assertions below show, top-level "a" is created_time_id and "q" is
        // analizedLanguageCode, and in "l" each word's "a" is its starttime.
        String old = "{\"a\":\"20230101_101010\",\"b\":\"" + video.getPath() + "\",\"c\":3.0,\"d\":640,\"e\":360,"
                + "\"f\":2,\"g\":false,\"h\":0,\"i\":null,\"j\":[],\"k\":[],"
                + "\"l\":[{\"a\":[{\"a\":0.5,\"b\":0,\"c\":\"hello\",\"f\":0.4,\"g\":0,\"h\":0,\"i\":0,\"j\":0,\"k\":false}],\"c\":\"AUDIO\"}],"
                + "\"m\":[],\"n\":\"\",\"o\":\"hello\",\"p\":false,\"q\":\"en-US\"}";

        assertEquals("", manager.loadProjectFromJson(old));
        VideoProject project = manager.getProject();
        assertEquals("20230101_101010", project.created_time_id);
        assertEquals("en-US", project.analizedLanguageCode);
        assertEquals("hello", project.flatSentenceList.get(0).getSentenceText().trim());
        assertEquals(0.5, project.flatSentenceList.get(0).getWordItemsList().get(0).starttime, 1e-9);
    }

    @Test
    public void projectWhoseVideoIsGoneIsRefused() {
        String json = "{\"originalMp4FilePath\":\"/nowhere/gone.mp4\",\"duration\":3.0}";
        assertTrue(manager.loadProjectFromJson(json).startsWith("cannot load project"));
    }
}
