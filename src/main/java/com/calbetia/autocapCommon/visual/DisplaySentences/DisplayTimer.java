/*
 * Draws a progress bar whose length grows with the timestamp across the frame width. The bar runs
 * along the top or bottom edge, or along the edges of a band cut from the frame for square
 * layouts. Frame size comes from BasicTextLocationHelper and the total length from DisplayModel's
 * duration. The Paint is transient and skipped in JSON, so validate rebuilds it from fillcolor and
 * alpha after the object is restored.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;

public class DisplayTimer extends DisplayObject {
    @JsonIgnoreProperties
    private transient Paint paintStyle;
    public TimerType timerType = TimerType.Buttom;
    public int fillcolor = Color.RED;
    /**
     * Opacity as a fraction; 0.4 becomes paint alpha (int)(0.4*255) = 102.
     */
    double alpha = 0.4;
    /**
     * Bar thickness as a fraction of frame height; 0.02 of 1920 is about 38 pixels.
     */
    double heightRatio = 0.02;

    public enum TimerType {Buttom, Top, SquareButton, SquareTop};

    public DisplayTimer() {
        super();
        implamentingClassName = this.getClass().getSimpleName();
        setupPaint();
    }

    public DisplayTimer(TimerType timerType) {
        super();
        this.timerType = timerType;
        // The paint is built here because a newly constructed timer can be drawn without validate.
        setupPaint();

        implamentingClassName = this.getClass().getSimpleName();
    }

    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long ts) {
        // duration is multiplied by 1000, so ts is measured in thousandths of duration's unit.
        // With duration 10 and ts 2500, relativeTs is 0.25, and on a 1080 wide frame the bar ends
        // at x 270.
        double ticksInMS = DisplayModel.getInstance().duration*1000.0;
        double relativeTs = ts/ticksInMS;

        switch (timerType){
            case Top:{
                Rect location = new Rect(0,
                        0,
                        (int)(BasicTextLocationHelper.getInstance().width*relativeTs),
                        (int)(BasicTextLocationHelper.getInstance().height*heightRatio));
                canvas.drawRect(location, paintStyle);
                break;
            }
            case Buttom:{
                // The bottom bar spans from (int)(height*0.98) to the bottom edge, for example
                // 1881 to 1920 on a 1920 high frame.
                Rect location = new Rect(0,
                        (int)(BasicTextLocationHelper.getInstance().height*(1.0-heightRatio)),
                        (int)(BasicTextLocationHelper.getInstance().width*relativeTs),
                        BasicTextLocationHelper.getInstance().height);
                canvas.drawRect(location, paintStyle);
                break;
            }
            case SquareTop:{
                // cutHeightRatio is the project's (originalWidth - originalHeight) /
                // originalWidth, the share of height trimmed for a square layout; SquareTop places
                // the bar just above the line at height*(1 - cutHeightRatio).
                double cutHeightRatio = (VideoProjectManager.getInstance().getProject().originalWidth -
                        VideoProjectManager.getInstance().getProject().originalHeight) /
                        VideoProjectManager.getInstance().getProject().originalWidth;
                Rect location = new Rect(0,
                        (int)(BasicTextLocationHelper.getInstance().height*(1.0-(cutHeightRatio + heightRatio))),
                        (int)(BasicTextLocationHelper.getInstance().width*relativeTs),
                        (int)(BasicTextLocationHelper.getInstance().height*(1.0-cutHeightRatio)));
                canvas.drawRect(location, paintStyle);
                break;
            }
            case SquareButton:{
                // SquareButton uses the same ratio but puts its edges at height*(cutHeightRatio +
                // heightRatio) and height*cutHeightRatio, measured from the top.
                double cutHeightRatio = (VideoProjectManager.getInstance().getProject().originalWidth -
                        VideoProjectManager.getInstance().getProject().originalHeight) /
                        VideoProjectManager.getInstance().getProject().originalWidth;
                Rect location = new Rect(0,
                        (int)(BasicTextLocationHelper.getInstance().height*(cutHeightRatio+heightRatio)),
                        (int)(BasicTextLocationHelper.getInstance().width*relativeTs),
                        (int)(BasicTextLocationHelper.getInstance().height*(cutHeightRatio)));
                canvas.drawRect(location, paintStyle);
                break;
            }
        }
    }

    public void setupPaint(){
        // Reuses an existing Paint, so a restored timer whose paint is null gets a new one, while
        // a live one is only recoloured.
        if (paintStyle == null){
            paintStyle = new Paint();
        }
        paintStyle.setColor(fillcolor);
        paintStyle.setAlpha((int)(alpha*255.0));
    }

    @Override
    public void validate(){
        setupPaint();
    }
}
