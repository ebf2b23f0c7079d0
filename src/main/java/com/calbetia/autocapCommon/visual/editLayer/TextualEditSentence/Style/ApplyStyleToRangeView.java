/*
 * Shows a style timeline with buttons that apply, reset or open a dialog for the style of an
 * inclusive range of sentences held by the DisplayModel singleton. The range comes from the
 * timeline's selectedStartIndex and selectedEndIndex fields, and the buttons read and write
 * sentences straight through DisplayModel. The uniq and default buttons run the same loop: set
 * each sentence's mode, then either swap it through replaceSentenceAt when its implementing class
 * differs from the style's, or restyle it in place. Each apply ends with clearRange, which resets
 * the timeline's visible bounds and refreshes every view.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence.Style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.SentenceFactory;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editLayer.util.StylePack;
import com.calbetia.autocapCommon.visual.sentenceBar.StyleRangeTimeLineView;

import styleedit.FontEditView;
import styleedit.RangeStyleDialog;

import resources.ViewIds;
import resources.LayoutIds;

public class ApplyStyleToRangeView extends LinearLayout {


    /**
     * Kept for inflating the layout and for building the range dialog.
     */
    Context context;
    /**
     * Source of the selected index range; it is also registered with DisplayModel, so other views
     * share this same instance.
     */
    StyleRangeTimeLineView rangeTimeLine;

    /**
     * Set only through setFontEditViewRef.
     */
    FontEditView fontEditView;

    /**
     * Views are built here, so the timeline and button listeners exist before any click or refresh
     * call reaches them.
     */
    public ApplyStyleToRangeView(Context context, AttributeSet attrs) {
        super( context , attrs );
        this.context = context;
        initViews();


    }

    // -1 marks an empty range on the timeline
    public void clearRange(){
            rangeTimeLine.visibleStart=-1;
        rangeTimeLine.visibleEnd=-1;
        // Refresh so the timeline and other views redraw without the old range.
        DisplayModel.getInstance().refreshViews();

    }

    public void initViews(){

        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // is why findViewById works on this view just after.
        inflate(context, LayoutIds.applyStyleToRangeView,this);
        rangeTimeLine = (StyleRangeTimeLineView)findViewById(ViewIds.styleRangeTimeLine);
        DisplayModel.getInstance().viewRefs.setStyleRangeTimeLineView(rangeTimeLine);


        Button btnOK = (Button)findViewById(ViewIds.btnApplyUniq);
        btnOK.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Read once, so the same StylePack is passed to every sentence in the range.
                StylePack style = DisplayModel.getInstance().getEditedSentence().getStylePack();
                // The end index is inclusive: a selection of 2 to 4 visits i = 2, 3 and 4, three
                // sentences.
                for(int i=rangeTimeLine.selectedStartIndex;i<rangeTimeLine.selectedEndIndex+1;i++){
                    DisplaySentence s = DisplayModel.getInstance().getSentences().get(i);
                     s.styleMode = DisplaySentence.StyleMode.Uniq;
                     // Each sentence in the range takes the edited sentence's text location along
                     // with its style.
                     s.setCTextLocation(DisplayModel.getInstance().getEditedSentence().getLocation());
                    String className = style.implemantingDisplaySentenceClass;
                    // A style that needs another DisplaySentence subclass cannot be set on the
                    // current object, so the sentence is rebuilt instead.
                    if(className!=s.implamentingClassName){
                        replaceSentenceAt(i,className,style);
                    }
                    else {
                         s.setStylePack(style);
                    }
                    s.validate();
                 }

                AppLogger.getInstance().log("range uniq " + rangeTimeLine.selectedStartIndex + ":" + rangeTimeLine.selectedEndIndex);
                clearRange();

            }
        });

        Button btnOkellAsDefault = (Button)findViewById(ViewIds.btnApplyDefault);
        btnOkellAsDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=rangeTimeLine.selectedStartIndex;i<rangeTimeLine.selectedEndIndex+1;i++){
                    DisplaySentence s = DisplayModel.getInstance().getSentences().get(i);
                    s.styleMode = DisplaySentence.StyleMode.All;
                    // Default mode puts the sentence back on the shared location and drops any
                    // custom location of its own.
                    s.textLocationType = DisplaySentence.TextLocationType.CustomAll;
                    s.customTextLocation=null;


                    // Same class check as the uniq button, but against the default style's
                    // implementing class.
                    if(DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass!=s.implamentingClassName){
                        replaceSentenceAt(i,DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass,DisplayModel.getInstance().defaultStylePack);
                    }
                    else {
                        s.setStylePack(DisplayModel.getInstance().defaultStylePack);
                    }
                    s.validate();
                }

                AppLogger.getInstance().log("range def  " + rangeTimeLine.selectedStartIndex + ":" + rangeTimeLine.selectedEndIndex);
                clearRange();

            }
        });

        final Button btnDialog = (Button)findViewById(ViewIds.btnRangeDialog);
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the same inclusive bounds the apply buttons use.
                RangeStyleDialog rangeDialog = new RangeStyleDialog(context,rangeTimeLine.selectedStartIndex, rangeTimeLine.selectedEndIndex);

                rangeDialog.show(btnDialog,false);
            }
        });

        // Looked up as a plain View, since only its click is needed.
        View btnClear = findViewById(ViewIds.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRange();
            }
        });



    }


    public void refresh(){
        // Lets the timeline recompute which range it draws.
        rangeTimeLine.updateVisibleRange();
    }

    // Swaps the sentence at index for one of the given implementing class and applies the style
    public void replaceSentenceAt(int index,String className,StylePack style){
        // Outside Sentences mode the current sentence is styled before the swap, and again after
        // it.
        if(DisplayModel.getInstance().editorMode != DisplayModel.EditorMode.Sentences){
            ((DisplaySentence)DisplayModel.getInstance().getCurrentSentence()).setStylePack(style);
        }
        if(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences){
            // The factory builds a sentence of className from the old one; the new object takes
            // its index and is then marked updated, styled and validated.
            DisplayModel.getInstance().getSentences().set(index, SentenceFactory.createFrom(className,DisplayModel.getInstance().getSentences().get(index)));
            DisplayModel.getInstance().getSentences().get(index).updated = true;
            DisplayModel.getInstance().getSentences().get(index).setStylePack(style);
            DisplayModel.getInstance().getSentences().get(index).validate();

        }
        else {
            // In other modes the swap lands in secondarySentences, while the flag, style and
            // validation go to the current sentence.
            DisplayModel.getInstance().secondarySentences.set(index, SentenceFactory.createFrom(className,(DisplaySentence)DisplayModel.getInstance().secondarySentences.get(index)));
            ((DisplaySentence)DisplayModel.getInstance().getCurrentSentence()).updated = true;
            ((DisplaySentence)DisplayModel.getInstance().getCurrentSentence()).setStylePack(style);
            ((DisplaySentence)DisplayModel.getInstance().getCurrentSentence()).validate();
        }


    }

    public void setFontEditViewRef(FontEditView fontEditViewRef){
            this.fontEditView = fontEditViewRef;
    }
}
