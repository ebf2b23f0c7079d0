/*
 * A lazily created singleton that turns the current captions into text. getSentences prefers the
 * project's edited sentences and falls back to DisplayModel's list. Both getPlainText and
 * getSrtText read from it, and exportSrtFile writes the getSrtText output to a file. Start and end
 * times go through formatTime, which rounds microseconds to milliseconds and prints them as
 * HH:MM:SS,mmm.
 */
package com.calbetia.autocapCommon.model;

import android.content.Context;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * The project's captions as plain text (one sentence a line) or as an .srt file, from the sentences' texts and
 * their start and end times (microseconds).
 */
public class SrtExporter {
    private static SrtExporter instance;

    public static SrtExporter getInstance() {
        if (instance == null) {
            instance = new SrtExporter();
        }
        return instance;
    }

    private List<DisplaySentence> getSentences() {
        VideoProject project = VideoProjectManager.getInstance().getProject();
        // An edited list that is empty but not null is still used, so the project then exports no
        // captions even if DisplayModel has sentences.
        return project != null && project.editedDisplaySentences != null ? project.editedDisplaySentences : DisplayModel.getInstance().getSentences();
    }

    /**
     * Returns "" when there are no sentences.
     */
    public String getPlainText() {
        List<DisplaySentence> sentences = getSentences();
        if (sentences == null || sentences.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (DisplaySentence sentence : sentences) {
            // A newline is added only between sentences, so the text has no trailing newline. For
            // example, the sentences "Hi " and " there" give "Hi\nthere".
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(sentence.getSentenceText().trim());
        }
        return text.toString();
    }

    public String getSrtText() {
        StringBuilder srt = new StringBuilder();
        List<DisplaySentence> sentences = getSentences();
        // Cues are numbered from 1. A sentence running from 0 to 2549999 µs with the text "Hi"
        // becomes "1\n00:00:00,000 --> 00:00:02,550\nHi\n\n".
        int number = 1;
        for (int i = 0; sentences != null && i < sentences.size(); i++) {
            DisplaySentence sentence = sentences.get(i);
            srt.append(number++).append('\n')
                    .append(formatTime(sentence.startTime)).append(" --> ").append(formatTime(sentence.endTime)).append('\n')
                    .append(sentence.getSentenceText().trim()).append("\n\n");
        }
        return srt.toString();
    }

    /**
     * Writes the .srt into the app's cache folder and returns its path, or "" when there is nothing to write or
     * writing failed.
     */
    public String exportSrtFile(Context context) {
        String srt = getSrtText();
        // A null or empty sentence list gives "", so no empty file is created.
        if (srt.isEmpty()) {
            return "";
        }
        VideoProject project = VideoProjectManager.getInstance().getProject();
        // The file name uses the project's created_time_id, or "project" when there is no project.
        // Exporting the same project again overwrites the earlier file.
        File file = new File(context.getCacheDir(), "captions_" + (project != null ? project.created_time_id : "project") + ".srt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(srt);
        } catch (Exception e) {
            // A write failure is logged and returns "", the same value as having nothing to write,
            // so callers must treat "" as meaning no file.
            AnalyticsModel.getInstance().logError("exportSrtFile", e);
            return "";
        }
        return file.getPath();
    }

    /** 3723500000 microseconds gives 01:02:03,500; 2549999 gives 00:00:02,550 (to the nearest millisecond). */
    static String formatTime(long timeUs) {
        // Negative times are clamped to 0, so -5 prints as 00:00:00,000. Hours are not limited to
        // two digits: 360000000000 µs prints as 100:00:00,000.
        long ms = Math.round(Math.max(0, timeUs) / 1000.0);
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
