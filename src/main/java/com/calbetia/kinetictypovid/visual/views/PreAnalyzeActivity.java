/*
 * Shows the screen that comes before a video is analysed. It plays a paused preview of the
 * project's original MP4, lets the user pick a frame format and background colour and then a
 * language, and asks AppSettings to start the analysis. The screen has two steps, held in step:
 * the format panel shows first, and next_clicked switches to the language panel. A second
 * next_clicked stores the language, runs the analysis on a background thread and finishes the
 * activity. Transcriber and AppSettings call back through TranscribeListener and ProjectListener
 * to reveal the panels, report a failed transcription or warn about low resolution. Most project
 * changes are written through AppSettings.getInstance().getProject() rather than the project
 * field.
 */
package com.calbetia.kinetictypovid.visual.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.VideoProject;
import com.calbetia.kinetictypovid.preprocess.Transcriber;
import com.calbetia.kinetictypovid.visual.AspectFrameLayout;
import com.calbetia.kinetictypovid.visual.DensityUtils;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.ColorPickerPopup;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.FormatPanel;
import com.calbetia.kinetictypovid.visual.editLayer.util.ColorCallbackRunnable;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PreAnalyzeActivity
    extends Activity
    implements SurfaceHolder.Callback, AppSettings.ProjectListener, Transcriber.TranscribeListener, View.OnClickListener
{

    private SurfaceView surfaceView;
    private MediaPlayer player;
    VideoProject project;
    /**
     * Created in onCreate with this activity as both context and listener; onAnalysisDone drives
     * its finishAnalysis and extractFrames steps.
     */
    Transcriber analyzer;
    FrameLayout videoFrame;
    AspectFrameLayout aspectLayout;
    Context context;
    Button frameColorButton, regularButton, squareButton;
    /**
     * Side of the square frame in pixels. The 100 is only a starting value: onCreate sets it to
     * 200dp, and surfaceChanged then replaces it with the surface's larger side.
     */
    int squareSize = 100;
    FormatPanel formatPanel;
    /**
     * Which panel is showing; next_clicked moves format to language, and onBackPressed moves
     * language back to format.
     */
    Step step = Step.format;
    enum Step{format, language}
    /**
     * Set by onAnalysisDone; onBackPressed only steps back from the language panel to the format
     * panel while this is true.
     */
    boolean analysisDone = false;


    /**
     * Fills the language spinner from a string array and writes the user's choice into
     * AppSettings.selectedLanguageCode.
     */
    private void setupLanguageSpinner()
    {
        Spinner spinner = findViewById(R.id.languages_spiner);

// Application of the Array to the Spinner
        String[] supportedLanguages = getResources().getStringArray(R.array.settings_all_languages);

        String[] supportedLanguagesNames = new String[supportedLanguages.length];
        String[] supportedLanguagesCodes = new String[supportedLanguages.length];
        // Each resource entry is split on commas into a display name (field 0) and a language code
        // (field 1), so "English,en" gives the name "English" and the code "en". The names and
        // codes share an index, which the selection listener depends on.
        for(int i=0;i<supportedLanguages.length;i++){
            String[] lang = supportedLanguages[i].split(",");
            supportedLanguagesNames[i] = lang[0];
            supportedLanguagesCodes[i] = lang[1];
        }

        List<String> languageNames = new ArrayList<String>(10);
        languageNames.addAll(Arrays.asList(supportedLanguagesNames));

        String systemDisplayLanguage = Locale.getDefault().getDisplayLanguage();
        List<String> languageCodes = new ArrayList<String>(10);
        languageCodes.addAll(Arrays.asList(supportedLanguagesCodes));

        int originalIndex = languageCodes.indexOf(AppSettings.getInstance().getLanguageCode());
        int languageIndex = originalIndex;
        // When the stored language code is not in the supported list, the device locale's display
        // name and language tag are appended as an extra last entry. This lets the spinner still
        // show and select the current setting.
        if (languageIndex== -1) {
            languageNames.add(systemDisplayLanguage);
            languageCodes.add(Locale.getDefault().toLanguageTag());
            languageIndex = languageNames.size()-1;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.white_text_spinner_item,languageNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selecting programmatically may fire onItemSelected, which writes the same code back to
        // selectedLanguageCode.
        spinner.setSelection(languageIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                try{
                    // The position indexes languageCodes, which runs parallel to the adapter's
                    // names, including any appended device-locale entry. Exceptions are swallowed,
                    // so a failure here leaves the previous code in place.
                    AppSettings.getInstance().selectedLanguageCode = languageCodes.get(position);
                }catch (Exception e){}
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }


    /**
     * Transcriber may call this from a worker thread, so the dialog is built inside runOnUiThread.
     * The message depends on whether the video was flagged low resolution, and confirming the
     * dialog closes the screen.
     */
    @Override
    public void showTranscribeFailure() {
        final Activity activity = this;
        PreAnalyzeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.fail_check_transcribe_title)
                            .setMessage(AppSettings.getInstance().isLowResolution() ?
                                    R.string.fail_check_transcribe_resolution_message:R.string.fail_check_transcribe_message)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(R.string.ffail_check_transcribe_confirm, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    //finish and explain that transcribe failed.
                                    finish();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    // A failure to show the dialog, for example after the activity has gone, is
                    // only logged.
                    AppLogger.getInstance().logException("",e);
                }
            }
        });
    }

    /**
     * Runs the rest of the analysis pipeline: it shows the spinner, finishes the analysis,
     * extracts frames, then marks the analysis done and refreshes the format panel's export
     * frames.
     */
    @Override
    public void onAnalysisDone() {
        showProgress();
        analyzer.finishAnalysis();
        analyzer.extractFrames();

        analysisDone = true;
        formatPanel.updateExportFrames();

        // For vertical projects the format step is skipped. analysisDone is cleared first so that
        // back from the language panel leaves the screen instead of returning to formats, and
        // next_clicked(null) then advances from format to language.
        if (project.isVertical()) {
            //format automatically
            analysisDone = false;
            next_clicked(null);
        }
    }


    /**
     * Only the panel change is posted to the UI thread; showLowResolutionDialog posts its own
     * dialog, so it can be called directly here.
     */
    @Override
    public void onTranscribeReady()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPreviewPanel();

            }
        });

        if (AppSettings.getInstance().isLowResolution())
        {
            showLowResolutionDialog();
        }
    }

    /**
     * The reverse of showProgress: it shows the preview panel and Next button and hides the
     * progress bar.
     */
    public void showPreviewPanel(){
        LinearLayout pre = (LinearLayout)findViewById(R.id.prepanel);

        ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
        pre.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        Button nxtBtn = (Button)findViewById(R.id.next_btn);
        nxtBtn.setVisibility(View.VISIBLE);
    }

    public void showLowResolutionDialog()
    {
        final Activity a = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(a)
                            .setTitle(R.string.low_resolution_title)
                            .setMessage(R.string.low_resolution_message)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setPositiveButton(R.string.low_resolution_select_other, new DialogInterface.OnClickListener() {

                                // Choosing "select other" closes this screen so the user can pick
                                // another video.
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        finish();

                                    } catch (Exception e) {
                                        AppLogger.getInstance().logException("",e);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.low_resolution_continue, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Continuing only logs the choice; the dialog closes and the
                                    // screen stays as it was.
                                    AppLogger.getInstance().logEvent(new Pair<String,String>("VideoLowResolutin","continue"));
                                }
                            })
                            .show();
                } catch (Exception e) {
                    AppLogger.getInstance().logException("",e);
                }
            }
        });
    }

    /**
     * Builds a new MediaPlayer for the surface, using the project's original file path.
     * surfaceCreated calls it whenever the surface appears, so any earlier player is released
     * first to avoid leaking it.
     */
    public void startPreview() {
        try {

            Surface s = surfaceView.getHolder().getSurface();

                String filePath = project.originalMp4FilePath;
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                player.setSurface(s);
                player.setDataSource(filePath);
                // prepare() is synchronous, so the video dimensions read below are available once
                // it returns.
                player.prepare();
                // Starting and then pausing right away leaves the player ready at the beginning,
                // so onPlayPauseClcked can resume it with start().
                player.start();
                player.pause();
                player.setLooping(false);
                AspectFrameLayout afl = (AspectFrameLayout)findViewById(R.id.playMovie_afl);
                // The aspect ratio is width over height, so a 1920x1080 video gives about 1.78 for
                // the preview frame. Any exception, including a failed prepare, is only logged by
                // the catch below.
                double aspect = (double)player.getVideoWidth()/player.getVideoHeight();
                afl.setAspectRatio(aspect);

        } catch (Exception e) {
            AppLogger.getInstance().logException(PreAnalyzeActivity.class.getSimpleName(),e);
        }
    }


    //--------------------------------------------------------manage different UI
    public void showProgress(){
        // Hides the preview panel and shows the progress bar. The Next button is made INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        LinearLayout pre = (LinearLayout)findViewById(R.id.prepanel);
        ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
        pre.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        Button nxtBtn = (Button)findViewById(R.id.next_btn);
        nxtBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * The rotation is applied off the UI thread, and then the activity restarts itself with the
     * same intent, so onCreate runs again and reloads the video with the new rotation.
     */
    public void rotateProject(int toRotation){
        // apply the rotation, then relaunch this activity to reload the video
        new Thread()
        {
            public void run() {
                AppSettings.getInstance().applyRotation(toRotation);
                startActivity(getIntent());
                finish();
            }
        }.start();
    }

    /**
     * Sizes the preview frame from the chosen export mode and applies the project's background
     * colour. formatPanel runs it as its pre-runnable.
     */
    public void layoutFrame()
    {
        videoFrame.setBackgroundColor(Color.parseColor(AppSettings.getInstance().getProject().backgroundColor));
        // The frame height is 40% of the window height, and the width comes from the mode's aspect
        // ratio.
        int fheight = (int)(getWindow().getDecorView().getHeight()*0.4);
        int fwidth = getWindow().getDecorView().getWidth();

        switch (AppSettings.getInstance().getProject().exportMode){
            case Facebook:
                // Integer division runs before the multiply, so widths round down in steps. For
                // example, with fheight 1000, Facebook gives 1000/5*4 = 800 and Story gives
                // 1000/16*9 = 62*9 = 558.
                fwidth = fheight/5*4;
                break;
            case Twitter:
                fwidth = fheight/4*5;
                break;
            case Story:
                fwidth = fheight/16*9;
                break;
            case Square:
                fwidth = fheight;
                break;
            case Regular:
                // Regular keeps the full window width and a transparent background, which
                // overrides the colour set at the top.
                videoFrame.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(fwidth,fheight));
        // These params centre the frame and pin it to the top of its RelativeLayout parent; they
        // replace the plain params set just above.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fwidth,fheight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoFrame.setLayoutParams(lp);

        // The inner AspectFrameLayout gets the same size and is centred inside the video frame.
        FrameLayout.LayoutParams afllp = new FrameLayout.LayoutParams(fwidth,fheight);
        afllp.gravity = Gravity.CENTER;
        aspectLayout.setLayoutParams(afllp);
    }

    /**
     * Invoked with a View from the layout's Next button, and with null from onAnalysisDone; the
     * step decides what happens.
     */
    public void next_clicked(View v)
    {
        switch (step) {
            case format:
                FormatPanel panel = findViewById(R.id.formatPanel);
                panel.setVisibility(View.GONE);
                LinearLayout langpanel = (LinearLayout) findViewById(R.id.languagePanel);
                langpanel.setVisibility(View.VISIBLE);
                step = Step.language;
                break;
            // The language step pauses the preview, marks the project as RTL or not, stores the
            // analysed language code, then starts the analysis.
            case language:
                showProgress();
                if (player.isPlaying())
                {
                    player.pause();
                }
                if(AppSettings.getInstance().getProject()== null)
                {
                    finish();
                }
                String[] rtlLangs = {"ar", "dv", "fa", "ha", "he", "iw", "ji", "ps", "ur", "yi"};
                // The RTL test uses only the first two characters of the selected code. For
                // example, "he-IL" gives "he", which is in the list, while "iw" and "ji" match the
                // older Hebrew and Yiddish codes directly.
                AppSettings.getInstance().getProject().isRtlLanguage = Arrays.asList(rtlLangs).contains(AppSettings.getInstance().selectedLanguageCode.substring(0, 2));
                AppSettings.getInstance().getProject().analizedLanguageCode = AppSettings.getInstance().selectedLanguageCode;
                // startAnalysis runs on a new thread so the UI thread is not blocked; the activity
                // finishes once it returns.
                new Thread(new Runnable() {
                    public void run() {
                        AppSettings.getInstance().startAnalysis();
                        finish();

                    }
                }).start();

                break;
            default:
               break;
        }

    }

    /**
     * Back leaves the screen while on the format step, or before analysisDone is set. Otherwise it
     * returns from the language panel to the format panel.
     */
    @Override
    public void onBackPressed()
    {
        if (step == Step.format || !analysisDone) {
            super.onBackPressed();
        } else {
            FormatPanel panel = findViewById(R.id.formatPanel);
            panel.setVisibility(View.VISIBLE);
            LinearLayout langpanel = (LinearLayout) findViewById(R.id.languagePanel);
            langpanel.setVisibility(View.GONE);
            step = Step.format;
        }
    }

    /**
     * Handles a colour swatch click. The view's tag is a string whose text from index 5 up to the
     * first "!" is parsed as the colour, then applied to the frame and saved as the project's
     * background.
     */
    @Override
    public void onClick(View v)
    {
        String hex = (String)v.getTag();
        hex = hex.substring(5,hex.indexOf("!"));
        videoFrame.setBackgroundColor(Color.parseColor(hex));
        AppSettings.getInstance().getProject().backgroundColor = hex;
    }

    /**
     * Wires the views, sets up the colour picker and language spinner, starts in the format step
     * with the regular frame, and registers as the AppSettings project listener. Any exception is
     * only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_pre_analyze);

            project = AppSettings.getInstance().getProject();

            surfaceView = (SurfaceView) findViewById(R.id.playMovie_surface);
            surfaceView.getHolder().addCallback(this);
            videoFrame = (FrameLayout) findViewById(R.id.videoFrame);
            videoFrame.setBackgroundColor(Color.TRANSPARENT);
            frameColorButton = (Button) findViewById(R.id.frameColorBtn);
            // The colour button's background starts as #D29147; toSquare later reads its
            // ColorDrawable back as the frame colour.
            frameColorButton.setBackgroundColor(Color.parseColor("#D29147"));
            regularButton = (Button) findViewById(R.id.frameRegular);
            squareButton = (Button) findViewById(R.id.frameSquare);

            aspectLayout = (AspectFrameLayout) findViewById(R.id.playMovie_afl);
            context = this;
            frameColorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker's callback sets selectedColor before run(). The same colour is
                    // then applied to the frame, the button and the project, so toSquare later
                    // reads the same value from the button.
                    ColorCallbackRunnable crunnable = new ColorCallbackRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            videoFrame.setBackgroundColor(Color.parseColor(selectedColor));
                            frameColorButton.setBackgroundColor(Color.parseColor(selectedColor));
                            AppSettings.getInstance().getProject().backgroundColor = selectedColor;
                        }
                    };
                    ColorPickerPopup picker = new ColorPickerPopup(context, crunnable);
                    picker.show(v, false);
                }
            });
            setupLanguageSpinner();

            formatPanel = (FormatPanel) findViewById(R.id.formatPanel);
            formatPanel.setVisibility(View.VISIBLE);
            Runnable lay = new Runnable() {
                @Override
                public void run() {
                    layoutFrame();
                }
            };
            // formatPanel runs this before its own work, so the frame is resized to the current
            // export mode each time.
            formatPanel.setPreRunnable(lay);

            LinearLayout langpanel = (LinearLayout) findViewById(R.id.languagePanel);
            langpanel.setVisibility(View.GONE);
            step = Step.format;

            // At this point the window has usually not been laid out, so toRegular falls back to a
            // 200dp frame height.
            toRegular(null);
            // Set after toRegular, which does not use it; surfaceChanged overwrites it once the
            // surface has a size.
            squareSize = (int) DensityUtils.dpToPx(200, this);
            analyzer = new Transcriber(this, this);

            AppSettings.getInstance().setProjectListener(this);
            // A duration of 0 is treated as "not loaded yet": the progress bar stays up until
            // onTranscribeReady reveals the panel.
            if (AppSettings.getInstance().getProject().duration == 0) {
                showProgress();
            }
        }
        catch (Exception e){
            AppLogger.getInstance().logException("",e);
        }
    }

    /**
     * Releases the preview player and nulls the field, so a later call will not reuse a released
     * player.
     */
    @Override
    public void onDestroy(){
        if (player!=null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }


    /**
     * Toggles playback and swaps the button icon to show the action the next tap will take. It
     * does nothing if the preview never created a player.
     */
    public void onPlayPauseClcked(View v)
    {
        if (player!= null) {
            if (player.isPlaying()) {
                player.pause();
                ((ImageButton) findViewById(R.id.play_pause_btn)).setImageResource(R.drawable.ic_play_btn);
            } else {
                player.start();
                ((ImageButton) findViewById(R.id.play_pause_btn)).setImageResource(R.drawable.ic_pause_btn);
            }
        }
    }

    /**
     * Closes the screen when AppSettings no longer holds a project.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(AppSettings.getInstance().getProject()== null)
        {
            finish();
        }
    }
    /**
     * Rotates 90 degrees counter-clockwise by passing the current rotation minus 90 to
     * rotateProject. On an exception the preview panel is restored instead of leaving the spinner
     * showing.
     */
    public void rotate_left(View v){
        showProgress();
        try {
            rotateProject(AppSettings.getInstance().getProject().rotationDegree - 90);
        }catch (Exception e){
            AppLogger.getInstance().logException("",e);
            this.showPreviewPanel();
        }

        // The current export mode's frame layout is re-applied after requesting the rotation;
        // toSquare also reapplies the colour.
        if(AppSettings.getInstance().getProject().exportMode == VideoProject.ExportMode.Square){
            toSquare(null);
        }
        else{
            toRegular(null);
        }
    }

    /**
     * Same as rotate_left but adds 90 degrees, and it does not re-apply the frame layout
     * afterwards.
     */
    public void rotate_right(View v){
        showProgress();

        try {
            rotateProject(AppSettings.getInstance().getProject().rotationDegree + 90);
        }catch (Exception e){
            AppLogger.getInstance().logException("",e);
            this.showPreviewPanel();
        }
    }

    /**
     * Each time the surface is created, a new preview player is built on it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            startPreview();

        }
        catch (Exception e) {

        }
    }

    /**
     * For example, a 1080x720 surface gives a square side of 1080.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // the square frame takes the larger surface dimension
        squareSize = width<=height ? height : width;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    /**
     * Selects the regular frame: the frame fills the parent's width at a fixed height, with a
     * transparent background, and the colour button is hidden.
     */
    public void toRegular(View v){
        try{
            regularButton.setSelected(true);
            squareButton.setSelected(false);
            frameColorButton.setVisibility(View.GONE);
            int fheight = (int)(getWindow().getDecorView().getHeight()*0.4);
            // The decor view reports 0 height before layout, which would give a zero-height frame,
            // so 200dp is used instead.
            if (fheight<=0){
                fheight = (int) DensityUtils.dpToPx(200,this);

            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,fheight);
            videoFrame.setLayoutParams(lp);
            videoFrame.setBackgroundColor(Color.TRANSPARENT);
            AppSettings.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;
        } catch (Exception e){
                    AppLogger.getInstance().logException("",e);
            this.showPreviewPanel();
        }
    }

    /**
     * Selects the square frame: it shows the colour button and uses the button's current colour as
     * the frame background. The colour is stored on the project as a hex string.
     */
    public void toSquare(View v){
      try {
          squareButton.setSelected(true);
          regularButton.setSelected(false);
          // The square uses squareSize, so its side depends on whether surfaceChanged has run yet
          // (200dp before, the surface's larger side after).
          videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(squareSize, squareSize));
          frameColorButton.setVisibility(View.VISIBLE);
          // This cast assumes the button background is a plain colour, as set in onCreate or by
          // the picker. Otherwise the exception is logged and the preview panel is shown.
          int color = ((ColorDrawable) (frameColorButton.getBackground())).getColor();
          videoFrame.setBackgroundColor(color);
          AppSettings.getInstance().getProject().backgroundColor = StylePack.hexIntColor(color);
          AppSettings.getInstance().getProject().exportMode = VideoProject.ExportMode.Square;
      }
      catch (Exception e)
      {
        AppLogger.getInstance().logException("",e);
          this.showPreviewPanel();
      }
    }

}
