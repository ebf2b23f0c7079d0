/*
 * Builds the export format panel: a row of aspect buttons (regular, square, story, Facebook,
 * Twitter) and a background-color button, all tied to the current VideoProject held by
 * VideoProjectManager. initViews inflates the layout, wires the click handlers, hides format
 * buttons that would not change the source aspect, then reselects the project's saved export mode.
 * onRegularSelected and onFormatSelected share one selection pattern: clear the selected state of
 * every child in the button row, select the clicked view, write exportMode (and, for non-regular
 * formats, backgroundColor) into the project, and finally run preRunnable or, failing that, ask
 * the editor callback to refresh.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.editLayer.util.ColorChangeRunnable;
import com.calbetia.autocapCommon.visual.editLayer.util.StylePack;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import res.LayoutIds;
import res.ViewIds;
import widgets.ColorPickerPopup;

public class FormatPanel extends LinearLayout {

    /**
     * Optional hook run after each format selection instead of the editor display refresh; set
     * through setPreRunnable.
     */
    Runnable preRunnable;
    Button backgroundButton;
    Button regularButton;
    Button squareButton;
    FrameLayout colorFrame;

    Context context;

    public FormatPanel(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FormatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Shows or hides the four non-regular format buttons from the DisplayModel flag, then hides
     * any whose ratio matches the source size. A hidden format that is also the current exportMode
     * is demoted to Regular, so the saved mode never points at a hidden button.
     */
    public void updateAspectButtons() {
        if (DisplayModel.getInstance().hideFormatOptions) {
            findViewById(ViewIds.formatSquare).setVisibility(GONE);
            findViewById(ViewIds.formatStory).setVisibility(GONE);
            findViewById(ViewIds.formatFacebook).setVisibility(GONE);
            findViewById(ViewIds.formatTwitter).setVisibility(GONE);
        } else {
            findViewById(ViewIds.formatSquare).setVisibility(VISIBLE);
            findViewById(ViewIds.formatStory).setVisibility(VISIBLE);
            findViewById(ViewIds.formatFacebook).setVisibility(VISIBLE);
            findViewById(ViewIds.formatTwitter).setVisibility(VISIBLE);
        }
        // Hide formats whose aspect ratio already matches the source video
        if (VideoProjectManager.getInstance().getCurrentProject().originalWidth == VideoProjectManager.getInstance().getCurrentProject().originalHeight) {
            // A square source (width equals height) gets no Square option.
            findViewById(ViewIds.formatSquare).setVisibility(GONE);
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Square)
                VideoProjectManager.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
        }
        // The ratio test uses integer division, so it truncates before multiplying: width 1080
        // gives 1080 / 9 * 16 = 1920, so a 1080x1920 source hides Story. Width 1081 also gives
        // 1920. The second clause runs the same test with width and height swapped when the
        // project reports itself vertical.
        if (VideoProjectManager.getInstance().getCurrentProject().originalWidth / 9 * 16 == VideoProjectManager.getInstance().getCurrentProject().originalHeight || (VideoProjectManager.getInstance().getCurrentProject().isVertical() && VideoProjectManager.getInstance().getCurrentProject().originalHeight / 9 * 16 == VideoProjectManager.getInstance().getCurrentProject().originalWidth)) {
            findViewById(ViewIds.formatStory).setVisibility(GONE);
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Story)
                VideoProjectManager.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;

        }
        // Same truncating test at 4:5, for example 1080 / 4 * 5 = 1350, so a 1080x1350 source
        // hides the Facebook option.
        if (VideoProjectManager.getInstance().getCurrentProject().originalWidth / 4 * 5 == VideoProjectManager.getInstance().getCurrentProject().originalHeight || (VideoProjectManager.getInstance().getCurrentProject().isVertical() && VideoProjectManager.getInstance().getCurrentProject().originalHeight / 4 * 5 == VideoProjectManager.getInstance().getCurrentProject().originalWidth)) {
            findViewById(ViewIds.formatFacebook).setVisibility(GONE);
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Facebook)
                VideoProjectManager.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
        }
        // Same truncating test at 5:4, for example 1080 / 5 * 4 = 864, so a 1080x864 source hides
        // the Twitter option.
        if (VideoProjectManager.getInstance().getCurrentProject().originalWidth / 5 * 4 == VideoProjectManager.getInstance().getCurrentProject().originalHeight || (VideoProjectManager.getInstance().getCurrentProject().isVertical() && VideoProjectManager.getInstance().getCurrentProject().originalHeight / 5 * 4 == VideoProjectManager.getInstance().getCurrentProject().originalWidth)) {
            findViewById(ViewIds.formatTwitter).setVisibility(GONE);
            if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Twitter)
                VideoProjectManager.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
        }

    }

    /**
     * Both constructors call this, so the current project must already exist when the panel is
     * built.
     */
    public void initViews() {
        inflate(context, LayoutIds.formatPanel, this);
        backgroundButton = (Button) findViewById(ViewIds.formatBackgroundColor);
        // An empty backgroundColor string falls back to white; any other value goes through
        // Color.parseColor, which needs a valid color string such as "#RRGGBB".
        backgroundButton.setBackgroundColor(!"".equals(VideoProjectManager.getInstance().getCurrentProject().backgroundColor) ? Color.parseColor(VideoProjectManager.getInstance().getCurrentProject().backgroundColor) : Color.WHITE);

        regularButton = (Button) findViewById(ViewIds.formatRegular);
        squareButton = (Button) findViewById(ViewIds.formatSquare);
        colorFrame = findViewById(ViewIds.formatColorFrame);


        regularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegularSelected(v);
            }
        });
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFormatSelected(v);
            }
        });
        findViewById(ViewIds.formatStory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFormatSelected(v);
            }
        });
        findViewById(ViewIds.formatFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFormatSelected(v);
            }
        });
        findViewById(ViewIds.formatTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFormatSelected(v);
            }
        });

        // Opens a color picker anchored to the button. The picked color is shown on the button and
        // stored as the project's background color.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The color field is inherited from ColorChangeRunnable, and super.run() is called
                // before it is read.
                ColorChangeRunnable preRun = new ColorChangeRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        backgroundButton.setBackgroundColor(Color.parseColor(color));
                        VideoProjectManager.getInstance().getCurrentProject().backgroundColor = color;

                    }
                };
                ColorPickerPopup p = new ColorPickerPopup(context, preRun);
                p.show(v, false);
            }
        });


        // Runs before the saved mode is reselected, because it may demote exportMode to Regular;
        // the branch below then selects the button that is still visible.
        updateAspectButtons();

        // A null exportMode is treated the same as Regular.
        if (VideoProjectManager.getInstance().getCurrentProject().exportMode == null || VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Regular) {
            onRegularSelected(findViewById(regularButton.getId()));
        } else {
            // Placeholder, kept only if the mode matches none of the cases below.
            View view = new View(context);
            switch (VideoProjectManager.getInstance().getCurrentProject().exportMode) {

                case Square:
                    view = findViewById(squareButton.getId());
                    break;
                case Story:
                    view = findViewById(ViewIds.formatStory);
                    break;
                case Facebook:
                    view = findViewById(ViewIds.formatFacebook);
                    break;
                case Twitter:
                    view = findViewById(ViewIds.formatTwitter);
                    break;
            }
            onFormatSelected(view);

        }
    }

    /**
     * Clears pan (transformX/Y) and resets scale to 1 only when the mode actually changes, so
     * reselecting the current format keeps the user's framing. It must run before exportMode is
     * assigned, or the comparison would always see equal modes.
     */
    public void resetTransform(VideoProject.ExportMode exportMode) {
        if (VideoProjectManager.getInstance().getCurrentProject().exportMode != exportMode) {
            VideoProjectManager.getInstance().getCurrentProject().transformY = 0;
            VideoProjectManager.getInstance().getCurrentProject().transformX = 0;
            VideoProjectManager.getInstance().getCurrentProject().scale = 1;
        }
    }

    /**
     * Regular mode always resets the transform, whether or not the mode changed, and hides the
     * video-origin notice.
     */
    public void onRegularSelected(View view) {
        AnalyticsEvent e = new AnalyticsEvent("format");

        findViewById(ViewIds.videoOriginNotice).setVisibility(GONE);


        VideoProjectManager.getInstance().getCurrentProject().transformY = 0;
        VideoProjectManager.getInstance().getCurrentProject().transformX = 0;
        VideoProjectManager.getInstance().getCurrentProject().scale = 1;
        try {
            // Deselects every button in the row so that only the clicked one stays highlighted.
            LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.formatButtonsLayout);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                linearLayout.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);
            // In Regular mode the background color controls are hidden when the project uses the
            // video origin.
            backgroundButton.setVisibility(VideoProjectManager.getInstance().getCurrentProject().isVideoOrigin() ? GONE : VISIBLE);
            colorFrame.setVisibility(VideoProjectManager.getInstance().getCurrentProject().isVideoOrigin() ? GONE : VISIBLE);

            VideoProjectManager.getInstance().getCurrentProject().exportMode = VideoProject.ExportMode.Regular;
            e.finish();
            AppLogger.getInstance().log("toReg");
            // A set preRunnable takes priority, and the editor refresh is used only when no hook
            // is set and the callback exists.
            if (preRunnable != null)
                preRunnable.run();
            else if (DisplayModel.getInstance().editorCallback != null)
                DisplayModel.getInstance().editorCallback.refreshDisplay();


        } catch (Exception ez) {
            // Any failure in the steps above is logged, and the method returns before the
            // analytics event is tracked.
            AppLogger.getInstance().logException("", ez);
            return;
        }
        // Analytics failures are ignored so they cannot interrupt a format change.
        try {
            AnalyticsTracker.getInstance().track(e);
        } catch (Exception ez) {
        }
    }

    /**
     * Handles the four non-regular format buttons by telling them apart through view id. A view
     * whose id matches none of them leaves exportMode unchanged, but the selection, background and
     * callback steps still run.
     */
    public void onFormatSelected(View view) {
        AnalyticsEvent e = new AnalyticsEvent("format");

        try {
            LinearLayout linearLayout = ((LinearLayout) findViewById(ViewIds.formatButtonsLayout));
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                linearLayout.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);
            findViewById(ViewIds.videoOriginNotice).setVisibility(VideoProjectManager.getInstance().getCurrentProject().isVideoOrigin() ? VISIBLE : GONE);

            backgroundButton.setVisibility(VISIBLE);
            colorFrame.setVisibility(VISIBLE);

            // The button's background is a ColorDrawable because it is only ever set with
            // setBackgroundColor. Reading it back and storing it as hex makes the project carry an
            // explicit background color even when the user never opened the picker.
            int cd = ((ColorDrawable) backgroundButton.getBackground()).getColor();
            VideoProjectManager.getInstance().getCurrentProject().backgroundColor = StylePack.hexIntColor(cd);
            // Each branch calls resetTransform before assigning the mode, so the old mode is still
            // in place for its comparison.
            if (view.getId() == squareButton.getId()) {

                VideoProject.ExportMode mode = VideoProject.ExportMode.Square;
                resetTransform(mode);
                VideoProjectManager.getInstance().getCurrentProject().exportMode = mode;

                AppLogger.getInstance().log(" toSquare ");
            } else if (view.getId() == ViewIds.formatStory) {
                VideoProject.ExportMode mode = VideoProject.ExportMode.Story;
                resetTransform(mode);
                VideoProjectManager.getInstance().getCurrentProject().exportMode = mode;

                AppLogger.getInstance().log(" toStory ");
            } else if (view.getId() == ViewIds.formatFacebook) {
                VideoProject.ExportMode mode = VideoProject.ExportMode.Facebook;
                resetTransform(mode);
                VideoProjectManager.getInstance().getCurrentProject().exportMode = mode;

                AppLogger.getInstance().log(" toFacebook ");
            } else if (view.getId() == ViewIds.formatTwitter) {
                VideoProject.ExportMode mode = VideoProject.ExportMode.Twitter;
                resetTransform(mode);
                VideoProjectManager.getInstance().getCurrentProject().exportMode = mode;

                AppLogger.getInstance().log(" toTwitter ");
            }
            // Logs the resulting mode name. If exportMode were still null here, this call would
            // throw, and the catch below would log it.
            AppLogger.getInstance().log("to" + VideoProjectManager.getInstance().getCurrentProject().exportMode.name());
            e.finish();
            AnalyticsTracker.getInstance().track(e);

            // Unlike onRegularSelected, analytics is tracked inside the try here, so a tracking
            // failure skips the refresh step.
            if (preRunnable != null)
                preRunnable.run();
            else
                DisplayModel.getInstance().editorCallback.refreshDisplay();


        } catch (Exception eq) {
            AppLogger.getInstance().logException("", eq);
        }
    }

    /**
     * Replaces the post-selection refresh. Pass null to restore the editor display refresh.
     */
    public void setPreRunnable(Runnable preRunnable) {
        this.preRunnable = preRunnable;
    }
}
