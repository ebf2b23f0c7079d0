/*
 * Offers four placement buttons for a timer overlay and writes the chosen TimerType onto the
 * DisplayModel's selected object. Only the last clicked button is kept selected. In Square export
 * mode the two square-variant buttons are hidden.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.VideoProject;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplayTimer;

public class TimerStyleView extends LinearLayout {

    Context context;
    /**
     * Null until the first click, so no button appears selected when the panel opens.
     */
    Button selectedButton;
    public TimerStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initButtons();
    }

    public void initButtons() {
        View.inflate(context, R.layout.timer_style_panel, this);
        ((Button) findViewById(R.id.buttom)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStyleButtonClick(v);
            }
        });
        ((Button) findViewById(R.id.top)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStyleButtonClick(v);
            }
        });
        ((Button) findViewById(R.id.sqr_button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStyleButtonClick(v);
            }
        });
        ((Button) findViewById(R.id.sqr_top)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStyleButtonClick(v);
            }
        });
        // The square variants are hidden only if the project is already in Square export mode when
        // the panel is built; the check does not run again later.
        if(AppSettings.getInstance().getCurrentProject().exportMode == VideoProject.ExportMode.Square) {
            findViewById(R.id.sqr_top).setVisibility(GONE);
            findViewById(R.id.sqr_button).setVisibility(GONE);
        }

    }

    /**
     * Deselects the previously clicked button, maps the clicked view's id to a TimerType, then
     * marks the clicked view as selected. The casts assume the selected object is a DisplayTimer
     * and that every wired view is a Button.
     */
    public void onStyleButtonClick(View view) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
        // An id that matches none of the cases leaves timerType unchanged, but the view is still
        // marked selected.
        switch (view.getId())
        {
            case R.id.sqr_button:
                ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType = DisplayTimer.TimerType.SquareButton;
                break;
            case R.id.buttom:
                ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType = DisplayTimer.TimerType.Buttom;
                break;
            case R.id.top:
                ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType = DisplayTimer.TimerType.Top;
                break;
            case R.id.sqr_top:
                ((DisplayTimer)DisplayModel.getInstance().getSelectedObject()).timerType = DisplayTimer.TimerType.SquareTop;
                break;
        }
        selectedButton = (Button)view;
        selectedButton.setSelected(true);
    }
}
