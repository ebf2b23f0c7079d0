/*
 * Draws a frame around four corner points and turns touch gestures into edits. In Format mode it
 * pans and scales the whole project; otherwise it moves, resizes or pinch-scales the frame and
 * hands the result to DisplayModel.setTextLocation. setupDragableRect must run first: it fills
 * corners and builds four DragHandle objects that hold the very same Point instances, so every
 * handle move also moves the corners that onDraw reads. Handle 0 is top left, 1 bottom left, 2
 * bottom right and 3 top right. Touch state is shared between both touch paths and the
 * ScaleGestureDetector listener, which also sets scaling so onDraw can tint the frame gray.
 */
package com.calbetia.autocapCommon.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayImage;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import app.editor.actions.UndoManager;
import app.editor.actions.VideoProjectAction;

import res.DrawableRes;

import java.util.ArrayList;

public class DragRectView extends View {
	Context context;

	Paint paint;
	Canvas canvas;
	// current point
	int lastX, lastY;
	/**
	 * Scratch rectangle rebuilt from handles 0 and 2 after each move, resize or scale; the same
	 * instance is passed to DisplayModel.setTextLocation every time.
	 */
	Rect dragRect;
	/**
	 * -1 when no handle is grabbed; 1 when handles 0 and 2 drive the shape and 1 and 3 are derived
	 * from them; 2 for the reverse. ACTION_DOWN picks it from the handle that was hit.
	 */
	int resizeMode = -1;
	/**
	 * Serial, and so list index, of the grabbed handle, or -1; ACTION_MOVE resizes only while this
	 * is not -1.
	 */
	private int activeHandle =0;
	/**
	 * Tracks the finger count of the current gesture, so a change can reset lastX/lastY and
	 * lastFingerDistance before any delta is taken.
	 */
	public TouchMode mode = TouchMode.NONE;
	/**
	 * True between onScaleBegin and onScaleEnd; while it is set, onDraw paints the frame gray
	 * instead of white.
	 */
	public boolean scaling = false;
	private ScaleGestureDetector scaleDetector;
	private ArrayList handles;
	/**
	 * Pointer spacing at the last accepted pinch step; ACTION_MOVE scales by the ratio of the new
	 * spacing to this one.
	 */
	float lastFingerDistance;
	/**
	 * Undo action opened on ACTION_DOWN in Format mode and completed with captureNewState on
	 * ACTION_UP, so one pan gesture forms one undo step.
	 */
	VideoProjectAction formatLocation;

	/**
	 * Corner points in handle order. corners[3] stays null until setupDragableRect runs, and
	 * onDraw skips drawing until then.
	 */
	Point corners[] = new Point[4];

	public DragRectView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Euclidean distance between pointers 0 and 1, so call it only while the event holds at least
	 * two pointers; pointers at (0,0) and (30,40) give 50.
	 */
	private float getFingerDistance(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt((x * x + y * y));
	}

/**
 * With no handles yet, onTouchEvent returns false outside Format mode until setupDragableRect
 * runs.
 */
public	void init() {
		paint = new Paint();
		setFocusable(true);
		canvas = new Canvas();
		handles = new ArrayList();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(5f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStrokeWidth(5);
		dragRect = new Rect();
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	/**
	 * A draggable corner that wraps a caller-owned Point, so setX and setY write straight into
	 * that point. The decoded bitmap is used only for its width, which sets the touch radius. Its
	 * serial comes from the shared static instanceCount.
	 */
	public static class DragHandle {

		int serial;
		Bitmap bitmap;
		Point point;
		Context context;

		static public int instanceCount = 0;

		public DragHandle(Context context, int res, Point point) {
			this.serial = DragHandle.instanceCount++;
			bitmap = BitmapFactory.decodeResource(context.getResources(), res);
			this.context = context;
			this.point = point;
		}

		public int getSerial() {
			return serial;
		}

		public int getBitmapWidth() {
			return bitmap.getWidth();
		}

		public int getX() {
			return point.x;
		}

		public int getY() {
			return point.y;
		}

		public void setX(int x) {
			point.x = x;
		}

		public void setY(int y) {
			point.y = y;
		}

	}

	enum TouchMode {
		NONE, OneFinger, TwoFingers
	}

 /**
  * One finger pans the project by adding the finger movement, as a fraction of the
  * BasicTextLocationHelper width and height, to transformX/transformY. Two fingers multiply
  * project.scale by the change in spacing. Each change calls DisplayModel's callback, if set.
  * Exceptions are logged and the event still counts as handled.
  */
 public	boolean onFormatTouch(MotionEvent event) {
		try{final int X = (int) event.getX();
		final int Y = (int) event.getY();
		final int pointerCount = event.getPointerCount();
		// A second finger switches modes here, since the pointer-down action for index 1 never
		// matches the switch below; resetting lastFingerDistance keeps the first pinch step from
		// jumping.
		if (pointerCount > 1 && mode != TouchMode.TwoFingers) {
			lastX = X;
			lastY = Y;
			lastFingerDistance = getFingerDistance(event);
			mode = TouchMode.TwoFingers;
		} else if (pointerCount == 1) {
				// Back to one finger, lastX/lastY restart from the remaining finger so the pan
				// does not leap.
				if (mode == TouchMode.TwoFingers) {
					lastX = X;
					lastY = Y;
				}
				mode = TouchMode.OneFinger;
		}
		scaleDetector.onTouchEvent(event);
		// the raw action is compared, so a pointer index in the upper bits does not match
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE: {
			if(mode == TouchMode.TwoFingers ) {
				final float fingerDistance = getFingerDistance(event);

					if (fingerDistance != lastFingerDistance) {
						// Fingers moving from 200 to 220 px apart multiply scale by 1.1; storing
						// the new spacing makes the next step relative to this one.
						VideoProjectManager.getInstance().getProject().scale*=(fingerDistance/lastFingerDistance);
						if (DisplayModel.getInstance().callback != null)
							DisplayModel.getInstance().callback.onSentenceSplit();
						lastFingerDistance = fingerDistance;
					}
				}else {
				 // A 54 px drag with a width of 1080 adds 0.05 to transformX.
				 VideoProjectManager.getInstance().getProject().transformX += (float)(X- lastX)/BasicTextLocationHelper.getInstance().width;//movePicture from editor
				 VideoProjectManager.getInstance().getProject().transformY += (float) (Y - lastY) / BasicTextLocationHelper.getInstance().height;//movePicture from editor
				 if (  DisplayModel.getInstance().callback != null)
				 DisplayModel.getInstance().callback.onSentenceSplit();
				lastY = Y;
				lastX = X;
			}
		}
			break;
		case MotionEvent.ACTION_DOWN:{
		event.getPointerCount();
			lastX = X;
			lastY = Y;
			activeHandle = -1;
			resizeMode = -1;
			mode = TouchMode.OneFinger;
			// ACTION_UP calls captureNewState on this action, so it must be opened here at the
			// start of each gesture.
			formatLocation = UndoManager.getInstance().projectAction("format_location");

		}
			break;
		case MotionEvent.ACTION_UP: {
			mode = TouchMode.NONE;
			VideoProject vp = VideoProjectManager.getInstance().getProject();
			// Offsets whose magnitude is below 0.05 snap to 0: 0.03 becomes 0, while 0.06 is kept.
			vp.transformX = (Math.abs(VideoProjectManager.getInstance().getProject().transformX)<0.05) ? 0 : VideoProjectManager.getInstance().getProject().transformX;
			VideoProjectManager.getInstance().getProject().transformY = (Math.abs(VideoProjectManager.getInstance().getProject().transformY)<0.05) ? 0 : VideoProjectManager.getInstance().getProject().transformY;
			formatLocation.captureNewState();
			if (  DisplayModel.getInstance().callback != null)
				DisplayModel.getInstance().callback.onSentenceSplit();

		}
		break;

		// Matches only when the raw action carries pointer index 0; a second finger at index 1 is
		// caught by the pointer-count check above instead.
		case MotionEvent.ACTION_POINTER_DOWN: {
			mode = TouchMode.TwoFingers;
			lastX = X;
			 lastY = Y;
			 lastFingerDistance = getFingerDistance(event);

		}
			break;

		}
		return true;}
	catch(Exception e)
	{
		AnalyticsModel.getInstance().logError("",e);
	return true;
	}
	}

	/**
	 * Moves the four handles, and with them the shared corners, onto r and redraws; dragRect and
	 * DisplayModel are left as they were. handles.get(0) throws unless setupDragableRect has built
	 * the handles.
	 */
	public void syncHandles(Rect r) {

		((DragHandle) handles.get(0)).setX(r.left); // anchor top left
		((DragHandle) handles.get(0)).setY(r.top);

		((DragHandle) handles.get(1)).setX(r.left); // anchor bottom left
		((DragHandle) handles.get(1)).setY(r.bottom);

		((DragHandle) handles.get(2)).setX(r.right); // anchor bottom right
		((DragHandle) handles.get(2)).setY(r.bottom);

		((DragHandle) handles.get(3)).setX(r.right); // anchor top right
		((DragHandle) handles.get(3)).setY(r.top);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only after setupDragableRect, never in Format mode, and in Sentences mode only
		// while a sentence is touched. Bounds are the min and max over all four corners.
		if(( DisplayModel.getInstance().touchX!=-1||DisplayModel.getInstance().editorMode!= DisplayModel.EditorMode.Sentences)&& DisplayModel.getInstance().editorMode!= DisplayModel.EditorMode.Format &&corners[3]!=null){
			int left =  corners[0].x;
			int top = corners[0].y;
			int right = corners[0].x;
			int bottom = corners[0].y;
			for (int i=1;i<corners.length;++i) {
				if (left > corners[i].x) left = corners[i].x;
				if (top > corners[i].y) top = corners[i].y;
				if (right < corners[i].x) right = corners[i].x;
				if (bottom < corners[i].y) bottom = corners[i].y;
			}
		// Bracket arm length is a fifth of the shorter side, for example 20 px for a 200 by 100
		// frame.
		int segment = Math.min((bottom-top)/5,(right-left)/5);
		if(scaling)
			paint.setColor(Color.GRAY);
			else
			paint.setColor(Color.WHITE);
		paint.setAlpha((int)(250));
			paint.setStrokeWidth(9);
		Path p = new Path();
			// A touched sentence that is not fitFrame gets a faint marker of four small L shapes
			// near the centre instead of corner brackets.
			try {if( DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.Sentences&&
			(DisplayModel.getInstance().touchX ==-1 ||
					!((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().touchX)).fitFrame)) {
				paint.setStrokeWidth(2);
				paint.setAlpha((int)(100));
				// sep2 and sep4 are negative because top lies above bottom. For a 100 by 100 frame
				// at the origin, one mark runs (25,55) to (45,55) to (45,75), another (25,45) to
				// (45,45) to (45,25), and two mirrored marks sit at x 75 and 55.
				int sep = (right-left)/4;
				int sep2 = (top-bottom)/4;
				int sep3 = (right-left)/5;
				int sep4 = (top-bottom)/5;
				p.moveTo(left+sep, bottom+sep2+sep4);
				p.lineTo(left+sep+sep3, bottom+sep2+sep4);
				p.lineTo(left+sep+sep3, bottom+sep2);
				p.moveTo(left+sep, top-sep2-sep4);
				p.lineTo(left+sep+sep3, top-sep2-sep4);
				p.lineTo(left+sep+sep3, top-sep2);
				p.moveTo(right-sep, top-sep2-sep4);
				p.lineTo(right-sep-sep3, top-sep2-sep4);
				p.lineTo(right-sep-sep3, top-sep2);
				p.moveTo(right-sep, bottom+sep2+sep4);
				p.lineTo(right-sep-sep3, bottom+sep2+sep4);
				p.lineTo(right-sep-sep3, bottom+sep2);
			}else{
					//top left
					p.moveTo(left, top+segment);
					p.lineTo(left, top);
					p.lineTo(left+segment, top);
					//bottom left
					p.moveTo(left, bottom-segment);
					p.lineTo(left, bottom);
					p.lineTo(left+segment, bottom);
					//right bottom
					p.moveTo(right-segment, bottom);
					p.lineTo(right, bottom);
					p.lineTo(right, bottom-segment);
					//top right
					p.moveTo(right, top+segment);
					p.lineTo(right, top);
					p.lineTo(right-segment, top);
			}
			// Each moveTo starts a separate sub-path, so one path holds all the strokes without
			// joining them.
			canvas.drawPath(p,paint);
			// Marker frames stop here; bracketed frames also get a 1 px outline of the whole
			// rectangle.
			if(DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.Sentences &&
					(DisplayModel.getInstance().touchX ==-1 ||
							!((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().touchX)).fitFrame))
				return;
			paint.setStrokeWidth(1);
			canvas.drawRect(left,top,right,bottom,paint);
			}catch (Exception e){
				// Any failure in the sentence lookup or the drawing is logged, and drawing stops
				// for this pass.
				AnalyticsModel.getInstance().logError("dragableRect draw",e);
			}
		}}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Format mode edits the project transform and leaves the frame alone.
		if( DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.Format)
			return onFormatTouch(event);
		try {
			// A selected sentence that is not fitFrame counts as an animation: it can be dragged
			// from anywhere and past the view edges, and its rect goes through validateRect.
			boolean animation = DisplayModel.getInstance().getSelectedSentence()!=null && !DisplayModel.getInstance().getSelectedSentence().fitFrame ;
			// Until setupDragableRect has run there are no handles, and the event is left
			// unconsumed.
			if (handles.size() == 0) return false;

			final int action = event.getAction();
			final int X = (int) event.getX();
			final int Y = (int) event.getY();
			final int pointerCount = event.getPointerCount();
			// Two-finger mode is entered only from one-finger mode, so a gesture must first pass
			// ACTION_DOWN.
			if (pointerCount > 1 && mode == TouchMode.OneFinger) {
				lastX = X;
				lastY = Y;
				lastFingerDistance = getFingerDistance(event);
				mode = TouchMode.TwoFingers;
			} else if (pointerCount == 1 && mode == TouchMode.TwoFingers) {
				lastX = X;
				lastY = Y;
				mode = TouchMode.OneFinger;
			}
			// While the detector reports a pinch, onScale resizes the frame and this whole switch
			// is skipped.
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress()) {
				// the raw action is compared, so a pointer index in the upper bits does not match
				switch (action) {
					case MotionEvent.ACTION_DOWN: {
						// check if touch should resize rect
						event.getPointerCount();
						lastX = X;
						lastY = Y;
						activeHandle = -1;
						resizeMode = -1;
						mode = TouchMode.OneFinger;
						// Searches from the last handle down and takes the first within half the
						// bitmap width of the touch, for example within 30 px for a 60 px bitmap;
						// the break leaves only this loop.
						for (int i = handles.size() - 1; i >= 0; i--) {
							DragHandle l = (DragHandle) handles.get(i);
							final int dx = l.getX() - X;
							final int dy = l.getY() - Y;
							final double distance = Math.sqrt(dx * dx + dy * dy);
							if (distance < l.getBitmapWidth() / 2) {

								activeHandle = l.getSerial();

								// The grabbed handle and its diagonal partner become the drivers:
								// grabbing 1 or 3 derives 0 and 2, and grabbing 0 or 2 derives 1
								// and 3.
								if (activeHandle == 1 || activeHandle == 3) { // anchor bottom left or top
									// right
									resizeMode = 2; // skew
								} else
									resizeMode = 1;
								invalidate();
								break;

							}

							invalidate();

						}
					}
				break;

				case MotionEvent.ACTION_POINTER_DOWN: {
					mode = TouchMode.TwoFingers;
					lastX = X;
					lastY = Y;
					lastFingerDistance = getFingerDistance(event);

				}
				break;

				case MotionEvent.ACTION_MOVE: {
					if(mode == TouchMode.TwoFingers) {
						final float fingerDistance = getFingerDistance(event);

						if (fingerDistance != lastFingerDistance) {

							// Scales about the centre: for a 200 px wide frame and a factor of 1.1
							// the new width is 220 and leftShift is 10, so each side moves out 10
							// px.
							float factor = fingerDistance / lastFingerDistance;
							float right = ((DragHandle) handles.get(3)).getX();
							float left = ((DragHandle) handles.get(0)).getX();

							float newWidth = (right - left) * factor;
							float newHeight = (((DragHandle) handles.get(1)).getY() - ((DragHandle) handles.get(0)).getY()) * factor;
							float leftShift = (newWidth - (((DragHandle) handles.get(3)).getX() - ((DragHandle) handles.get(0)).getX())) / 2;
							float topShift = (newHeight - (((DragHandle) handles.get(1)).getY() - ((DragHandle) handles.get(0)).getY())) / 2;
 						// Text frames keep a 5% margin on every side. A step that would cross it
 						// is dropped with lastFingerDistance unchanged, so the next factor is
 						// measured from the last accepted spacing. Images skip this check.
 						if(!(DisplayModel.getInstance().getSelectedObject() instanceof DisplayImage)) {
							if (((DragHandle) handles.get(3)).getX() + leftShift > (int) (getMeasuredWidth() * 0.95))
								return true;
							if (((DragHandle) handles.get(0)).getX() - leftShift < (int) (getMeasuredWidth() * 0.05))
								return true;
							if (((DragHandle) handles.get(0)).getY() - topShift < (int) (getMeasuredHeight() * 0.05))
								return true;
							if (((DragHandle) handles.get(1)).getY() + topShift > (int) (getMeasuredHeight() * 0.95))
								return true;
							}
							// dragRect comes first, and all four handles are then rewritten from
							// it so they stay one rectangle.
							dragRect.left = ((DragHandle) handles.get(0)).getX() - (int) leftShift;
							dragRect.top = ((DragHandle) handles.get(0)).getY() - (int) topShift;
 						dragRect.right = ((DragHandle) handles.get(2)).getX() + (int) leftShift;
							dragRect.bottom = ((DragHandle) handles.get(2)).getY() + (int) topShift;

							((DragHandle) handles.get(0)).setX(dragRect.left); // anchor top left
							((DragHandle) handles.get(0)).setY(dragRect.top);

							((DragHandle) handles.get(1)).setX(dragRect.left); // anchor bottom left
							((DragHandle) handles.get(1)).setY(dragRect.bottom);

							((DragHandle) handles.get(2)).setX(dragRect.right); // anchor bottom right
							((DragHandle) handles.get(2)).setY(dragRect.bottom);

							((DragHandle) handles.get(3)).setX((dragRect.right)); // anchor top right
							((DragHandle) handles.get(3)).setY((dragRect.top));
							DisplayModel.getInstance().setTextLocation(dragRect);
							lastFingerDistance = fingerDistance;

						}
					}
						// Handle resizing runs in either finger mode whenever a handle is held,
						// except for a touched sentence in Sentences mode that is not fitFrame, or
						// when no sentence is touched.
						if (activeHandle != -1 && ( DisplayModel.getInstance().editorMode!= DisplayModel.EditorMode.Sentences || ( DisplayModel.getInstance().touchX !=-1 && ((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().touchX)).fitFrame))) {
							if(!(DisplayModel.getInstance().getSelectedObject() instanceof DisplayImage)) {
								// Rejects a move that would bring the grabbed handle within 5% of
								// the view size of the opposite sides; on a 1000 px wide view,
								// handle 0 stays at least 50 px left of handle 3.
								switch (activeHandle) {
									case 0:
										if (X > ((DragHandle) handles.get(3)).getX() - (int) (getMeasuredWidth() * 0.05) || Y > ((DragHandle) handles.get(1)).getY() - (int) (getMeasuredHeight() * 0.05))
											return true;
										break;
									case 1:
										if (X > ((DragHandle) handles.get(3)).getX() - (int) (getMeasuredWidth() * 0.05) ||
												Y < ((DragHandle) handles.get(0)).getY() + (int) (getMeasuredHeight() * 0.05))
											return true;
										break;
									case 2:
										if (X < ((DragHandle) handles.get(0)).getX() + (int) (getMeasuredWidth() * 0.05) ||
												Y < ((DragHandle) handles.get(0)).getY() + (int) (getMeasuredHeight() * 0.05))
											return true;
										break;
									case 3:
										if (X < ((DragHandle) handles.get(0)).getX() + (int) (getMeasuredWidth() * 0.05) ||
												Y > ((DragHandle) handles.get(1)).getY() - (int) (getMeasuredHeight() * 0.05))
											return true;
										break;
								}
							}
							((DragHandle) handles.get(activeHandle)).setX(X);
							((DragHandle) handles.get(activeHandle)).setY(Y);

							// Re-derives the other pair so the four points stay an axis-aligned
							// rectangle; after moving handle 0, handle 1 takes its x and handle
							// 2's y.
							if (resizeMode == 1) {
								((DragHandle) handles.get(1)).setX(((DragHandle) handles.get(0)).getX());
								((DragHandle) handles.get(1)).setY(((DragHandle) handles.get(2)).getY());

								((DragHandle) handles.get(3)).setX(((DragHandle) handles.get(2)).getX());
								((DragHandle) handles.get(3)).setY(((DragHandle) handles.get(0)).getY());
							} else {
								((DragHandle) handles.get(0)).setX(((DragHandle) handles.get(1)).getX());
								((DragHandle) handles.get(0)).setY(((DragHandle) handles.get(3)).getY());

								((DragHandle) handles.get(2)).setX(((DragHandle) handles.get(3)).getX());
								((DragHandle) handles.get(2)).setY(((DragHandle) handles.get(1)).getY());
							}
							invalidate();
							dragRect.left = ((DragHandle) handles.get(0)).getX();
							dragRect.top = ((DragHandle) handles.get(0)).getY();

							dragRect.right = ((DragHandle) handles.get(2)).getX();
							dragRect.bottom = ((DragHandle) handles.get(2)).getY();
							DisplayModel.getInstance().setTextLocation(dragRect);

							invalidate();

							return true;

						}

						// Dragging the body needs a touch strictly inside the frame, unless the
						// selection is an animation.
						if ((X > ((DragHandle) handles.get(0)).getX() && X < ((DragHandle) handles.get(2)).getX() &&
								Y > ((DragHandle) handles.get(0)).getY() && Y < ((DragHandle) handles.get(2)).getY())||(animation)) {
							// Deltas run from the last applied point, since lastX/lastY advance
							// only when a move is applied.
							int dx = X - lastX;
							int dy = Y - lastY;
							// The move is all or nothing: it applies only if the whole frame stays
							// inside the view, so with handle 0 at x 5 a dx of -10 is refused.
							// Animations in Sentences mode and images in StaticObjects mode bypass
							// this bound.
							if ((((DragHandle) handles.get(0)).getX() + dx > 0 &&
									((DragHandle) handles.get(0)).getY() + dy > 0 &&
									((DragHandle) handles.get(2)).getX() + dx < getMeasuredWidth() &&
									((DragHandle) handles.get(2)).getY() + dy < getMeasuredHeight()) ||
									(animation&& DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.Sentences)
									|| ( DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.StaticObjects && ( DisplayModel.getInstance().getSelectedObject()  instanceof DisplayImage))) {
								for (int h = 0; h < 4; h++) {
									((DragHandle) handles.get(h)).setX(((DragHandle) handles.get(h)).getX() + dx);
									((DragHandle) handles.get(h)).setY(((DragHandle) handles.get(h)).getY() + dy);
								}
								invalidate();
								dragRect.left = ((DragHandle) handles.get(0)).getX();
								dragRect.top = ((DragHandle) handles.get(0)).getY();

								dragRect.right = ((DragHandle) handles.get(2)).getX();
								dragRect.bottom = ((DragHandle) handles.get(2)).getY();
								// Animations and non-image static objects go through
								// BasicTextLocationHelper.validateRect before the rect is handed
								// on.
								if (animation ||( DisplayModel.getInstance().editorMode== DisplayModel.EditorMode.StaticObjects && !( DisplayModel.getInstance().getSelectedObject() instanceof DisplayImage)))
									BasicTextLocationHelper.getInstance().validateRect(dragRect);
								DisplayModel.getInstance().setTextLocation(dragRect);
								lastY = Y;
								lastX = X;
							}

						}
					}
				break;

				// Only the finger mode is reset; activeHandle keeps its value until the next
				// ACTION_DOWN.
				case MotionEvent.ACTION_UP: {
					mode = TouchMode.NONE;
				}
				break;
			}
		}
			// Every event that reaches here is consumed and causes a redraw, even one that matched
			// no case.
			invalidate();
			return true;
		}
		catch (Exception e)
		{
			AnalyticsModel.getInstance().logError("",e);
			return true;
		}}

	/**
	 * Each callback scales width and height separately by the span ratio since the last accepted
	 * step, capped to 0.9 to 1.1.
	 */
	public final ScaleGestureDetector.OnScaleGestureListener scaleListener
			= new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		private float lastSpanX;
		private float lastSpanY;

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			float spanX = scaleGestureDetector.getCurrentSpanX();
			float spanY = scaleGestureDetector.getCurrentSpanY();

			// A span jump from 100 to 150 px is capped to a ratio of 1.1.
			float ratioX = spanX / lastSpanX;
			float ratioY = spanY / lastSpanY;
			if(ratioX>1.1)
				ratioX = 1.1f;
			if(ratioX<0.9)
				ratioX = 0.9f;
			if(ratioY>1.1)
				ratioY = 1.1f;
			if(ratioY<0.9)
				ratioY = 0.9f;
			float newWidth = (((DragHandle) handles.get(3)).getX() - ((DragHandle) handles.get(0)).getX()) * ratioX;
			float newHeight = (((DragHandle) handles.get(1)).getY() - ((DragHandle) handles.get(0)).getY()) * ratioY;
			float leftShift = 0;
			// Both tests compare newHeight with a tenth of the view width. Above it, the frame
			// grows evenly on both sides. Otherwise the whole change goes right and down, so the
			// top left stays put. With width 200 and a ratio of 1.1, the first gives 10 px a side
			// and the second 20 px on the right.
			if(newHeight>(int) (getMeasuredWidth()*0.1) )
				leftShift = (newWidth - (((DragHandle) handles.get(3)).getX() - ((DragHandle) handles.get(0)).getX())) / 2;
			float topShift = 0;
			if(newHeight>(int) (getMeasuredWidth()*0.1) )
				topShift = (newHeight - (((DragHandle) handles.get(1)).getY() - ((DragHandle) handles.get(0)).getY()))/ 2;
			float rightShift = (leftShift != 0) ? leftShift : newWidth - (((DragHandle) handles.get(3)).getX() - ((DragHandle) handles.get(0)).getX());
			float bottomShift = (topShift != 0) ? topShift : newHeight - (((DragHandle) handles.get(1)).getY() - ((DragHandle) handles.get(0)).getY());
			//keep the rect inside the view
				 if (!(DisplayModel.getInstance().getSelectedObject() instanceof DisplayImage)) {
				// Text frames keep a 5% margin from each view edge. A refused step returns without
				// storing the spans, so the next ratio is still measured from the last accepted
				// span.
				if (((DragHandle) handles.get(3)).getX() + rightShift > (int) (getMeasuredWidth() * 0.95))
					return true;
				if (((DragHandle) handles.get(0)).getX() - leftShift < (int) (getMeasuredWidth() * 0.05))
					return true;
				if (((DragHandle) handles.get(0)).getY() - topShift < (int) (getMeasuredHeight() * 0.05))
					return true;
				if (((DragHandle) handles.get(1)).getY() + bottomShift > (int) (getMeasuredHeight() * 0.95))
					return true;
			}
				// The handles follow dragRect, so all four stay aligned with the new rectangle.
				dragRect.left = ((DragHandle) handles.get(0)).getX() - (int) leftShift;
					dragRect.top = ((DragHandle) handles.get(0)).getY() - (int) topShift;

				dragRect.right = ((DragHandle) handles.get(2)).getX() + (int) rightShift;
				dragRect.bottom = ((DragHandle) handles.get(2)).getY() + (int) bottomShift;

			((DragHandle) handles.get(0)).setX(dragRect.left); // anchor top left
			((DragHandle) handles.get(0)).setY(dragRect.top);

			((DragHandle) handles.get(1)).setX(dragRect.left); // anchor bottom left
			((DragHandle) handles.get(1)).setY(dragRect.bottom);

			((DragHandle) handles.get(2)).setX(dragRect.right); // anchor bottom right
			((DragHandle) handles.get(2)).setY(dragRect.bottom);

			((DragHandle) handles.get(3)).setX((dragRect.right)); // anchor top right
			((DragHandle) handles.get(3)).setY((dragRect.top));
			DisplayModel.getInstance().setTextLocation(dragRect);
			lastSpanX = spanX;
			lastSpanY = spanY;
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			// Seeds the spans so the first onScale ratio starts from where the pinch began.
			lastSpanX = scaleGestureDetector.getCurrentSpanX();
			lastSpanY = scaleGestureDetector.getCurrentSpanY();
			scaling = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
			scaling = false;
		}
	};

 /**
  * Builds four fresh corner points from r, each held by a new DragHandle, with no handle grabbed.
  * Calling it again replaces both the corners and the handle list.
  */
 public void setupDragableRect(Rect r) {
		corners[0] = new Point();
		corners[0].x = r.left;
		corners[0].y = r.top;
		corners[1] = new Point();
		corners[1].x = r.left;
		corners[1].y = r.bottom;
		corners[2] = new Point();
		corners[2].x = r.right;
		corners[2].y = r.bottom;
		corners[3] = new Point();
		corners[3].x = r.right;
		corners[3].y = r.top;
		activeHandle = -1;
		resizeMode = 1;
	// Create our 4 handles for dragging.
		 handles = new ArrayList();
		 // Resetting the static counter gives the four handles serials 0 to 3, equal to their list
		 // indexes, which onTouchEvent uses as activeHandle to index handles.
		 DragHandle.instanceCount = 0;
		for (Point p : corners) handles.add(new DragHandle(getContext(), DrawableRes.dragHandle, p));
	}

}
