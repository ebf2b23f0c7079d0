/*
 * Lays out one sentence as a wrapping flexbox of word views, each bound to a WordItem with the row
 * style supplied to setSentence. Each word view's tag carries its index before a colon, and
 * onClick parses that index to find the WordItem. A click then opens a WordEditPopup for that
 * word, starts DisplayModel playback and toggles the word's highlight. setSentence must run before
 * population or clicks, because both read the sentence field.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;

import java.util.ArrayList;
import java.util.List;

public class SentencePanelLayout extends FlexboxLayout implements OnClickListener {
    private Context context;
    DisplaySentence sentence;
    public int sentenceIndex;
    public SentenceRowLayout style;

    /**
     * Passed through unchanged to each WordEditPopup this panel opens.
     */
    public enum SentencePanelLayoutType {
        displaySentence,
        staticSentece
    }
    public interface SentencePanelListener {

    }
    SentencePanelLayoutType layoutType;
    List<OnBoardingHighlight> wordViews;
    /**
     * Assigned only in onClick, so the enable and visibility setters act on the popup of the most
     * recently clicked word.
     */
    WordEditPopup wordEditPopup;
    public SentencePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureLayout();
    }

    public SentencePanelLayout(Context context) {
        super(context);
        this.context = context;
        configureLayout();
    }

    /**
     * Rebuilds every word view from sentence.wordItems. Each tag starts as "index:firstlast", then
     * the first view is retagged ":first" and the last ":last", so middle words keep ":firstlast".
     * With three words the tags are "0:first", "1:firstlast" and "2:last".
     */
    public void populateWords() {
        wordViews = new ArrayList<>();
        removeAllViews();
        int index =0;
        for(WordItem item : sentence.wordItems) {
            OnBoardingHighlight wordV = new OnBoardingHighlight(context);
            wordV.setTag(Integer.toString(index) + ":firstlast");
            wordV.setOnClickListener(this);
            wordV.bindWord(item, style);
            addView(wordV);
            wordViews.add(wordV);
            index++;
        }
        // With no words there is nothing to retag, and wordViews stays empty.
        if(wordViews.size() == 0) {
            return;
        }
        wordViews.get(0).setTag("0:first");
        wordViews.get(wordViews.size() - 1).setTag(wordViews.size() -1 + ":last");
        // A single word is both first and last, so the ":last" retag just applied to it is
        // replaced with "0:firstlast".
        if(sentence.wordItems.size() == 1) {
            wordViews.get(0).setTag("0:firstlast");
        }
    }

    public void configureLayout() {
        // row-reverse for right-to-left languages
        if(AppSettings.getInstance().getCurrentProject().isRtlLanguage) {
            // Flexbox direction 1 is row-reverse and 0 is row; setFlexWrap(1) lets words wrap onto
            // new lines.
            setFlexDirection(1);
        }
        else {
            setFlexDirection(0);
        }
        setFlexWrap(1);
        setAlignContent(0);
        // This second call replaces the first, so align-content ends up as 1, which is flex-end.
        setAlignContent(1);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }




    public void setSentence(DisplaySentence sentence, int senIndex, SentenceRowLayout style, SentencePanelLayoutType layoutType) {
        this.sentence = sentence;
        this.sentenceIndex = senIndex;
        this.layoutType = layoutType;
        this.style = style;
        populateWords();
    }


    public void setEditPopupEnabled(boolean e) {
        wordEditPopup.setEditEnabled(e);
    }

    public void setEditPopupVisible(boolean visible) {
        wordEditPopup.setPopupVisible(visible);
    }

    /**
     * Requires a non-empty sentence; it reads index 0 of the list built by populateWords.
     */
    public OnBoardingHighlight getFirstWord() {
        return wordViews.get(0);
    }

    @Override
    public void onClick(View view) {

        try {
            // The text before the colon in the tag is the word's position in the sentence.
            String[] split = ((String) view.getTag()).split(":");
            int wordIndex = Integer.valueOf(split[0]);
            WordItem wordItem;
            // An index beyond this panel's own word list is resolved through DisplayModel instead:
            // from the sentences list in Sentences editor mode, otherwise from the objects list,
            // at this panel's sentenceIndex.
            if (wordIndex < sentence.wordItems.size()) {
                wordItem = sentence.wordItems.get(wordIndex);
            } else {
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                    wordItem = ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sentenceIndex)).wordItems.get(wordIndex);
                } else {
                    wordItem = ((DisplaySentence) DisplayModel.getInstance().getObjects().get(sentenceIndex)).wordItems.get(wordIndex);
                }
            }
            wordEditPopup = new WordEditPopup(context, sentenceIndex, wordItem, wordIndex, false, layoutType);
            wordEditPopup.show(view, false);
            DisplayModel.getInstance().startPlayback();
            OnBoardingHighlight editedWordView = (OnBoardingHighlight)view ;
            // Toggles on the view's selected state: a selected word is unhighlighted, any other
            // word is highlighted.
            if(((OnBoardingHighlight) view).isSelected()) {
                editedWordView.unhighlight();
            }
            else {
                editedWordView.highlight();
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("",e);
        }

    }




    public void setListner(SentencePanelListener measureListner) {

    }

    /**
     * Rebuilds the words using each word's index as its view id rather than a tag. The word at
     * selectedIndex is highlighted and has a WordEditPopup opened on it immediately; the others
     * are plain.
     */
    public void setSelectedVisualSentece(int selectedIndex) {
        removeAllViews();

        int index = 0;
        for (WordItem item : sentence.wordItems) {
            if(index != selectedIndex) {
                OnBoardingHighlight wv = new OnBoardingHighlight(context);
                wv.setId(index);
                wv.setOnClickListener(this);
                wv.bindWord(item, style);
                addView(wv);
            }
            else {
                OnBoardingHighlight wv = new OnBoardingHighlight(context);
                wv.setId(index);
                wv.highlight();
                wv.setOnClickListener(this);
                wv.bindWord(item, style);
                addView(wv);
                new WordEditPopup(context, sentenceIndex, item, index, false, layoutType).show(wv, false);

            }

            index++;
        }
    }

}
