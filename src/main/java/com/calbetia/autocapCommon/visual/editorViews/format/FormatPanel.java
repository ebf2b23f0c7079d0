package com.calbetia.autocapCommon.visual.editorViews.format;

import resources.LayoutIds;
import resources.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.editor.actions.UndoManager;
import app.editor.actions.VideoProjectAction;
import app.editor.style.ColorPickerDialog;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;
import com.calbetia.autocapCommon.visual.editorViews.util.NamedRunnable;

/**
 * A panel to select the export format of the project.
 */
public class FormatPanel extends LinearLayout {
    /**
     * A button to select the background color of the project.
     */
    Button colorButton;

    /**
     * A button to select the regular mode.
     */
    Button regularButton;

    /**
     * A button to select the square mode.
     */
    Button squareButton;

    /**
     * The context of the layout.
     */
    Context context;

    /**
     * A frame layout shown or hidden together with the export mode.
     */
    FrameLayout contentLayout;

    /**
     * Runs after a format change instead of the default display refresh.
     */
    Runnable preRunnable;

    /**
     * Creates the panel and inflates its views.
     *
     * @param context The context of the layout.
     */
    public FormatPanel(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Creates the panel and inflates its views.
     *
     * @param context The context of the layout.
     * @param attrs   A collection of attributes, given a set of resources to
     *                calculate a finished value.
     */
    public FormatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Shows or hides the ratio buttons according to the project parameters.
     * A ratio that matches the original video is hidden, and the export mode
     * falls back to regular if it was selected.
     */
    public void updateRatioButtons() {
        // When muted, every ratio button except regular is hidden. When the origin is not a video,
        // facebook and twitter are hidden. Only the video-origin branch makes buttons visible
        // again.
        if (DisplayModel.getInstance().isMuted) {
            findViewById(ViewIds.squareButton).setVisibility(View.GONE);
            findViewById(ViewIds.storyButton).setVisibility(View.GONE);
            findViewById(ViewIds.facebookButton).setVisibility(View.GONE);
            findViewById(ViewIds.twitterButton).setVisibility(View.GONE);
        }
        else if (!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
            findViewById(ViewIds.facebookButton).setVisibility(View.GONE);
            findViewById(ViewIds.twitterButton).setVisibility(View.GONE);
        }
        else {
            findViewById(ViewIds.squareButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.storyButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.facebookButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.twitterButton).setVisibility(View.VISIBLE);
        }

        // Square
        //Hide the square button if the project width and height are same.
        if (VideoProjectManager.getInstance().getProject().originalWidth == VideoProjectManager.getInstance().getProject().originalHeight) {
            // A ratio that matches the original video is hidden. If that mode was selected, it
            // falls back to Regular so the project never keeps a mode without a visible button.
            findViewById(ViewIds.squareButton).setVisibility(View.GONE);
            //Fall back to regular if square was selected
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Square)
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;
        }
        // Story
        //Hide the story(9x16) if the aspect ratio of the project is same as story.
        if (VideoProjectManager.getInstance().getProject().originalWidth / 9 * 16 == VideoProjectManager.getInstance().getProject().originalHeight
                || (VideoProjectManager.getInstance().getProject().isVertical()
                && VideoProjectManager.getInstance().getProject().originalHeight / 9 * 16 == VideoProjectManager.getInstance().getProject().originalWidth)
        ) {
            // The division is integer division. A width of 1080 gives 1080 / 9 * 16 = 1920, which
            // matches 1080x1920. A width of 1000 gives 1776, not 1777.78.
            findViewById(ViewIds.storyButton).setVisibility(View.GONE);
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Story)
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;
        }
        // Facebook
        //Hide the facebook(4x5) if the aspect ratio of the project is same as facebook.
        if (VideoProjectManager.getInstance().getProject().originalWidth / 4 * 5 == VideoProjectManager.getInstance().getProject().originalHeight
                || (VideoProjectManager.getInstance().getProject().isVertical() && VideoProjectManager.getInstance().getProject().originalHeight / 4 * 5 == VideoProjectManager.getInstance().getProject().originalWidth)

        ) {
            findViewById(ViewIds.facebookButton).setVisibility(View.GONE);
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Facebook)
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;

        }
        // Twitter
        //Hide the twitter(5x4) if the aspect ratio of the project is same as twitter.
        if (VideoProjectManager.getInstance().getProject().originalWidth / 5 * 4 == VideoProjectManager.getInstance().getProject().originalHeight
                || (VideoProjectManager.getInstance().getProject().isVertical() && VideoProjectManager.getInstance().getProject().originalHeight / 5 * 4 == VideoProjectManager.getInstance().getProject().originalWidth)

        ) {
            findViewById(ViewIds.twitterButton).setVisibility(View.GONE);
            if (VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Twitter)
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;
        }
    }

    /**
     * To inflate the views from xml layout file.
     */
    public void initViews() {

        // The layout must be inflated before any findViewById call. An empty background color is
        // shown as white.
        inflate(context, LayoutIds.formatPanel, this);
        colorButton = (Button) findViewById(ViewIds.colorButton);
        colorButton.setBackgroundColor(
                "".equals(VideoProjectManager.getInstance().getProject().backgroundColor) ? Color.WHITE :
                        Color.parseColor(VideoProjectManager.getInstance().getProject().backgroundColor));
        regularButton = (Button) findViewById(ViewIds.regularButton);
        squareButton = (Button) findViewById(ViewIds.squareButton);

        contentLayout = (FrameLayout) findViewById(ViewIds.contentLayout);

        regularButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectRegular(v);

            }
        });
        squareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectExportMode(v);

            }
        });

        findViewById(ViewIds.storyButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectExportMode(v);

            }
        });
        findViewById(ViewIds.facebookButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectExportMode(v);

            }
        });
        findViewById(ViewIds.twitterButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectExportMode(v);

            }
        });
        colorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NamedRunnable pick = new NamedRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        colorButton.setBackgroundColor(Color.parseColor(tag));
                        VideoProjectManager.getInstance().getProject().backgroundColor = tag;
                        if (DisplayModel.getInstance().callback != null)
                            DisplayModel.getInstance().callback.onSentenceSplit();
                    }
                };
                ColorPickerDialog cd = new ColorPickerDialog(context, pick);
                cd.show(v, false);

            }
        });
        // Show or hide the ratio buttons for this project
        updateRatioButtons();

        // Restores a saved non-regular mode by selecting its button. This path goes through
        // selectExportMode, so it also records an undo action.
        if (VideoProjectManager.getInstance().getProject().exportMode != null
                && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
            View v = new View(context);
            switch (VideoProjectManager.getInstance().getProject().exportMode) {
                case Regular:
                    break;
                case Square:
                    v = findViewById(ViewIds.squareButton);
                    break;
                case Story:
                    v = findViewById(ViewIds.storyButton);
                    break;
                case Facebook:
                    v = findViewById(ViewIds.facebookButton);
                    break;
                case Twitter:
                    v = findViewById(ViewIds.twitterButton);
                    break;
            }
            selectExportMode(v);
        } else {//Select the regular mode when no other export mode is set

            // Passes false so that opening the panel adds no undo entry.
            setRegularMode(findViewById(ViewIds.regularButton), false);
        }

    }

    /**
     * Reset the default values of all the transform parameters if the current
     * export mode is not same.
     *
     * @param _exportMode The export mode about to be set.
     */
    public void resetTransformForMode(VideoProject.ExportMode _exportMode) {
        // The transform is reset only when the mode actually changes, so selecting the same mode
        // again keeps the current pan and zoom.
        if (VideoProjectManager.getInstance().getProject().exportMode != _exportMode) {
            VideoProjectManager.getInstance().getProject().transformY = 0;
            VideoProjectManager.getInstance().getProject().transformX = 0;
            VideoProjectManager.getInstance().getProject().scale = 1;
        }

    }

    /**
     * Triggered when the regular button is clicked.
     *
     * @param v The pressed view.
     */
    public void selectRegular(View v) {
        setRegularMode(v, true);

    }

    /**
     * Switches the project to the regular export mode.
     *
     * @param v                 The pressed view.
     * @param justViewButtonSel True to record the change for undo.
     */
    public void setRegularMode(View v, boolean justViewButtonSel) {
        // The action is created before any change, and captureNewState is called after exportMode
        // is set, so the undo step spans the whole switch. Regular mode always resets the
        // transform.
        VideoProjectAction sa = new VideoProjectAction("format");
        findViewById(ViewIds.exportModeOptions).setVisibility(View.GONE);
        VideoProjectManager.getInstance().getProject().transformY = 0;
        VideoProjectManager.getInstance().getProject().transformX = 0;
        VideoProjectManager.getInstance().getProject().scale = 1;
        try {
            LinearLayout lin = (LinearLayout) findViewById(ViewIds.ratioButtonsLayout);
            for (int i = 0; i < lin.getChildCount(); i++) {
                View b = lin.getChildAt(i);
                b.setSelected(false);
            }
            // Only the pressed button stays selected among the ratio buttons.
            v.setSelected(true);
            colorButton.setVisibility(VideoProjectManager.getInstance().getProject().isVideoOrigin() ? View.GONE : View.VISIBLE);

            contentLayout.setVisibility(!VideoProjectManager.getInstance().getProject().isVideoOrigin() ? View.VISIBLE : View.GONE);
            VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Regular;
            sa.captureNewState();
            AnalyticsModel.getInstance().logMessage("toReg");
            // A runnable set through setPreRunnable replaces the default display refresh.
            if (preRunnable != null)
                preRunnable.run();
            else if (DisplayModel.getInstance().callback != null)
                DisplayModel.getInstance().callback.onSentenceSplit();
            if (justViewButtonSel) {
                try {

                    // Errors from the undo manager are ignored, so the mode switch still stands.
                    UndoManager.getInstance().recordAction(sa);
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }

    }

    /**
     * Triggered when an export mode button is clicked.
     *
     * @param v The pressed view.
     */
    public void selectExportMode(View v) {
        applyExportMode(v, true);

    }

    /**
     * Switches the project to the export mode of the pressed button.
     *
     * @param v                 The pressed view.
     * @param justViewButtonSel True to record the change for undo.
     */
    public void applyExportMode(View v, boolean justViewButtonSel) {
        // The action is created before any change, so its captured new state covers the whole
        // switch.
        VideoProjectAction sa = new VideoProjectAction("format");
        try {
            LinearLayout lin = (LinearLayout) findViewById(ViewIds.ratioButtonsLayout);
            for (int i = 0; i < lin.getChildCount(); i++) {
                View b = lin.getChildAt(i);
                b.setSelected(false);
            }
            v.setSelected(true);
            findViewById(ViewIds.exportModeOptions).setVisibility(VideoProjectManager.getInstance().getProject().isVideoOrigin() ? View.VISIBLE : View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            // The background color is read back from the button, so the project stores the color
            // the button shows.
            ColorDrawable b = (ColorDrawable) colorButton.getBackground();
            VideoProjectManager.getInstance().getProject().backgroundColor = StylePack.hexIntColor(b.getColor());
            int vid = v.getId();
            if (vid == ViewIds.squareButton) {
                resetTransformForMode(VideoProject.ExportMode.Square);
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Square;

                AnalyticsModel.getInstance().logMessage(" toSquare ");

            } else if (vid == ViewIds.storyButton) {
                resetTransformForMode(VideoProject.ExportMode.Story);
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Story;

                AnalyticsModel.getInstance().logMessage(" toStory ");
            } else if (vid == ViewIds.facebookButton) {
                resetTransformForMode(VideoProject.ExportMode.Facebook);
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Facebook;

                AnalyticsModel.getInstance().logMessage(" toFacebook ");
            } else if (vid == ViewIds.twitterButton) {
                resetTransformForMode(VideoProject.ExportMode.Twitter);
                VideoProjectManager.getInstance().getProject().exportMode = VideoProject.ExportMode.Twitter;

                AnalyticsModel.getInstance().logMessage(" toTwitter ");
            }
            // Logs the resulting mode. This is Regular-derived only when no ratio button matched.
            AnalyticsModel.getInstance().logMessage("to" + VideoProjectManager.getInstance().getProject().exportMode.name());
            sa.captureNewState();

            if (justViewButtonSel) {

                UndoManager.getInstance().recordAction(sa);
            }
            if (preRunnable != null) {
                preRunnable.run();

            } else {
                DisplayModel.getInstance().callback.onSentenceSplit();

            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }

    }

    /**
     * @param r Runs after a format change instead of the default display refresh.
     */
    public void setPreRunnable(Runnable r) {
        preRunnable = r;

    }

}
