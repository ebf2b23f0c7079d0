/*
 * Offers four buttons that set the timer type of the currently selected sentence, which is
 * expected to be a DisplayTimer. All four listeners route to onTimerButtonClick. That method maps
 * the clicked view's id to a TimerType, writes it onto DisplayModel's selected sentence, and moves
 * the selected highlight from the previously clicked button to the new one. Which buttons appear
 * depends on the current project's export mode.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayTimer;

import z8.LayoutIds;
import z8.ViewIds;

public class TimerStyleView extends LinearLayout {
    Context context;
    /**
     * Button highlighted by the last click; it stays null until the first click.
     */
    Button selectedButton;
    boolean selectionPending = false;

    public TimerStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setupButtons();

    }

    /**
     * Called once from the constructor. It inflates into this view, so calling it again would
     * attach a second copy of the layout.
     */
    public void setupButtons() {
        inflate(context, LayoutIds.timer_style_view, this);
        Button topButton = (Button) findViewById(ViewIds.timer_buttom);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerButtonClick(v);
            }
        });

        Button buttomButton = (Button) findViewById(ViewIds.timer_top);
        buttomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerButtonClick(v);
            }
        });
        Button squareButtomButton = (Button) findViewById(ViewIds.timer_square_buttom);
        squareButtomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerButtonClick(v);
            }
        });
        Button squareTopButton = (Button) findViewById(ViewIds.timer_square_top);
        squareTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerButtonClick(v);
            }
        });

        // square exports have no room for the square timer positions
        if (VideoProjectManager.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Square) {
            findViewById(ViewIds.timer_square_top).setVisibility(View.GONE);
            findViewById(ViewIds.timer_square_buttom).setVisibility(View.GONE);

        }
    }


    /**
     * Each branch casts the selected sentence to DisplayTimer, so any other sentence type throws a
     * ClassCastException that is not caught here. An id outside the four leaves timerType
     * untouched but still highlights the clicked view.
     */
    public void onTimerButtonClick(View v) {
        if (selectedButton != null)
            selectedButton.setSelected(false);
        int id = v.getId();
        if (id == ViewIds.timer_buttom) {
            ((DisplayTimer) DisplayModel.getInstance().getSelectedSentence()).timerType = DisplayTimer.TimerType.Buttom;
        } else if (id == ViewIds.timer_top) {
            ((DisplayTimer) DisplayModel.getInstance().getSelectedSentence()).timerType = DisplayTimer.TimerType.Top;
        } else if (id == ViewIds.timer_square_buttom) {
            ((DisplayTimer) DisplayModel.getInstance().getSelectedSentence()).timerType = DisplayTimer.TimerType.SquareButton;
        } else if (id == ViewIds.timer_square_top) {
            ((DisplayTimer) DisplayModel.getInstance().getSelectedSentence()).timerType = DisplayTimer.TimerType.SquareTop;
        }
        // The cast requires v to be a Button; setupButtons wires this method only to Buttons.
        selectedButton = (Button) v;
        selectedButton.setSelected(true);
    }

}
