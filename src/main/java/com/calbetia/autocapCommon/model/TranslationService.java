/*
 * A lazily created singleton that sends all current DisplayModel sentences to the server in a
 * single JSON POST and writes the translations back into them. start2 reads the address and copies
 * the sentence list on the calling thread, then does the network call on a new thread. post builds
 * the URL, sends the body, reads either the reply or the error stream, and turns an HTTP error
 * status into an exception. Translations are applied on the UI thread. A failure sets
 * errorMessage, is logged, and is reported to the callback on the background thread.
 */
package com.calbetia.autocapCommon.model;

import android.app.Activity;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Translates the project's sentences through an outside translation server. The server's address comes from the
 * system property "autocap.translation.url".
 * The request is POST {address}/translate with {"source": "en", "target": "es", "q": ["sentence", ...]}; the answer
 * is {"translations": ["...", ...]} in the same order, or an HTTP error with {"error": "message"}.
 */
public class TranslationService {
    public static final String URL_PROPERTY = "autocap.translation.url";

    private static TranslationService instance;

    /** The last failure's message, "" when there is none to show. */
    public String errorMessage = "";

    /**
     * true is delivered on the UI thread, after the sentences have been updated. false is
     * delivered on the background thread, so a listener that touches views must post that work to
     * the UI thread itself.
     */
    public interface TranslationCallback {
        void onResult(boolean success);
    }

    public static TranslationService getInstance() {
        if (instance == null) {
            instance = new TranslationService();
        }
        return instance;
    }

    /**
     * Sends every sentence in one request on a background thread; on success the sentences take the translated
     * texts (on the UI thread) before the callback hears true.
     */
    public void start2(Activity activity, String sourceLanguage, String targetLanguage, TranslationCallback callback) {
        // Cleared at the start of every run so a message from an earlier failure is not shown
        // after this run.
        errorMessage = "";
        // An unset property gives "". That case is checked inside the thread, so it is also
        // reported through errorMessage and callback false, with the message "No translation
        // server set".
        String address = System.getProperty(URL_PROPERTY, "");
        // Copying the list keeps the indices stable for matching against the translations, even if
        // the model's list changes during the request. The sentence objects themselves are still
        // shared.
        List<DisplaySentence> sentences = new ArrayList<>(DisplayModel.getInstance().getSentences());
        new Thread(() -> {
            try {
                if (address.isEmpty()) {
                    throw new IllegalStateException("No translation server set");
                }
                JSONArray texts = new JSONArray();
                for (DisplaySentence sentence : sentences) {
                    texts.put(sentence.getSentenceText());
                }
                JSONObject request = new JSONObject()
                        .put("source", sourceLanguage)
                        .put("target", targetLanguage)
                        .put("q", texts);
                JSONArray translations = post(address, request).getJSONArray("translations");
                activity.runOnUiThread(() -> {
                    // Translations are matched to sentences by index, and the loop stops at the
                    // shorter of the two lists. If the server returns 3 translations for 5
                    // sentences, the last 2 sentences keep their current text.
                    for (int i = 0; i < sentences.size() && i < translations.length(); i++) {
                        sentences.get(i).updateTranslatedText(translations.optString(i));
                        sentences.get(i).validate();
                    }
                    callback.onResult(true);
                });
            } catch (Exception e) {
                errorMessage = e.getMessage() != null ? e.getMessage() : "";
                AnalyticsModel.getInstance().logError("translate", e);
                callback.onResult(false);
            }
        }).start();
    }

    private static JSONObject post(String address, JSONObject request) throws Exception {
        // Trailing slashes are removed first, so an address ending in "/" or "//" still produces
        // exactly one slash before "translate".
        HttpURLConnection connection = (HttpURLConnection) new URL(address.replaceAll("/+$", "") + "/translate").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status code. A status of 400 or
            // above takes the error stream, which may be null; in that case the loop is skipped
            // and the body is "".
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while (in != null && (n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            if (status >= 400) {
                // A body starting with "{" is parsed for its "error" field, falling back to the
                // whole text when that field is absent. If the body is malformed, the JSON
                // exception raised here becomes the message instead. An empty body gives, for
                // example, "Translation server answered 503".
                String message = text.startsWith("{") ? new JSONObject(text).optString("error", text) : text;
                throw new Exception(message.isEmpty() ? "Translation server answered " + status : message);
            }
            // A success body must be a JSON object that contains "translations", otherwise the
            // getJSONArray call in start2 throws and the run takes the failure path.
            return new JSONObject(text);
        } finally {
            // Runs on both the success and the error path, releasing the connection after every
            // call.
            connection.disconnect();
        }
    }
}
