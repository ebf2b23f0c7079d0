/*
 * Shows the action bar for one word above its WordView and maps each button to a DisplayModel
 * call. The constructor inflates the layout, wires the buttons and hides those that do not apply,
 * judged by the highlight flag, the editor mode and whether a static object is an image or timer.
 * showFirstAction and showLastAction can later reveal the move-words buttons. show measures and
 * places the content, onClick runs one action and dismisses, and onDismiss deselects the anchor
 * word and pauses the player when no button was pressed.
 */
package com.calbetia.autocapCommon.visual.editorViews.script;

import res.DrawableRes;
import res.LayoutIds;
import res.PopupAnimations;
import res.ViewIds;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayImage;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayTimer;

import popup.PopupWindowBase;
import app.editor.views.WordView;

/**
 * Popup window for word edit
 */
public class WordPopup extends PopupWindowBase implements android.view.View.OnClickListener {

    /**
     * Set at the start of every click, before dismiss, so onDismiss can tell a button press from a
     * plain dismissal.
     */
    boolean actionTaken = false;
    /**
     * The view given to show; onDismiss deselects it when it is a WordView.
     */
    View anchorView;

    private Context context;
   int sentenceIndex,wordIndex;
    WordItem wordItem;
    SentencePanelLayout.SentencePanelLayoutType layoutType;
    /**
     * Decides whether the emphasize button is offered.
     */
    boolean highlighted;



    public WordPopup(Context contextParam,
                     int sentenceIndex,
                     WordItem wordItem,
                     int wordIndex,
                     boolean highlighted,
                     SentencePanelLayout.SentencePanelLayoutType layoutType) {
        super(contextParam);

        // Any failure, such as a missing button, is logged and the popup dismissed, leaving the
        // remaining buttons unwired.
        try {
            this.context = contextParam;
            this.sentenceIndex = sentenceIndex;
            this.wordItem = wordItem;
            this.wordIndex  = wordIndex;
            this.highlighted = highlighted;
            this.layoutType = layoutType;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(inflater.inflate(LayoutIds.wordPopup, null));


            ImageButton styleBtn = (ImageButton) getContentView().findViewById(ViewIds.styleButton);
            styleBtn.setOnClickListener(this);

            ImageButton textBtn = (ImageButton) getContentView().findViewById(ViewIds.textButton);
            textBtn.setOnClickListener(this);


            ImageButton firstBtn = (ImageButton) getContentView().findViewById(ViewIds.firstButton);
            firstBtn.setOnClickListener(this);

            ImageButton splitCom = (ImageButton) getContentView().findViewById(ViewIds.splitButton);
            splitCom.setOnClickListener(this);

            ImageButton timingBtn = (ImageButton) getContentView().findViewById(ViewIds.timingButton);
            timingBtn.setOnClickListener(this);


            ImageButton empBtn = (ImageButton) getContentView().findViewById(ViewIds.emphasizeButton);
            // Offered only for highlighted sentences; an already emphasized word gets the
            // emphasized icon, and a null wordItem keeps the default one.
            if (highlighted == true )  {
                empBtn.setVisibility(View.VISIBLE);
                if (wordItem != null && wordItem.empazised == true) {
                    empBtn.setImageDrawable(context.getDrawable(DrawableRes.emphasizedIcon));
                }
                empBtn.setOnClickListener(this);
            }
            else {
                empBtn.setVisibility(View.GONE);
            }

            // In StaticObjects mode split, move-words and emphasize are hidden for every object,
            // and the select-object button is shown.
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.StaticObjects) {
                splitCom.setVisibility(View.GONE);
                getContentView().findViewById(ViewIds.moveWordsFirstButton).setVisibility(View.GONE);
                getContentView().findViewById(ViewIds.moveWordsLastButton).setVisibility(View.GONE);
                firstBtn.setVisibility(View.VISIBLE);
                empBtn.setVisibility(View.GONE);
            }

            // images and timers only keep the buttons that apply to them
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.StaticObjects) {

                // Images keep only the select-object and timing buttons; timers keep only
                // select-object, as their block also hides timing.
                if (DisplayModel.getInstance().objects.get(this.sentenceIndex) instanceof DisplayImage ) {
                    textBtn.setVisibility(View.GONE);
                    splitCom.setVisibility(View.GONE);
                    empBtn.setVisibility(View.GONE);
                    styleBtn.setVisibility(View.GONE);
                    firstBtn.setVisibility(View.VISIBLE);
                }

                if (DisplayModel.getInstance().objects.get(this.sentenceIndex) instanceof DisplayTimer) {
                    textBtn.setVisibility(View.GONE);
                    splitCom.setVisibility(View.GONE);
                    empBtn.setVisibility(View.GONE);
                    styleBtn.setVisibility(View.GONE);
                    timingBtn.setVisibility(View.GONE);
                    firstBtn.setVisibility(View.VISIBLE);
                }
            }

        }
        catch (Exception e) {
            AnalyticsModel.getInstance().logError("popup clicked word init",e);
            dismiss();
        }


    }

    @Override
    public void show(View view, boolean isCentered) {
        this.anchorView = view;

        // Measured with UNSPECIFIED specs to get the natural size before showing, since x and y
        // depend on it.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = rootView.getMeasuredWidth();
        int popupHeight = rootView.getMeasuredHeight();

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        int x,y;
        int gravity = Gravity.NO_GRAVITY;


        if (isCentered == true) {
            x = 0;
            y = 0;
            gravity = Gravity.CENTER;
        }
        else {
            int anchorLocation[] = new int[2];
            view.getLocationInWindow(anchorLocation);
            ((View)view.getParent()).getLocationOnScreen(anchorLocation);

            // Get the anchor Rect
            Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
                                       anchorLocation[0] + view.getWidth() ,
                                       anchorLocation[1] + view.getHeight());
            // Is there enough room to the right?
            boolean right = true;

            // Example: on a 1080 px screen a 400 px popup anchored at left 800 would reach 1200,
            // so it opens with the left animation.
            if (anchorRect.left + popupWidth > screenWidth) {
                right = false;
            }

            // Set the X
            x = (screenWidth / 2) - (popupWidth / 2);
            // x ignores the anchor and centers the popup on screen, while y puts it 4 px above the
            // anchor; e.g. width 400, height 120, top 600 on a 1080 px screen give x 340, y 476.
            // The side test only picks the animation.
            y = anchorRect.top - popupHeight - 4;

            // Sets the animation style
            if (right == true) {
                setAnimationStyle(PopupAnimations.openRight);
            }
            else {
                setAnimationStyle(PopupAnimations.openLeft);
            }
        }


        // Show the PopupWindow
        setOnDismissListener(this);
        preShow();
        // With NO_GRAVITY x and y are offsets from the top-left; the centered case uses CENTER
        // with zero offsets.
        showAtLocation(view, gravity, x, y);
    }

    @Override public void onDismiss() {

        if (this.anchorView != null) {
            if (this.anchorView instanceof WordView) {
                WordView view = (WordView) this.anchorView;
                view.deselect();
                view.invalidate();
            }

        }


        // Pauses only when no button was pressed; button actions leave playback to the model calls
        // they make.
        if (actionTaken == false) {
            DisplayModel.getInstance().pausePlayerIfNotPaused();
        }
    }

    /**
     * Does nothing for staticSentece panels. The move-words-last listener is attached only here,
     * so that button stays inert until this runs.
     */
    public void showLastAction(boolean isTouchInside) {

        if (layoutType != SentencePanelLayout.SentencePanelLayoutType.staticSentece) {
            ImageButton moveWords = (ImageButton) getContentView().findViewById(ViewIds.moveWordsLastButton);
            moveWords.setOnClickListener(this);
            moveWords.setVisibility(View.VISIBLE);

            // Without a touch inside, split is hidden so only the move action remains.
            if (!isTouchInside) {
                ImageButton splitCom = (ImageButton) getContentView().findViewById(ViewIds.splitButton);
                splitCom.setVisibility(View.GONE);
            }
        }
    }

    public void showFirstAction(boolean isTouchInside) {

        if (layoutType != SentencePanelLayout.SentencePanelLayoutType.staticSentece) {
            ImageButton moveWords2 = (ImageButton) getContentView().findViewById(ViewIds.moveWordsFirstButton);
            moveWords2.setOnClickListener(this);
            moveWords2.setVisibility(View.VISIBLE);

            // Without a touch inside, split is hidden so only the move action remains.
            if (!isTouchInside) {
                ImageButton splitCom = (ImageButton) getContentView().findViewById(ViewIds.splitButton);
                splitCom.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Set before any branch so the dismiss calls below, which trigger onDismiss, do not pause
        // the player; it stays set even for an unmatched id.
        actionTaken = true;

        if (v.getId() == ViewIds.textButton) {
            DisplayModel.getInstance().setSelectedWord(this.wordItem);
            DisplayModel.getInstance().selectSentenceWithMode(this.sentenceIndex,null, DisplayModel.SelectedSentnceMode.Text);
            dismiss();
        } else if (v.getId() == ViewIds.styleButton) {
            DisplayModel.getInstance().selectSentenceWithMode(this.sentenceIndex,null, DisplayModel.SelectedSentnceMode.Style);
            dismiss();
        }
        else if (v.getId() == ViewIds.timingButton) {
            // Timing is the only selection that also passes the word index.
            DisplayModel.getInstance().selectSentenceAt(this.sentenceIndex,this.wordIndex,null, DisplayModel.SelectedSentnceMode.Timing);
            dismiss();
        }
        else if (v.getId() == ViewIds.firstButton) {
            // Selects the object by index directly and asks the UI to refresh.
            DisplayModel.getInstance().selectedIndex = this.sentenceIndex;
            DisplayModel.getInstance().notifyUiRefresh();
            dismiss();
        }
        else if (v.getId() == ViewIds.moveWordsFirstButton) {
            // true for the first button and false for the last; DisplayModel decides how the words
            // move.
            DisplayModel.getInstance().moveWordsToNeighbor(wordIndex , true);
            dismiss();
        }
        else if (v.getId() == ViewIds.moveWordsLastButton) {
            DisplayModel.getInstance().moveWordsToNeighbor(wordIndex , false);
            dismiss();
        }
        else if (v.getId() == ViewIds.emphasizeButton) {
            try {
                // Flips the flag on the shared WordItem, revalidates the selected object and seeks
                // to it; dismiss in finally closes the popup even if that fails.
                wordItem.empazised = !wordItem.empazised;
                DisplayModel.getInstance().getSelectedObject().validate();
                DisplayModel.getInstance().seekToSelected();
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("emphasizeBtn", e);
            } finally {
                dismiss();
            }
        }
        else if (v.getId() == ViewIds.splitButton) {
            // Splits the sentence at this word's index.
            DisplayModel.getInstance().splitSentence(wordIndex);
            dismiss();
        }

    }
}
