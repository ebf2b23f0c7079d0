/*
 * Lets the user choose how the project is framed on export (regular or one of four fixed-ratio
 * frames) and, for framed modes, a background color, storing both in the current project's
 * exportMode and backgroundColor. Construction runs setupViews, which inflates the layout, wires
 * the buttons, hides frames that match the source video's ratio, and then reselects whichever mode
 * the project already holds. Both selection methods clear every button in formatBtnLayout, mark
 * the clicked one, and update the project. They then notify either the preRunnable or, when none
 * is set, the DisplayModel controller.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.VideoProject;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.editLayer.util.ColorCallbackRunnable;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public class FormatPanel extends LinearLayout {

    Context context;
    Button colorButton;
    Button regularButton;
    Button squareButton;
    FrameLayout colorButtonBg;
    /**
     * Optional hook run after each format choice in place of the DisplayModel controller refresh;
     * set through setPreRunnable.
     */
    Runnable preRunnable;
    public FormatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public FormatPanel(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    public void updateExportFrames() {
        // A vertical project hides all four framed options, leaving only Regular and the color
        // controls. The ratio checks below still run so that an unavailable exportMode is reset.
        if(AppSettings.getInstance().getCurrentProject().isVertical()) {
            findViewById(R.id.frameSquare).setVisibility(GONE);
            findViewById(R.id.frameStory).setVisibility(GONE);
            findViewById(R.id.framefacebook).setVisibility(GONE);
            findViewById(R.id.frameTwitter).setVisibility(GONE);
        }
        else {
            findViewById(R.id.frameSquare).setVisibility(VISIBLE);
            findViewById(R.id.frameStory).setVisibility(VISIBLE);
            findViewById(R.id.framefacebook).setVisibility(VISIBLE);
            findViewById(R.id.frameTwitter).setVisibility(VISIBLE);
        }
        // hide frames whose aspect ratio the source video already has
        if(AppSettings.getInstance().getCurrentProject().originalWidth == AppSettings.getInstance().getCurrentProject().originalHeight) {
            findViewById(R.id.frameSquare).setVisibility(GONE);
            // Falling back to Regular keeps exportMode pointing at a button that is still visible,
            // which the reselection at the end of setupViews depends on.
            if(AppSettings.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Square) {
                AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
            }
        }

        // Story frame is hidden when the source is already 9:16, computed with integer division:
        // 1080 wide gives 1080/9*16 = 1920, so a 1080x1920 source matches. A 1000-wide source
        // gives 1000/9 = 111, then 111*16 = 1776, because the division truncates first. The second
        // clause swaps width and height and applies only to vertical projects.
        if(AppSettings.getInstance().getCurrentProject().originalWidth/ 9 * 16 == AppSettings.getInstance().getCurrentProject().originalHeight
                || (AppSettings.getInstance().getCurrentProject().isVertical()  && AppSettings.getInstance().getCurrentProject().originalHeight/ 9 * 16 == AppSettings.getInstance().getCurrentProject().originalWidth)) {
            findViewById(R.id.frameStory).setVisibility(GONE);
            if(AppSettings.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Story) {
                AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
            }
        }
        // Same test for the 4:5 Facebook frame: 1080 wide gives 1080/4*5 = 1350, so a 1080x1350
        // source hides it.
        if(AppSettings.getInstance().getCurrentProject().originalWidth/ 4 * 5 == AppSettings.getInstance().getCurrentProject().originalHeight
                || (AppSettings.getInstance().getCurrentProject().isVertical()  && AppSettings.getInstance().getCurrentProject().originalHeight/ 4 * 5 == AppSettings.getInstance().getCurrentProject().originalWidth)) {
            findViewById(R.id.framefacebook).setVisibility(GONE);
            if(AppSettings.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Facebook) {
                AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
            }
        }
        // Same test for the Twitter frame with the ratio inverted: 1000 wide gives 1000/5*4 = 800,
        // so a 1000x800 source hides it.
        if(AppSettings.getInstance().getCurrentProject().originalWidth/ 5 * 4 == AppSettings.getInstance().getCurrentProject().originalHeight
                || (AppSettings.getInstance().getCurrentProject().isVertical()  && AppSettings.getInstance().getCurrentProject().originalHeight/ 5 * 4 == AppSettings.getInstance().getCurrentProject().originalWidth)) {
            findViewById(R.id.frameTwitter).setVisibility(GONE);
            if(AppSettings.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Twitter) {
                AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
            }
        }
    }
    /**
     * Order matters here. Listeners are wired before updateExportFrames, and updateExportFrames
     * runs before the reselection so that an exportMode it invalidated is already Regular by the
     * time a button is marked selected.
     */
    public void setupViews() {
        View.inflate(context, R.layout.format_panel_layout, this);
        colorButton = findViewById(R.id.frameColorBtn);
        // An empty backgroundColor string falls back to white; any other value goes through
        // Color.parseColor.
        int bgColor = !"".equals(AppSettings.getInstance().getCurrentProject().backgroundColor) ? Color.parseColor(AppSettings.getInstance().getCurrentProject().backgroundColor) : Color.WHITE;
        colorButton.setBackgroundColor(bgColor);
        regularButton = findViewById(R.id.frameRegular);
        squareButton = findViewById(R.id.frameSquare);
        colorButtonBg = findViewById(R.id.frameColorBtnBg);
        regularButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRegularFormat(v);
            }
        });

        squareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               selectExportFrame(v);
            }
        });

        findViewById(R.id.frameStory).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExportFrame(v);
            }
        });

        findViewById(R.id.framefacebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExportFrame(v);
            }
        });

        findViewById(R.id.frameTwitter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExportFrame(v);
            }
        });

        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker callback: after the base run, it paints the button with the picked hex
                // and stores that same hex on the project, keeping the two in sync.
                ColorCallbackRunnable colorRunnable = new ColorCallbackRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        colorButton.setBackgroundColor(Color.parseColor(this.colorHex));
                        AppSettings.getInstance().getCurrentProject().backgroundColor = this.colorHex;
                    }
                };
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup(context, colorRunnable);
                colorPickerPopup.show(v, false);
            }
        });
        // Runs before reselection so that a mode matching the source ratio is reset to Regular
        // rather than reselected.
        updateExportFrames();

        // A null exportMode is treated like Regular and lands in the else branch.
        if(AppSettings.getInstance().getCurrentProject().exportMode != null  && AppSettings.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular) {
            // Placeholder for any mode not listed in the switch; it carries no known id, so
            // selectExportFrame's switch leaves exportMode unchanged for it.
            View selectedBtn = new View(context);
            switch (AppSettings.getInstance().getCurrentProject().exportMode) {
                case Square:
                    selectedBtn = squareButton;
                    break;
                case Story:
                    selectedBtn = findViewById(R.id.frameStory);
                    break;
                case Facebook:
                    selectedBtn = findViewById(R.id.framefacebook);
                    break;
                case Twitter:
                    selectedBtn = findViewById(R.id.frameTwitter);
                    break;
                default:
                    break;
            }
            selectExportFrame(selectedBtn);
        }
        else {
            selectRegularFormat(regularButton);
        }
    }



    /**
     * Marks the given view as the only selected format button, hides the color controls and sets
     * the project to Regular. It then runs preRunnable, or refreshes the controller only if one
     * exists. Any exception is logged rather than thrown.
     */
    public void selectRegularFormat(View v) {
        try {
            LinearLayout formatLayout = findViewById(R.id.formatBtnLayout);
            for (int i = 0; i < formatLayout.getChildCount(); i++) {
                View child = formatLayout.getChildAt(i);
                child.setSelected(false);
            }
            v.setSelected(true);
            colorButton.setVisibility(GONE);
            colorButtonBg.setVisibility(GONE);
            AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
            AppLogger.getInstance().logEvent("toReg");
            if(preRunnable != null) {
                preRunnable.run();
            }
            else {
                if(DisplayModel.getInstance().controller != null) {
                    DisplayModel.getInstance().controller.refresh();
                }
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("",e);
        }

    }

    /**
     * Counterpart of selectRegularFormat for the framed modes: it shows the color controls, copies
     * the button's current color into the project, and maps the clicked view's id to an
     * ExportMode. Any exception is logged rather than thrown.
     */
    public void selectExportFrame(View v) {
        try {
            LinearLayout formatLayout = findViewById(R.id.formatBtnLayout);
            for (int i = 0; i < formatLayout.getChildCount(); i++) {
                View child = formatLayout.getChildAt(i);
                child.setSelected(false);
            }
            v.setSelected(true);
            colorButton.setVisibility(VISIBLE);
            colorButtonBg.setVisibility(VISIBLE);
            // Copies the shown color into the project so a framed export has a background even if
            // the picker was never opened; for example, the white fallback from setupViews becomes
            // the stored hex. The cast relies on the background having been set with
            // setBackgroundColor.
            int bgColor = ((ColorDrawable)colorButton.getBackground()).getColor();
            AppSettings.getInstance().getCurrentProject().backgroundColor = StylePack.hexIntColor(bgColor);
            // An id that matches none of the cases leaves exportMode as it was before the click.
            switch ((v.getId())) {
                case R.id.frameSquare:
                    AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Square;
                    AppLogger.getInstance().logEvent(" toSquare ");
                    break;
                case R.id.frameStory:
                    AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Story;
                    AppLogger.getInstance().logEvent(" toStory ");
                    break;
                case R.id.frameTwitter:
                    AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Twitter;
                    AppLogger.getInstance().logEvent(" toTwitter ");
                    break;
                case R.id.framefacebook:
                    AppSettings.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Facebook;
                    AppLogger.getInstance().logEvent(" toFacebook ");
                    break;

            }
            // Logs a second event built from the resulting mode's enum name, in addition to the
            // per-case event above.
            AppLogger.getInstance().logEvent("to" + AppSettings.getInstance().getCurrentProject().exportMode.name());
            if(preRunnable != null) {
                preRunnable.run();
            }
            else {
                DisplayModel.getInstance().controller.refresh();
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("",e);
        }

    }

    public void setPreRunnable(Runnable preRunnable) {
        this.preRunnable = preRunnable;
    }
}
