/*
 * Builds one horizontal editor row for a sentence or static object. Its inner RelativeLayout holds
 * a seek bar, the SentencePanelLayout of words, and invisible first/last and split buttons;
 * display sentences also get style, text and delete buttons after it. bindSentence does all
 * construction and returns the seek bar, while the constructor only stores the context and creates
 * a Handler. Button clicks route through onClick by tag. slideBack animates the row back to x 0
 * and resumes playback, and slideBackTask does this only while slideBackPending is set.
 */
package com.calbetia.autocapCommon.visual.editorViews.script;

import res.DrawableRes;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.timing.SenteceSeekBar;

import util.DensityUtil;
import app.editor.views.WordView;

public class SentenceRow extends LinearLayout implements View.OnClickListener {

    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }

    public ImageButton splitButton;
    View animatedView;
    public SentencePanelLayout panel;
    Context context;

    public int sentenceIndex;

    /**
     * Parent width in px at bind time, or 500 when unknown; sizes the inner layout and the seek
     * bar.
     */
    int rowWidth;
    public ImageButton firstlastButton;

    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    private float zoomStartDistance = 0.0f;
    private float targetX = 0.0f;
    private TouchMode touchMode = TouchMode.NONE;
    private float lastTouchX = 0.0f;
    float savedX;
    /**
     * Starts at -160, becomes minus the button width in bindSentence and 0 in slideBack.
     */
    private float offsetX = -160.0f;
    private float lastTouchY = 0.0f;
    private float zoomScale = 1.0f;

    /**
     * Button width in px, 78dp converted in bindSentence; it is zero until then, so buttons must
     * be created after it is set.
     */
    float buttonWidth;
    private int autoHideDelayMs = 2500;

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the constructor must run
     * on a thread that has one.
     */
    private Handler handler;

    public SentenceRow(Context context) {
        super(context);
        this.context = context;
        this.handler = new Handler();
    }

    /**
     * Each button is buttonWidth px wide and as tall as the row, with a fresh view id; its tag is
     * the key onClick switches on.
     */
    private ImageButton createButton(int icon, int background, String tag) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackgroundResource(background);
        button.setId(View.generateViewId());
        button.setLayoutParams(new LayoutParams((int) buttonWidth, LayoutParams.MATCH_PARENT));
        button.setOnClickListener(this);
        button.setTag(tag);
        return button;
    }

    /**
     * Added after the RelativeLayout, so they sit to its right in the horizontal row, in style,
     * text, delete order.
     */
    private void addActionButtons() {
        ImageButton styleButton = createButton(DrawableRes.styleIcon, DrawableRes.styleBackground, "style");
        ImageButton textButton = createButton(DrawableRes.textIcon, DrawableRes.textBackground, "text");
        ImageButton deleteButton = createButton(DrawableRes.deleteIcon, DrawableRes.deleteBackground, "delete");

        addView(styleButton);
        addView(textButton);
        addView(deleteButton);
    }

    /**
     * Its id must exist before createPanel and layoutSeekBar, whose LEFT_OF rules refer to it.
     */
    private void createFirstlastButton() {
        firstlastButton = new ImageButton(context);
        firstlastButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        firstlastButton.setBackground(null);
        firstlastButton.setId(View.generateViewId());
        firstlastButton.setOnClickListener(this);
        firstlastButton.setTag("firstlast");
        firstlastButton.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        firstlastButton.setLayoutParams(params);
    }

    private void createPanel(int sentenceIndex, SentencePanelLayout.SentencePanelLayoutType type) {
        panel = new SentencePanelLayout(context);
        DisplayModel model = DisplayModel.getInstance();

        // displaySentence rows read getSentences; other types cast the objects entry, which throws
        // ClassCastException when it is not a DisplaySentence.
        DisplaySentence sentence = (type == SentencePanelLayout.SentencePanelLayoutType.displaySentence) ?
                model.getSentences().get(sentenceIndex) :
                (DisplaySentence) model.objects.get(sentenceIndex);

        panel.bind(sentence, sentenceIndex, this, type);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // With ALIGN_PARENT_LEFT this keeps the words between the left edge and the first/last
        // button.
        params.addRule(RelativeLayout.LEFT_OF, firstlastButton.getId());
        panel.setLayoutParams(params);
    }

    private void createSplitButton() {
        splitButton = new ImageButton(context);
        splitButton.setImageResource(DrawableRes.splitIcon);
        splitButton.setBackgroundResource(DrawableRes.splitBackground);
        splitButton.setId(View.generateViewId());
        splitButton.setLayoutParams(new LayoutParams((int) buttonWidth, LayoutParams.MATCH_PARENT));
        splitButton.setTag("split");
        splitButton.setVisibility(INVISIBLE);
        // These RelativeLayout params replace the ones set above, so the split button wraps its
        // content and is pinned to the right edge, centered vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        splitButton.setLayoutParams(params);
    }

    private void layoutSeekBar(SenteceSeekBar seekBar, int width) {
        // Example: a 500 px row gives a seek bar 440 px wide.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - 60, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.LEFT_OF, firstlastButton.getId());
        seekBar.setLayoutParams(params);
    }

    public SenteceSeekBar bindSentence(int sentenceIndex, SentencePanelLayout.SentencePanelLayoutType type) {
        // Set first because every button created below reads buttonWidth.
        this.buttonWidth = DensityUtil.dpToPx(78,context);
        this.offsetX = -buttonWidth;
        setOrientation(HORIZONTAL);
        this.sentenceIndex = sentenceIndex;

        // Example: before the parent is laid out its width is 0, so rowWidth falls back to 500 and
        // the inner layout gets 510.
        View parentView = (View)getParent();
        if (parentView != null) {
             rowWidth = parentView.getWidth();
        }
        else {
            rowWidth = 500;
        }
        if (rowWidth <= 0) {
            rowWidth = 500;
        }

        SenteceSeekBar seekBar = new SenteceSeekBar(context);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(rowWidth+10, LayoutParams.WRAP_CONTENT));

        createFirstlastButton();
        createPanel(sentenceIndex, type);
        layoutSeekBar(seekBar, rowWidth);

        // Add order sets drawing order: the seek bar lies beneath the words, and both buttons draw
        // over them.
        layout.addView(seekBar);
        layout.addView(panel);
        layout.addView(firstlastButton);

        createSplitButton();
        layout.addView(splitButton);

        addView(layout);

        // Static rows get no style, text or delete buttons.
        if (type == SentencePanelLayout.SentencePanelLayoutType.displaySentence) {
            addActionButtons();
        }

        return seekBar;
    }


    /**
     * Start and end positions go into fields because the Runnable reads them later on the UI
     * thread; the model callback must be an Activity or the cast throws.
     */
    public void slideBack() {

        targetX = 0.0f;
        animatedView = this;
        this.offsetX = 0.0f;

        this.savedX = this.getX();
        ((Activity)DisplayModel.getInstance().getCallback()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AnimatorSet set = new AnimatorSet();
                // Animates X to 0 over 200 ms, slowing toward the end; resumePlayer runs right
                // after start, without waiting for the animation.
                set.play(ObjectAnimator.ofFloat(animatedView, View.X, savedX,  targetX));
                set.setDuration(200);
                set.setInterpolator(new DecelerateInterpolator());
                set.start();

                DisplayModel.getInstance().resumePlayer();
            }
        });

    }

    public void hideFirstlastButton() {
        firstlastButton.setVisibility(INVISIBLE);
    }

    public WordView getfirstwordButton() {
        return panel.getFirstWord();
    }

    /**
     * The two flags are independent, so both true shows both move actions on the panel's current
     * popup.
     */
    public void applyControlState(boolean firstOnly, boolean showLast, boolean isTouchInside) {
        if (firstOnly) {
            panel.showFirstControls(isTouchInside);
        }
        if (showLast)  {
            panel.showLastControls(isTouchInside);
        }
    }

    @Override
    public void onClick(View view) {
        // A null tag makes the String switch throw NullPointerException; every view this class
        // gives the listener has a String tag.
        String tag = (String) view.getTag();
        switch (tag) {
            // Any other tag, such as "firstlast", reports a playback change.
            default:
                DisplayModel.getInstance().onPlaybackChanged(true);
                break;
            case "delete":
                // delete only cancels a pending slide back.
                slideBackPending = false;
                break;
            case "style":
                slideBackPending = false;
                DisplayModel.getInstance().selectSentenceWithMode(sentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                break;
            case "text":
                slideBackPending = false;
                DisplayModel.getInstance().selectSentenceWithMode(sentenceIndex, null, DisplayModel.SelectedSentnceMode.Text);
                break;
        }
    }



    /**
     * Cleared by the delete, style and text buttons, so a later slideBackTask run leaves the row
     * in place.
     */
    boolean slideBackPending = false;




     // slides the row back only while a slide back is still pending
     Runnable slideBackTask = new Runnable() {
        @Override
        public void run() {
            if (slideBackPending) {
                slideBack();
            }
        }
    };


}
