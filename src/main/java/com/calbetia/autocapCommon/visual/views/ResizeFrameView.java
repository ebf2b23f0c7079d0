/*
 * Turns touches into edits of the current project's transform: one finger drags transformX and
 * transformY, two fingers pinch to change scale, and lifting the finger snaps offsets near zero
 * back to the centre. Each event first sets gestureMode from the pointer count, then feeds the
 * ScaleGestureDetector, then dispatches on the action. Every change is written straight into the
 * project held by VideoProjectManager, followed by onPlaybackUpdate so the preview redraws. lastX,
 * lastY and pinchSpan carry the previous position and finger distance between events, and they are
 * reset whenever the mode changes so that deltas do not jump.
 */
package com.calbetia.autocapCommon.visual.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;

public class ResizeFrameView extends View {


            Paint paint;
            Canvas canvas;   // declare the canvas object


            /**
             * context is stored before initView runs, because initView builds the
             * ScaleGestureDetector with it. The scaleListener field initializer has already run by
             * this point.
             */
            public ResizeFrameView(Context c, AttributeSet attrs) {
                super(c, attrs);
                context = c;

                initView();


            }


        /**
         * Straight-line distance between pointers 0 and 1; for example, (300, 400) and (0, 0) give
         * 500. getX(1) fails when there is only one pointer, so this is only reached for events
         * that carry two.
         */
        private float getPointerDistance(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);

            return (float) Math.sqrt(x * x + y * y);
        }


            public void initView() {


                paint = new Paint();
                this.setFocusable(true);
                // initialise the canvas
                canvas = new Canvas();
                // set anti alias so it smooths the lines
                paint.setAntiAlias(true);
                paint.setDither(true);
                // the join of the lines will be smooth
                paint.setStrokeJoin(Paint.Join.ROUND);
                // the width of the line is 5px
                paint.setStrokeWidth(5);
                // this stops it from automatically filling in the shape
                paint.setStyle(Paint.Style.STROKE);
                // set the colour to white
                paint.setColor(Color.parseColor("#ffffff"));
                // set the width to 5
                paint.setStrokeWidth(5);

                bounds = new Rect();


                // Needs context and scaleListener to be set already, which the constructor
                // guarantees.
                scaleDetector = new ScaleGestureDetector(context, scaleListener);

            }

            Rect bounds;
            Context context;
            /**
             * Pixel position of the previous handled event; drag deltas are measured from it.
             */
            int lastX;
            int lastY;

    /**
     * Finger distance at the last applied scale step; the next step divides by it.
     */
    float pinchSpan;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                try {


                    int action = event.getAction();
                    // getX() and getY() read pointer index 0, so drags follow the first finger.
                    int evX = (int) event.getX();
                    int evY = (int) event.getY();

                    int pointerCount = event.getPointerCount();


                    // The mode is set before the switch. Entering two-finger mode records the
                    // starting span and position. Dropping back to one finger re-bases lastX and
                    // lastY, so the remaining finger's next move does not add the gap between the
                    // two fingers. This also means that a MOVE handled in TwoFingers mode always
                    // carries two pointers.
                    if (pointerCount > 1){
                        if (gestureMode != GestureMode.TwoFingers) {
                            lastX = evX;
                            lastY = evY;
                            pinchSpan = getPointerDistance(event);
                            gestureMode = GestureMode.TwoFingers;
                        }
                    }else if (pointerCount == 1) {
                        if (gestureMode == GestureMode.TwoFingers) {
                            lastX = evX;
                            lastY = evY;
                        }
                        gestureMode = ResizeFrameView.GestureMode.OneFinger;
                    }

                    // Every event is fed to the detector, but its listener only tracks spans and
                    // the scaling flag; the scale itself is computed under ACTION_MOVE below.
                    scaleDetector.onTouchEvent(event);



                    switch (action) {
                        // A new gesture starts: the position is re-based and the pointer
                        // bookkeeping cleared.
                        case (MotionEvent.ACTION_DOWN):

                            int pointerId = event.getPointerCount();
                            lastX = evX;
                            lastY = evY;
                            pointerIndex = -1;
                            activePointerId = -1;
                            gestureMode = GestureMode.OneFinger;


                            break;

                        // Offsets are fractions of the text area size, so 0.05 is 5% of its width
                        // or height. For example, 0.03 or -0.03 becomes 0, while 0.07 and -0.07
                        // are kept.
                        case (MotionEvent.ACTION_UP):


                            // snap back to the centre when close to it
                            if (Math.abs(VideoProjectManager.getInstance().getProject().transformX) < 0.05){
                                VideoProjectManager.getInstance().getProject().transformX = 0;
                            }else {
                                VideoProjectManager.getInstance().getProject().transformX =
                                        VideoProjectManager.getInstance().getProject().transformX;
                            }

                            if (Math.abs(VideoProjectManager.getInstance().getProject().transformY) < 0.05){
                                VideoProjectManager.getInstance().getProject().transformY = 0;
                            }else {
                                VideoProjectManager.getInstance().getProject().transformY =
                                        VideoProjectManager.getInstance().getProject().transformY;
                            }



                            // NONE lets the next touch start from a clean state.
                            gestureMode = GestureMode.NONE;

                            break;

                        case (MotionEvent.ACTION_MOVE):
                            // The ratio of the new distance to the previous one multiplies the
                            // scale. For example, a span going from 200 to 220 gives 1.1, so a
                            // scale of 1.0 becomes 1.1. Storing newDist makes each step relative,
                            // so the steps compound to the overall span ratio. An unchanged
                            // distance is skipped and causes no redraw.
                            if (gestureMode == GestureMode.TwoFingers) {

                                float newDist = getPointerDistance(event);
                                if (newDist != pinchSpan) {
                                    float scaleFactor = (float) (newDist / pinchSpan);

                                    VideoProjectManager.getInstance().getProject().scale =
                                            (float)(VideoProjectManager.getInstance().getProject().scale *
                                                    scaleFactor);

                                    if (VideoProjectManager.getInstance().playbackCallbacks != null) {
                                        VideoProjectManager.getInstance().playbackCallbacks.onPlaybackUpdate();
                                    }

                                    pinchSpan = newDist;
                                }

                            }else {

                                // The pixel delta divided by the text area width gives a
                                // normalised offset; for example, 54 px on a 1080 px wide area
                                // adds 0.05.
                                float dx = evX - lastX;

                                VideoProjectManager.getInstance().getProject().transformX =
                                        VideoProjectManager.getInstance().getProject().transformX +
                                                dx / BasicTextLocationHelper.getInstance().width;


                                // Both operands are cast to float so that the integer pixel
                                // difference is not truncated by integer division.
                                VideoProjectManager.getInstance().getProject().transformY =
                                        VideoProjectManager.getInstance().getProject().transformY +
                                                (float) (evY - lastY)/((float) (BasicTextLocationHelper.getInstance().height));

                                if (VideoProjectManager.getInstance().playbackCallbacks != null) {
                                    VideoProjectManager.getInstance().playbackCallbacks.onPlaybackUpdate();
                                }

                                // Moving the last position forward after applying the delta makes
                                // each move add only its own motion.
                                lastY = evY;
                                lastX = evX;
                            }


                            break;

                        // Another finger landing re-bases the position and the starting span for
                        // the pinch.
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            gestureMode = GestureMode.TwoFingers;
                            lastX = evX;
                            lastY = evY;
                            pinchSpan = getPointerDistance(event);
                            break;
                        }


                    }



                } catch (Exception ex) {
                    // An exception is logged and the event is still consumed. Returning true keeps
                    // the rest of the gesture's events coming to this view.
                    AnalyticsModel.getInstance().logError("", ex);
                }

                return true;
            }

    enum GestureMode {
        NONE, OneFinger, TwoFingers
    }

    public GestureMode gestureMode = GestureMode.NONE;

                int activePointerId = -1;

                private int pointerIndex = 0;



    // Scale detection
    private ScaleGestureDetector scaleDetector;
    /**
     * True between onScaleBegin and onScaleEnd.
     */
    public boolean scaling = false;

    /**
     * Only records the current spans and the scaling flag. Returning true from onScaleBegin lets
     * the detector go on with the gesture.
     */
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                private float spanX;
                private float spanY;

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float spanX = detector.getCurrentSpanX();
                    float spanY = detector.getCurrentSpanY();

                    this.spanX = spanX;
                    this.spanY = spanY;

                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    this.spanX = detector.getCurrentSpanX();
                    this.spanY = detector.getCurrentSpanY();

                    scaling = true;


                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    scaling = false;
                }
            };


}
