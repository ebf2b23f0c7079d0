/*
 * Lays out one sentence's words as a wrapping row of WordView children and turns taps, double taps
 * and long presses on them into editor actions. bind stores the sentence, its index, the owning
 * SentenceRow and the layout type, then populateWords rebuilds the children. Each child is tagged
 * with its word index so the listeners can map a view back to a WordItem. A single tap opens a
 * WordPopup and toggles selection, a double tap selects the word and its sentence for text
 * editing, and a long press starts a drag. The popup field holds the last popup opened by a tap,
 * which showFirstControls and showLastControls later extend.
 */
package com.calbetia.autocapCommon.visual.editorViews.script;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.DoubleClickListener;

import java.util.ArrayList;
import java.util.List;

import app.editor.views.WordView;

public class SentencePanelLayout extends FlexboxLayout {

    private Context context;
    /**
     * Source of every rebuild and index lookup; set by bind, so populateWords and the click
     * handlers need bind to have run first.
     */
    DisplaySentence sentence;
    /**
     * Passed into every WordPopup; with staticSentece the popup's first and last move actions do
     * nothing.
     */
    SentencePanelLayoutType layoutType;
    /**
     * Index into DisplayModel's sentences or objects list, used in drag callbacks, popups and
     * selection calls.
     */
    public int sentenceIndex;
    public SentenceRow sentenceRow;
    /**
     * Null until a single tap or showWordPopup creates a popup, so showFirstControls and
     * showLastControls must follow a tap.
     */
    WordPopup popup;

    /**
     * WordView children in word order, rebuilt only by populateWords.
     */
    List wordViews;

    public SentencePanelLayout(Context context) {
        super(context);
        this.context = context;
        // configureLayout reads the current project from VideoProjectManager, so a project must be
        // loaded before the panel is built.
        configureLayout();

    }

    public SentencePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureLayout();

    }

    /**
     * Adds the move-words-last action to the popup from the last tap; isTouchInside false also
     * hides that popup's split button.
     */
    public void showLastControls(boolean isTouchInside) {
        popup.showLastAction(isTouchInside);
    }
    public void showFirstControls(boolean isTouchInside) {
        popup.showFirstAction(isTouchInside);
    }

    /**
     * Index 0 of wordViews, so an empty sentence makes this throw IndexOutOfBoundsException.
     */
    public WordView getFirstWord() {
        return (WordView) wordViews.get(0);
    }


    public interface PanelListener {

    }

    /**
     * Starts a drag whose clip label is the view's tag and whose item is the word text, then
     * reports the word index; e.g. tag "3:last" gives onPositionChanged(sentenceIndex, 3).
     * Returning true consumes the press, so no click follows it.
     */
    public View.OnLongClickListener dragListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            WordView word = (WordView) v;
            ClipData.Item item = new ClipData.Item(word.getWordItem().text);
            ClipData data = new ClipData((CharSequence) v.getTag(),
                                         new String[] {android.content.ClipDescription.MIMETYPE_TEXT_PLAIN},
                                         item);
            DragShadow shadowBuilder = new DragShadow(v);
            v.startDragAndDrop(data, shadowBuilder, null, 0);
            // The tag must be an "index:role" String from populateWords; views built by
            // setSelectedVisualSentece carry no tag and get no drag listener.
            String [] tag = ((String)v.getTag()).split(":");

            int i = Integer.valueOf(tag[0]);
            DisplayModel.getInstance().callback.onPositionChanged(sentenceIndex,i);

            return true;
        }
    };


    /**
     * Rebuilds the words without tags or drag listeners, so click handlers that split the tag
     * only log an error on these views. The word at wordInsertIndex is drawn selected with its own popup,
     * which is not kept in the popup field.
     */
    public void setSelectedVisualSentece(int wordInsertIndex) {
        removeAllViews();
        boolean isHightlighted = sentence.getStylePack().ishighLighted;

        // index counts every word, so a wordInsertIndex of -1 or past the end selects nothing and
        // opens no popup.
        int index = 0;
        for (WordItem wi : sentence.wordItems) {
            if (index != wordInsertIndex) {
                WordView wordView = new WordView(context);
                // Here the view id equals the word index, while populateWords identifies words
                // only by tag.
                wordView.setId(index);
                wordView.setOnClickListener(clickListener);
                wordView.bind(wi,sentenceRow,isHightlighted);

                addView(wordView);
            }
            else {
                WordView wordView = new WordView(context);
                wordView.setId(index);
                wordView.select();
                wordView.setOnClickListener(clickListener);
                wordView.bind(wi,sentenceRow,isHightlighted);
                addView(wordView);

                WordPopup pop = new WordPopup(context,sentenceIndex,wi,index,false,layoutType);
                // Anchored above the selected word rather than centered.
                pop.show(wordView,false);
            }
            index++;
        }
    }

    /**
     * Tags read "index:role" and listeners parse only the index; e.g. three words become
     * "0:first", "1:firstlast", "2:last".
     */
    public void populateWords() {
        wordViews = new ArrayList<>();
        removeAllViews();
        int index = 0;
        boolean isHightlighted = sentence.getStylePack().ishighLighted;


        for (WordItem wi : sentence.wordItems) {
            WordView wordView = new WordView(context);
            // Every word starts with the firstlast role; the block below rewrites the two ends.
            wordView.setTag(Integer.toString(index)+":firstlast");
            wordView.setOnClickListener(clickListener);
            wordView.setOnLongClickListener(dragListener);
            wordView.bind(wi, sentenceRow,isHightlighted);
            addView(wordView);
            wordViews.add(wordView);
            index++;
        }

        // Skipped for an empty sentence, which leaves no children and an empty wordViews.
        if (wordViews.size() != 0) {

             ((WordView)wordViews.get(0)).setTag("0:first");
             ((WordView)wordViews.get(wordViews.size()-1)).setTag(wordViews.size()-1+":last");

            // With one word both setTag calls above hit the same view and leave "0:last", so the
            // tag is reset to carry both roles.
            if (sentence.wordItems.size() == 1)  {
                ((WordView)wordViews.get(0)).setTag("0:firstlast");
            }
        }
    }

    public void setListner(PanelListener listner) {

    }

    public void configureLayout() {
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Layout direction stays LTR and RTL projects reverse the flex direction instead, so the
        // first word sits at the right edge and lines still wrap.
        if (VideoProjectManager.getInstance().getProject().isRtlLanguage) {
            this.setFlexDirection(FlexDirection.ROW_REVERSE); // For RTL language like Hebrew
        }
        else {
            this.setFlexDirection(FlexDirection.ROW);
        }

        this.setFlexWrap(FlexWrap.WRAP);
        // Wrapped lines pack toward the cross-axis end, since FLEX_END, set last, is the value
        // that takes effect.
        setAlignContent(AlignContent.FLEX_START);
        setAlignContent(AlignContent.FLEX_END);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
    }

    /**
     * Acts only when no popup is showing. The tag split runs outside the try, so a view without a
     * String tag throws here instead of being logged.
     */
    public void showWordPopup(View clickedWord) {
        String [] tag = ((String)clickedWord.getTag()).split(":");

        if (popup == null || !popup.isShowing()) {

            try {
                int i = Integer.valueOf(tag[0]);
                WordItem wi;
                // An index past the bound sentence's words falls back to the model's sentence,
                // from getSentences in Sentences mode and from getObjects otherwise; an index out
                // of range there too throws and is logged.
                if (i < sentence.wordItems.size()) {
                    wi = sentence.wordItems.get(i);
                }
                else {
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                        wi  = DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(i);
                    }
                    else {
                        wi = ((DisplaySentence)DisplayModel.getInstance().getObjects().get(sentenceIndex)).wordItems.get(i);
                    }
                }
                // The highlight flag always comes from getSentences at sentenceIndex, whatever the
                // editor mode.
                popup = new WordPopup(context,sentenceIndex,wi,i,DisplayModel.getInstance().getSentences().get(sentenceIndex).getStylePack().ishighLighted,this.layoutType);
                popup.show(clickedWord,false);
                DisplayModel.getInstance().refreshTimeline();

                WordView wordView = (WordView) clickedWord;
                // A tap on an already selected word deselects it; the popup's onDismiss also
                // deselects its anchor.
                if (wordView.isSelected() == true) {
                    wordView.deselect();
                }
                else {
                    wordView.select();
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("",e);
            }

        }
    }

    public enum SentencePanelLayoutType {
        displaySentence,
        staticSentece;
    }


    /**
     * All four fields are set before populateWords because the new WordViews bind to sentenceRow
     * and read sentence.
     */
    public void bind(DisplaySentence sentence,int sentenceIndex,SentenceRow sentenceRow,SentencePanelLayoutType layoutType) {
        this.sentence = sentence;
        this.sentenceIndex = sentenceIndex;
        this.layoutType = layoutType;
        this.sentenceRow = sentenceRow;
        populateWords();
    }

    /**
     * Shared by every WordView in the panel; both handlers parse the tag index and resolve the
     * WordItem the same way as showWordPopup.
     */
    public DoubleClickListener clickListener = new DoubleClickListener() {
        @Override
        public void onDoubleClick(View v) {
            try {
                String[] splited = ((String) v.getTag()).split(":");
                int i = Integer.valueOf(splited[0]);
                WordItem wi;
                if (i < sentence.wordItems.size()) {
                    wi = sentence.wordItems.get(i);
                } else {
                    if (DisplayModel.getInstance().editorMode ==
                            DisplayModel.EditorMode.Sentences) {
                        wi = DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(i);
                    } else {
                        wi = ((DisplaySentence) DisplayModel.getInstance().getObjects().get(sentenceIndex)).wordItems.get(i);
                    }
                }

                // The word is stored before the sentence switches to Text mode, matching the
                // popup's text button.
                DisplayModel.getInstance().setSelectedWord(wi);
                DisplayModel.getInstance().selectSentenceWithMode(sentenceIndex,null, DisplayModel.SelectedSentnceMode.Text);
                // Logs e.g. "textdc s:2w:5" for sentence 2, word 5.
                AnalyticsModel.getInstance().logMessage("textdc s:"+sentenceIndex+"w:"+i);
            }
            catch (Exception e) {
                AnalyticsModel.getInstance().logError("onDoubleClickWord",e);
            }

        }

        @Override
        public void onSingleClick(View v) {
            try {
                String [] tag = ((String)v.getTag()).split(":");
                int i = Integer.valueOf(tag[0]);
                WordItem wi;
                if (i < sentence.wordItems.size()) {
                    wi = sentence.wordItems.get(i);
                }
                else {
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                        wi  = DisplayModel.getInstance().getSentences().get(sentenceIndex).wordItems.get(i);
                    }
                    else {
                        wi = ((DisplaySentence)DisplayModel.getInstance().getObjects().get(sentenceIndex)).wordItems.get(i);
                    }
                }
                // Unlike showWordPopup, a new popup is built on every tap, even while one is
                // showing, and replaces the popup field.
                popup = new WordPopup(context,sentenceIndex,wi,i,DisplayModel.getInstance().getSentences().get(sentenceIndex).getStylePack().ishighLighted,layoutType);
                popup.show(v,false);
                DisplayModel.getInstance().refreshTimeline();

                WordView wordView = (WordView) v;
                if (wordView.isSelected() == true) {
                    wordView.deselect();
                } else {
                    wordView.select();
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("", e);
            }
        }
    };

    // drag shadow builder
    // which defines the view that replaces the text during drag
    private static class DragShadow extends View.DragShadowBuilder {


        /**
         * Static, so all shadows share one drawable; each new DragShadow replaces it with a fresh
         * light gray ColorDrawable.
         */
        private static Drawable shadowDrawable;

        public DragShadow(View v) {
            super(v);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // Defines the width and height of the shadow image
            int width, height;
            // Example: a 200x80 word gives a 100x40 shadow touched at (50,20) with drawable bounds
            // (0,-80)-(100,40), whose lower part covers the whole 100x40 canvas.
            width = getView().getWidth() / 2;
            height = getView().getHeight() / 2;

            // Sets the size parameter's width and height values
            shadowDrawable.setBounds(0, -2 * height, width, height);
            size.set(width, height);

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

}
