/*
 * Lets the user restyle every sentence from the timeline's startIndex through endIndex, inclusive,
 * from a layout holding a range timeline and four buttons. The unique button gives each sentence
 * in the range the selected sentence's style pack and text location and marks it Uniq. The default
 * button gives each one the model's defaultStylePack and marks it All. When a pack names a
 * different implementing class than the sentence, applyStyleAt first swaps the entry for a
 * converted copy. Both apply buttons log the range to AnalyticsModel and then call clearRange. All
 * sentence data is read and written through the DisplayModel singleton.
 */
package com.calbetia.autocapCommon.visual.editorViews.style;

import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.editor.style.FontEditPanel;
import editor.StyleOptionsMenu;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;
import com.calbetia.autocapCommon.visual.timelines.StyleRangeTimeLineView;

/**
 * Built from XML through the two-argument constructor, which inflates its children at once, so
 * timeline and the buttons exist before any click.
 */
public class ApplyStyleToRangeView extends LinearLayout {
    FontEditPanel fontEditView;
    StyleRangeTimeLineView timeline;
    Context context;
    public ApplyStyleToRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void clearRange(){
        // Both window bounds are set to -1 before DisplayModel's selectTimingToStyle is called.
        timeline.windowEndTime=-1;
        timeline.windowStartTime=-1;
        DisplayModel.getInstance().selectTimingToStyle();
    }
    public void initViews() {
        inflate(context, LayoutIds.view_apply_style_range, this);

        timeline =  findViewById(ViewIds.style_range_timeline);
        // The timeline is registered with the model's callback so that it receives location
        // events.
        DisplayModel.getInstance().callback.addLocationListener(timeline);
        Button applyUniq= findViewById(ViewIds.btn_apply_unique);
        applyUniq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pack is read once, before the loop, so every sentence in the range gets this
                // one pack from the selected sentence.
                StylePack inspkred=DisplayModel.getInstance().getSelectedSentence().getStylePack();
                // The end bound is inclusive: startIndex 2 and endIndex 4 style positions 2, 3 and
                // 4.
                for (int pos=timeline.startIndex;pos<timeline.endIndex+1;pos++){

                    DisplaySentence ds=DisplayModel.getInstance().getSentences().get(pos);
                    ds.styleMode= DisplaySentence.StyleMode.Uniq;
                    // Unique styling also copies the selected sentence's text location onto each
                    // sentence.
                    ds.setCTextLocation(DisplayModel.getInstance().getSelectedSentence().getLocation());
                    String implemantingDisplaySentenceClass=inspkred.implemantingDisplaySentenceClass;
                    // A class mismatch goes through applyStyleAt, which replaces the list entry,
                    // sets the pack and validates it; otherwise the pack is set on the existing
                    // sentence.
                    if (implemantingDisplaySentenceClass!=ds.implamentingClassName) {
                        applyStyleAt(pos,implemantingDisplaySentenceClass,inspkred);
                    } else  ds.setStylePack(inspkred );

                    ds.validate();

                }
                AnalyticsModel.getInstance().logMessage("range uniq "+timeline.startIndex+":"+timeline.endIndex);

                clearRange();

            }
        });

        Button applyDef= findViewById(ViewIds.btn_apply_default);
        applyDef.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int pos=timeline.startIndex;pos<timeline.endIndex+1;pos++){

                    DisplaySentence ds=DisplayModel.getInstance().getSentences().get(pos);
                    // Default styling sets the shared mode and the CustomAll location type, and
                    // drops any custom location.
                    ds.styleMode= DisplaySentence.StyleMode.All;
                    ds.textLocationType= DisplaySentence.TextLocationType.CustomAll;
                    ds.customTextLocation=null;
                    if (DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass!=ds.implamentingClassName) {
                        applyStyleAt(pos,DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass,DisplayModel.getInstance().defaultStylePack);
                    } else  ds.setStylePack(DisplayModel.getInstance().defaultStylePack );
                    ds.validate();

                }
                AnalyticsModel.getInstance().logMessage("range def  "+timeline.startIndex+":"+timeline.endIndex);

                clearRange();


            }
        });





        final Button applystyle= findViewById(ViewIds.btn_style_options);
        applystyle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options menu gets the same inclusive bounds as the apply buttons.
                new StyleOptionsMenu(context,timeline.startIndex,timeline.endIndex).show(applystyle,false);
            }
        });
        findViewById(ViewIds.btn_clear_range).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRange();
            }
        });

    }




    public void refreshTimeline(){
        // Delegates to the timeline, which reloads its own selection.
        timeline.loadSelection();
    }

    /**
     * The entry at index is replaced by a copy of the class named className, which then takes the
     * pack.
     */
    public void applyStyleAt(int index, String className, StylePack pk) {
    // In Sentences mode the sentence list is edited; in any other mode the model's objects list is
    // edited, and its entries are cast to DisplaySentence.
    if (DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.Sentences) {

        // set keeps the converted copy at the same index, so positions in the range stay valid.
        DisplayModel.getInstance().getSentences().set(index, TextStyleFactory.copyAsSentenceType(className, DisplayModel.getInstance().getSentences().get(index)));
        DisplayModel.getInstance().getSentences().get(index).updated=true;//force reload text
        DisplayModel.getInstance().getSentences().get(index).setStylePack(pk);// reset before validate
        DisplayModel.getInstance().getSentences().get(index).validate();


    } else {

        // In the other editor mode, the objects list is replaced at index, and the follow-up calls
        // act on the new entry.
        DisplayModel.getInstance().objects.set(index, TextStyleFactory.copyAsSentenceType(className, (DisplaySentence) DisplayModel.getInstance().objects.get(index)));
        ((DisplaySentence) DisplayModel.getInstance().objects.get(index)).updated = true;
        ((DisplaySentence) DisplayModel.getInstance().objects.get(index)).setStylePack(pk);
        ((DisplaySentence) DisplayModel.getInstance().objects.get(index)).validate();
    }
    }
    /**
     * Only stores the reference.
     */
    public void setFontEditViewRef(FontEditPanel fontEdit) {
        fontEditView = fontEdit;
    }
}
