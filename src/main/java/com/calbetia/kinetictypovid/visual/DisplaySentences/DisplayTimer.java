/*
 * Draws a progress bar whose length grows with the playback position. The bar is a thin strip
 * along the top or bottom of the frame, or is shifted by the project's width-to-height difference
 * for square layouts. The Paint is transient and not serialized, so setupPaint creates it lazily
 * and validate rebuilds it.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import c.d.a.a.p;

import com.calbetia.kinetictypovid.model.ProjectManager;
import com.calbetia.kinetictypovid.visual.DisplayModel;

public class DisplayTimer extends DisplayObject {

    public enum TimerType
    {Buttom, Top , SquareButton , SquareTop}
    /**r the type of timer*/
    public TimerType timerType = TimerType.Buttom;
    /**r the color of filiing timer*/
    public int fillcolor = Color.RED;
    /**r fill alpha*/
    double alpha = 0.4;
    /**r height ratio*/
    double heightRatio = 0.02;

    transient private  @p Paint paintStyle;

    public DisplayTimer() {
        implamentingClassName = DisplayTimer.class.getSimpleName();
        setupPaint();
    }

    public void drawSentenceFrameAtTS(Canvas canvas, long timestamp)
    {
        // The timestamp is in milliseconds and the duration in seconds. At 5000 ms of a 20 s video
        // the ratio is 0.25, so the bar spans a quarter of the frame width.
        double timerRatio = (double)timestamp/(DisplayModel.getInstance().durationSeconds * 1000.0);
        switch (timerType)
        {
            case Buttom:
                // The strip takes the bottom heightRatio of the frame; at height 1000 and 0.02 it
                // runs from y 980 to 1000.
                canvas.drawRect(new Rect(0, (int)(BasicTextLocationHelper.getInstance().height *(1-heightRatio)),(int)(timerRatio * BasicTextLocationHelper.getInstance().width),BasicTextLocationHelper.getInstance().height),paintStyle);
                break;
            case Top:
                canvas.drawRect(new Rect(0,0,(int)(timerRatio * BasicTextLocationHelper.getInstance().width),(int)(BasicTextLocationHelper.getInstance().height *(heightRatio))),paintStyle);
                break;
            case SquareButton:
                // ratio is the width-height difference as a share of the original width. The bar's
                // vertical edges sit at height times ratio and at height times (ratio +
                // heightRatio).
                double ratio = (ProjectManager.getInstance().getCurrentProject().originalWidth - ProjectManager.getInstance().getCurrentProject().originalHeight)/ ProjectManager.getInstance().getCurrentProject().originalWidth;
                canvas.drawRect(new Rect(0,(int)(BasicTextLocationHelper.getInstance().height *(heightRatio+ratio)),(int)(timerRatio * BasicTextLocationHelper.getInstance().width),(int)(BasicTextLocationHelper.getInstance().height * (ratio))),paintStyle);
                break;
            case SquareTop:
                ratio = (ProjectManager.getInstance().getCurrentProject().originalWidth - ProjectManager.getInstance().getCurrentProject().originalHeight)/ ProjectManager.getInstance().getCurrentProject().originalWidth;
                // Mirrors the previous case from the other edge, using 1 minus those two
                // fractions.
                canvas.drawRect(new Rect(0,(int)(BasicTextLocationHelper.getInstance().height *(1-(heightRatio+ratio))),(int)(timerRatio * BasicTextLocationHelper.getInstance().width),(int)(BasicTextLocationHelper.getInstance().height * (1-(ratio)))),paintStyle);
                break;
        }
    }

    public void setupPaint()
    {
        if (paintStyle == null)
            paintStyle = new Paint();
        paintStyle.setColor(fillcolor);
        // Alpha is set after the colour because setColor also replaces alpha; 0.4 gives 102 of
        // 255.
        paintStyle.setAlpha((int)(alpha * 255));
    }

    @Override
    public void validate() {
        setupPaint();
    }

    public DisplayTimer(TimerType timerType) {
        this.timerType = timerType;
        setupPaint();
        implamentingClassName = DisplayTimer.class.getSimpleName();
    }
}
