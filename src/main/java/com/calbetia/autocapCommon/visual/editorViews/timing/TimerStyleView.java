/*
 * Inflates a panel of four timer-position buttons and writes the chosen position into the
 * DisplayTimer that DisplayModel currently has selected. Every button sends its click to
 * selectTimerType, which sets the type and moves the selected highlight to the clicked button.
 * When the project exports in square mode, the two square-format buttons are hidden, leaving only
 * the top and bottom choices.
 */
package com.calbetia.autocapCommon.visual.editorViews.timing;

import resources.ViewIds;
import resources.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayTimer;

public class TimerStyleView extends LinearLayout {


    boolean initialized = false;
    Context context;
    /**
     * Holds the button currently shown as selected. It is null until the first click, because
     * nothing highlights a button at inflation.
     */
    Button selectedButton;

    public TimerStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    public void initViews(){

        inflate(context, LayoutIds.timerStyleView, this);

        ((Button) findViewById(ViewIds.timerBottomButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimerType(v);
            }
        });
        ((Button) findViewById(ViewIds.timerTopButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimerType(v);
            }
        });
        ((Button) findViewById(ViewIds.timerSquareBottomButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimerType(v);
            }
        });
        ((Button) findViewById(ViewIds.timerSquareTopButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimerType(v);
            }
        });

        // Export mode is read once, at inflation. A later change of mode does not update which
        // buttons are visible.
        if(VideoProjectManager.getInstance().getProject().exportMode== VideoProject.ExportMode.Square){
            findViewById(ViewIds.timerSquareTopButton).setVisibility(View.GONE);
            findViewById(ViewIds.timerSquareBottomButton).setVisibility(View.GONE);
        }


    }

    /**
     * Precondition: DisplayModel's selected object must be a DisplayTimer, or the cast throws
     * ClassCastException. A clicked view whose id matches none of the four buttons changes no type
     * but still becomes the highlighted button, so it must be a Button.
     */
    public void selectTimerType(View v){
       // The previous highlight is cleared first, so at most one button appears selected.
       if (selectedButton != null)
           selectedButton.setSelected(false);
       int id = v.getId();
       if (id == ViewIds.timerBottomButton) {
           ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType= DisplayTimer.TimerType.Buttom;
       } else if (id == ViewIds.timerTopButton) {
           ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType= DisplayTimer.TimerType.Top;
       } else if (id == ViewIds.timerSquareBottomButton) {
           ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType= DisplayTimer.TimerType.SquareButton;
       } else if (id == ViewIds.timerSquareTopButton) {
           ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType= DisplayTimer.TimerType.SquareTop;
       }
       selectedButton=(Button)v;
       selectedButton.setSelected(true);
    }

}
