/*
 * Builds a timing panel by inflating its layout, which supplies a style bar and a play/pause
 * button. The button is handed to the shared DisplayModel. Edit-item selection, playhead seeks and
 * a timing listener are then forwarded to the bar.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.editLayer.EditLayerItem;
import com.calbetia.kinetictypovid.visual.sentenceBar.StyleSelectedSentenceBarView;

public class TimingPanelView extends LinearLayout {
    StyleSelectedSentenceBarView styleBar;
    ImageButton playPauseButton;
    StyleSelectedSentenceBarView.TimingListener barListener;
    Context context;

    public TimingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Keeps the listener so initViews can apply it, and applies it at once when the bar already
     * exists. The constructor has already run initViews, so a call made after construction takes
     * that second path.
     */
    public void setBarListener(StyleSelectedSentenceBarView.TimingListener barListener) {
        this.barListener = barListener;

        if (styleBar != null)
            styleBar.setListener(barListener);
    }


    public void initViews() {
        inflate(context, R.layout.sentence_timing_panel_view, this);
        styleBar = (StyleSelectedSentenceBarView)findViewById(R.id.StyleBar);

        if (barListener != null)
            styleBar.setListener(barListener);

        playPauseButton = findViewById(R.id.play_pause_btn);

        DisplayModel.getInstance().setPlayButton(playPauseButton);
    }

    public void selectEditItem(int sentenceIndex, EditLayerItem editItem) {
        // Only delegates; the bar decides how the sentence index and item are shown.
        styleBar.select(sentenceIndex, editItem);
    }

    public void seekTo(long startTime) {
        styleBar.setPlayhead(startTime);
    }
}
