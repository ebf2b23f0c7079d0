/*
 * Lays out one DisplaySentence as a wrapping flexbox row of FlexboxWordView children, one per
 * word, in reverse row order for right-to-left projects. setSentence stores the sentence, its
 * index, the edit callback and the source type, then rebuilds the views. Each word view is tagged
 * "wordIndex:position". The click and long-click listeners parse that index back, look up the
 * WordItem, and then either open a WordActionPopup, update the selected word in DisplayModel, or
 * start a drag. Indexes beyond the stored sentence are looked up again in DisplayModel's sentence
 * or static-sentence list.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

import android.content.ClipData;
import android.content.ClipDescription;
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
import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editLayer.util.WordTouchListener;

import java.util.ArrayList;
import java.util.List;

import widgets.FlexboxWordView;

public class SentencePanelLayout extends FlexboxLayout {
    /**
     * Word views in the order they were added by populateWords, and used by getFirstWord.
     */
    List wordViews;
    private Context context;

    public interface SentencePanelListener {

    }

    ;
    SentencePanelLayoutType layoutType;

    public enum SentencePanelLayoutType {
        displaySentence,
        staticSentece,
    };

    DisplaySentence sentence;

    /**
     * Position of this sentence in DisplayModel's lists. It is passed to popups and editor
     * callbacks.
     */
    public int sentenceIndex;
    WordActionPopup wordPopup;

    public SentenceEditCallback wordCallback;

    public SentencePanelLayout(Context context) {
        super(context);
        this.context = context;
        configureLayout();
    }

    public SentencePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureLayout();
    }
    /**
     * Long press starts a drag of the word. The ClipData label is the view's tag and the item is
     * the word text, and the editor is then told which word index is being dragged.
     */
    public OnLongClickListener wordLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            FlexboxWordView wordView = (FlexboxWordView) view;

            ClipData.Item item = new ClipData.Item(wordView.getWordItem().text);

            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData data = new ClipData((CharSequence) view.getTag(), mimeTypes, item);


            view.startDragAndDrop(data,  // the clip data
                    new ColoredDragShadowBuilder(view),  // the drag shadow builder
                    null,      // no need to use local data
                    0          // flags
            );

            // The word index is the part of the tag before ':'.
            String[] wordNav = ((String) view.getTag()).split(":");
            int i = Integer.valueOf(wordNav[0]);

            DisplayModel.getInstance().editorCallback.onWordDragStart(sentenceIndex, i);

            return true;
        }
    };

    /**
     * Double click makes the word the selected word and this sentence the selected sentence in
     * text mode. Single click opens the word action popup and toggles the view's selected state. A
     * bad tag or out-of-range index is logged instead of thrown.
     */
    public WordTouchListener wordClickListener = new WordTouchListener() {
        @Override
        public void onDoubleClick(View view) {
            try {
                String[] wordNav = ((String) view.getTag()).split(":");

                int i = Integer.valueOf(wordNav[0]);


                WordItem item;
                // Uses the stored sentence when the index fits. Otherwise it reads the same index
                // from DisplayModel's sentences or static sentences, depending on the editor mode.
                if (i < sentence.wordItems.size()) {
                    item = (WordItem) sentence.wordItems.get(i);
                } else {
                    item = DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sentenceIndex)).wordItems.get(i) : ((DisplaySentence) DisplayModel.getInstance().getStaticSentences().get(sentenceIndex)).wordItems.get(i);

                }


                DisplayModel.getInstance().setSelectedWord(item);
                DisplayModel.getInstance().setSelectedSentence(sentenceIndex, null, DisplayModel.SelectedSentnceMode.Text);

                AppLogger.getInstance().log("textdc s:" + sentenceIndex + "w:" + i);

            } catch (Exception ew) {

                AppLogger.getInstance().logException("onDoubleClickWord", ew);
            }


        }

        @Override
        public void onSingleClick(View view) {

            try {
                String[] wordNav = ((String) view.getTag()).split(":");
                int i = Integer.valueOf(wordNav[0]);


                WordItem item;
                if (i < sentence.wordItems.size()) {
                    item = (WordItem) sentence.wordItems.get(i);
                } else {
                    item = DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sentenceIndex)).wordItems.get(i) : ((DisplaySentence) DisplayModel.getInstance().getStaticSentences().get(sentenceIndex)).wordItems.get(i);

                }


                // The highlight flag always comes from DisplayModel's sentences list at
                // sentenceIndex, even when the panel shows a static sentence.
                wordPopup = new WordActionPopup(context, sentenceIndex, item, i, ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sentenceIndex)).getStylePack().ishighLighted, layoutType);
                wordPopup.show(view, false);
                DisplayModel.getInstance().onWordPopupShown();

                FlexboxWordView flex = (FlexboxWordView) view;
                if (flex.isSelected()) {
                    ((FlexboxWordView) view).deselect();
                } else
                    ((FlexboxWordView) view).select();


            } catch (Exception ez) {

                AppLogger.getInstance().logException("", ez);
            }
        }
    };

    /**
     * Rebuilds all children from sentence.wordItems. Each view gets a tag with its index, which
     * the listeners later parse.
     */
    public void populateWords() {

         wordViews = new ArrayList();
        removeAllViews();
        boolean ishl = sentence.getStylePack().ishighLighted;
        int wordIndex = 0;
        for (WordItem s : sentence.wordItems) {

            FlexboxWordView textView = new FlexboxWordView(context);
            // Every tag starts as "i:firstlast", and the first and last are then rewritten. For
            // three words the tags end up as "0:first", "1:firstlast" and "2:last".
            textView.setTag(Integer.toString(wordIndex) + ":firstlast");

            textView.setOnClickListener(wordClickListener);
            textView.setOnLongClickListener(wordLongClickListener);
            textView.setWord(s, wordCallback, ishl);
            addView(textView);
            wordViews.add(textView);
            wordIndex++;


        }
        // With no words there is no first or last view to retag.
        if (wordViews.size() == 0) return;

        ((FlexboxWordView) wordViews.get(0)).setTag("0:first");
        ((FlexboxWordView) wordViews.get(wordViews.size() - 1)).setTag((wordViews.size()-1) + ":last");

        // A single word is both first and last, so its tag is restored to "0:firstlast".
        if (sentence.wordItems.size() == 1)
            ((FlexboxWordView) wordViews.get(0)).setTag("0:firstlast");


    }

    /**
     * Reads the current project at construction time to choose the flex direction, so a project
     * must be loaded first.
     */
    public void configureLayout() {
        if (VideoProjectManager.getInstance().getCurrentProject().isRtlLanguage) {
            setFlexDirection(FlexDirection.ROW_REVERSE);
        } else {
            setFlexDirection(FlexDirection.ROW);
        }
        setFlexWrap(FlexWrap.WRAP);
        setAlignContent(AlignContent.FLEX_START);
        setAlignContent(AlignContent.FLEX_END);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }


    /**
     * Does nothing while a popup from this panel is still showing, so repeated calls cannot stack
     * popups. Otherwise it behaves like a single click.
     */
    public void showWordPopup(View v) {
        String[] wordNav = ((String) v.getTag()).split(":");

        if (wordPopup != null && wordPopup.isShowing())
            return;
        try {

            int i = Integer.valueOf(wordNav[0]);

            WordItem item;
            if (i < sentence.wordItems.size()) {
                item = (WordItem) sentence.wordItems.get(i);
            } else {
                item = DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sentenceIndex)).wordItems.get(i) : ((DisplaySentence) DisplayModel.getInstance().getStaticSentences().get(sentenceIndex)).wordItems.get(i);


            }


            wordPopup = new WordActionPopup(context, sentenceIndex, item, i, ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sentenceIndex)).getStylePack().ishighLighted, layoutType);
            wordPopup.show(v, false);
            DisplayModel.getInstance().onWordPopupShown();

            FlexboxWordView flex = (FlexboxWordView) v;
            if (flex.isSelected()) {
                ((FlexboxWordView) v).deselect();
            } else
                ((FlexboxWordView) v).select();
        } catch (Exception ez) {
            AppLogger.getInstance().logException("", ez);
        }
    }

    /**
     * Must be called before any word interaction, because the listeners and populateWords all read
     * sentence and sentenceIndex.
     */
    public void setSentence(DisplaySentence sentence, int sentenceIndex, SentenceEditCallback callback, SentencePanelLayoutType from) {
        this.sentence = sentence;
        this.sentenceIndex = sentenceIndex;
        layoutType = from;
        wordCallback = callback;

        populateWords();
    }

    /**
     * Acts on the last popup opened by a click or by showWordPopup, so one must have been created
     * first.
     */
    public void setPopupFocusable(boolean isfocus) {
        wordPopup.setPopupFocusable(isfocus);
    }

    public void setPopupEnabled(boolean isEnabled) {
        wordPopup.setPopupEnabled(isEnabled);
    }

    /**
     * Requires populateWords to have produced at least one view.
     */
    public FlexboxWordView getFirstWord() {
        return ((FlexboxWordView) wordViews.get(0));

    }
    public void setListner(SentencePanelListener listener){

    }

    /**
     * Rebuilds the views for one chosen word, opening a popup on it with highlight off. These
     * views are identified by setId(index) rather than tags and get no long-click listener.
     */
    public void setSelectedVisualSentece(int wordIndex) {
        removeAllViews();
        boolean ishl = sentence.getStylePack().ishighLighted;
        int index = 0;
        for (WordItem s : sentence.wordItems) {
            if (index != wordIndex) {

                FlexboxWordView textView = new FlexboxWordView(context);
                textView.setId(index);

                textView.setOnClickListener(wordClickListener);
                textView.setWord(s, wordCallback, ishl);
                addView(textView);
            } else {
                FlexboxWordView textView = new FlexboxWordView(context);
                textView.setId(index);

                textView.select();
                textView.setOnClickListener(wordClickListener);
                textView.setWord(s, wordCallback, ishl);
                addView(textView);
                // The popup is a local variable, so the wordPopup field and the setPopup methods
                // still refer to the earlier popup.
                WordActionPopup wordPopup = new WordActionPopup(context, sentenceIndex, s, index, false, layoutType);
                wordPopup.show(textView, false);
            }
            index++;
        }

    }

    /**
     * Drag shadow filled with light gray. It is half the word view's width and height, held by its
     * centre.
     */
    private static class ColoredDragShadowBuilder extends View.DragShadowBuilder {

        private static Drawable shadowDrawable;

        public ColoredDragShadowBuilder(View v) {
            super(v);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // For example, a 200x80 view gives a 100x40 shadow.
            int width = getView().getWidth() / 2;
            int height = getView().getHeight() / 2;

            shadowDrawable.setBounds(0, -2 * height, width, height);

            // The touch point sits at the middle of the shadow, (50, 20) in the example above.
            outShadowSize.set(width, height);
            outShadowTouchPoint.set(width / 2, height / 2);
        }
    }
}
