/*
 * Previews a styled DisplaySentence over a dark gray background in one of two ways: as a
 * pre-rendered looping animation, or by redrawing the sentence at a chosen timestamp.
 * setDisplaySentence stores the sentence, marks it for preview and fitted layout, and calls
 * attachToParent, which sets playing to true. The sentence must be set before buildFrames or play,
 * because both dereference it. buildFrames renders three seconds of frames into an
 * AnimationDrawable shown by a child ImageView, while seekTo stores a timestamp that onDraw
 * renders directly. Both paths publish the preview size through the shared BasicTextLocationHelper
 * singleton before the sentence validates and draws.
 */
package com.calbetia.autocapCommon.visual.previewSentence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

public class SentenceStylePreveiwView extends FrameLayout {
    public boolean playing = false;
    public boolean enabled = true;

    /**
     * Makes onDraw validate the sentence only on its first draw; buildFrames validates separately
     * and leaves this flag untouched.
     */
    boolean sentenceValidated = false;
    /**
     * Size the current frames were rendered at; play compares it with the view size to decide
     * whether to rebuild.
     */
    int previewWidth = 0, previewHeight = 0;
    ImageView imageView;
    View parentView;
    DisplaySentence sentence;

    AnimationDrawable animation;
    Bitmap frameBitmap;
    Canvas frameCanvas; 
    long timestamp;
    private Context context;
    public SentenceStylePreveiwView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void buildFrames()
    {
        animation = new AnimationDrawable();

        // A view not yet laid out reports zero, so frames fall back to 700 by 300 pixels.
        previewWidth = getWidth() > 0? getWidth() : 700;
        previewHeight = getHeight() > 0? getHeight() : 300;

        BasicTextLocationHelper.getInstance().previewModeWidth = previewWidth;
        BasicTextLocationHelper.getInstance().previewModeHeight = previewHeight;
        sentence.validate();//call validate after previeModeWidth and Height are set up correctly
        // Timestamps are in microseconds: 0 to 2,960,000 in steps of 40,000 gives 75 frames, each
        // shown for 40 ms, so one loop spans three seconds.
        for(long startFrameDelta = 0;startFrameDelta < 3000000; startFrameDelta+=40000)
        {

            // Each frame gets its own bitmap because the animation holds on to every one; at 700
            // by 300 in ARGB_8888 that is 840,000 bytes per frame, about 63 MB for all 75.
            frameBitmap = Bitmap.createBitmap(BasicTextLocationHelper.getInstance().previewModeWidth, BasicTextLocationHelper.getInstance().previewModeHeight, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
            frameCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            frameCanvas.drawColor(Color.parseColor("#1d1d1d")); //dark gray background
            sentence.drawSentenceFrameAtTS(frameCanvas, startFrameDelta);
            animation.addFrame(new BitmapDrawable(getResources(),frameBitmap), 40);
        }
        // The previous build's frames are dropped with their view.
        removeView(imageView);
        imageView = new ImageView(context);
        imageView.setImageDrawable(animation);
        animation.start();
        addView(imageView);
    }

    public void seekTo(long positionMicro)
    {
        // Ignored while playing is false, so the timestamp and the drawn frame stay as they were.
        if(playing)
        {
            try
            {
                timestamp = positionMicro;
                invalidate();//redraw the frame of the sentence at that timestamp
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }

        }
    }

    public void showDefaultFrame()
    {
        // 2,500,000 µs is 2.5 s into the three-second preview window.
        seekTo(2500000);
    }





    public void attachToParent()
    {
        try {

            // Fill the parent in both directions; FILL_PARENT is the older name for MATCH_PARENT.
            FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            setLayoutParams(lp);

            parentView = (View) getParent();
            // Setting playing here lets seekTo redraw as soon as a sentence is assigned, before
            // play is ever called.
            playing = true;
        }
        catch (Exception e)
        {
            AnalyticsModel.getInstance().logErrorAndEvent("",e);
        }
    }


    public void play()
    {
        // Rebuild when no frames exist yet or the view has grown past the size the frames were
        // rendered at; shrinking alone does not trigger a rebuild.
        if((animation == null) || (previewWidth < this.getWidth()) || (previewHeight < this.getHeight()))
        {
            buildFrames();
            animation.start();
        }

        if(!playing) {
            playing = true;
            animation.start();
        }
    }

    public void pause()
    {
        if(playing) {
            playing = false;
            if (animation != null)
                animation.stop();
        }
        showDefaultFrame();
    }

    /**
     * Loops while playing is true, calling seekTo with a cursor that advances 40,000 µs every 40
     * ms and wraps at 3,100,000, so 3,080,000 plus 40,000 becomes 20,000.
     */
    private final Runnable playbackRunnable = new Runnable() {

        private int stepMicros = 40000;//microseconds between each frame change
        private long totalMicros = 3100000;
        private long cursorMicros=0;
        @Override
        public void run() {
            try {
                while (playing) {

                    cursorMicros = cursorMicros % totalMicros;
                    try {
                        seekTo(cursorMicros);
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.getMessage());
                    }

                    cursorMicros += stepMicros;
                    Thread.sleep(stepMicros/1000);

                }
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
        }
    };




    public DisplaySentence getDisplaySentence()
    {
        return sentence;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Because of the &&, the shared preview size is replaced only when both width and
            // height differ from the canvas; a change in just one dimension leaves both values as
            // they were.
            if((BasicTextLocationHelper.getInstance().previewModeWidth != canvas.getWidth()) && (BasicTextLocationHelper.getInstance().previewModeHeight != canvas.getHeight())){
                BasicTextLocationHelper.getInstance().previewModeWidth = canvas.getWidth();
                BasicTextLocationHelper.getInstance().previewModeHeight = canvas.getHeight();
            }

            // Validation runs once, after the preview size above has been updated, in the same
            // order buildFrames uses.
            if(!sentenceValidated) {
                sentence.validate();
                sentenceValidated = true;
            }

            canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            canvas.drawColor(Color.parseColor("#1d1d1d")); //dark gray background

            // Draws at the timestamp last stored by seekTo, which stays 0 until seekTo runs while
            // playing.
            sentence.drawSentenceFrameAtTS(canvas, timestamp);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    public void setDisplaySentence(DisplaySentence sentence)
    {
        this.sentence = sentence;
        // Flags are set before attaching so every later validate and draw runs in preview and
        // fit-frame mode.
        this.sentence.previewMode = true;
        this.sentence.fitFrame = true;
        attachToParent();
    }


}
