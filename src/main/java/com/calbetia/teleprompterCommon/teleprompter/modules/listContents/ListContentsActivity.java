package com.calbetia.teleprompterCommon.teleprompter.modules.listContents;

import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.kinetictypovid.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.camera.Camera2VideoFragment;
import app.data.TeleprompterData;
import autocap.TeleprompterManager;
import autocap.WordTiming;

/**
 * The teleprompter: lists the scripts read before (the "telep*.json" files saved after each
 * recording), lets the user choose one or type a new one, then records the user reading it with
 * the camera (Camera2VideoFragment) while the script scrolls. TeleprompterManager follows the
 * words from the recorder's audio level; at the end of the recording it hands the timings, the
 * video path and the script text to its listeners (MainActivity builds the project).
 */
public class ListContentsActivity extends AppCompatActivity implements TeleprompterManager.TeleprompterListener {

    private EditText scriptText;
    private ListView scriptsList;
    private View scriptChooser;
    private ScrollView prompterScroll;
    private TextView prompterText;
    private Camera2VideoFragment cameraFragment;
    private boolean recording = false;
    private final List<String> savedScripts = new ArrayList<>();
    private final Handler scrollHandler = new Handler();

    // While recording, keeps the word being read at the top of the script
    private final Runnable scrollTick = new Runnable() {
        @Override
        public void run() {
            if (!TeleprompterManager.getInstance().running) {
                return;
            }
            Layout layout = prompterText.getLayout();
            if (layout != null) {
                int offset = Math.min(TeleprompterManager.getInstance().charOffset, prompterText.getText().length());
                prompterScroll.smoothScrollTo(0, layout.getLineTop(layout.getLineForOffset(offset)));
            }
            scrollHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contents);
        scriptChooser = findViewById(R.id.script_chooser);
        scriptText = findViewById(R.id.script_text);
        scriptsList = findViewById(R.id.scripts_list);
        prompterScroll = findViewById(R.id.prompter_scroll);
        prompterText = findViewById(R.id.prompter_text);

        savedScripts.addAll(loadSavedScripts());
        scriptsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, savedScripts));
        scriptsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scriptText.setText(savedScripts.get(position));
            }
        });

        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecorder(scriptText.getText().toString());
            }
        });
    }

    /**
     * The texts of the saved teleprompter recordings in the app's files folder, newest first.
     */
    List<String> loadSavedScripts() {
        List<String> texts = new ArrayList<>();
        File[] files = getExternalFilesDir(null).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("telep") && name.endsWith(".json");
            }
        });
        if (files == null) {
            return texts;
        }
        Arrays.sort(files);
        Collections.reverse(Arrays.asList(files));
        Gson gson = new Gson();
        for (File file : files) {
            try {
                TeleprompterData data = gson.fromJson(VideoProjectManager.getInstance().readFileAtPath(file.getPath()), TeleprompterData.class);
                if (data != null && data.text != null && !texts.contains(data.text)) {
                    texts.add(data.text);
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("loadSavedScripts", e);
            }
        }
        return texts;
    }

    /**
     * Shows the camera with the script over it. A script TeleprompterManager can't time (empty)
     * is refused.
     */
    void openRecorder(String script) {
        List<WordTiming> words = TeleprompterManager.getInstance().buildTimings(script);
        if (words == null || words.isEmpty()) {
            Toast.makeText(this, R.string.empty_script, Toast.LENGTH_SHORT).show();
            return;
        }
        TeleprompterManager.getInstance().lastWord = script;
        TeleprompterManager.getInstance().setListener(this);

        List<String> texts = new ArrayList<>(words.size());
        for (WordTiming w : words) {
            texts.add(w.word);
        }
        // the words as TeleprompterManager counts them, so its charOffset points into this text
        prompterText.setText(TextUtils.join(" ", texts));
        scriptChooser.setVisibility(View.GONE);
        prompterScroll.setVisibility(View.VISIBLE);

        cameraFragment = Camera2VideoFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.camera_container, cameraFragment).commit();
        getFragmentManager().executePendingTransactions();

        // The fragment's record button starts and stops the recorder; the word timings follow it
        cameraFragment.getView().findViewById(R.id.recordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraFragment.onClick(v);
                recording = !recording;
                if (recording) {
                    TeleprompterManager.getInstance().start();
                    scrollHandler.postDelayed(scrollTick, 100);
                } else {
                    scrollHandler.removeCallbacks(scrollTick);
                    TeleprompterManager.getInstance().scriptName = cameraFragment.getVideoFile().getAbsolutePath();
                    TeleprompterManager.getInstance().stop();
                }
            }
        });
    }

    @Override
    public void onFinished() {
        finish();
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    protected void onDestroy() {
        scrollHandler.removeCallbacks(scrollTick);
        super.onDestroy();
    }
}
