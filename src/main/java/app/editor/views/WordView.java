/*
 * Custom view that draws one word of a sentence row: its text, an optional selection box, an
 * optional underline and an optional pulsing yellow circle. bind must run before the view is
 * drawn, because it sets the text and word item and sizes the view to the measured text width plus
 * one space. select and deselect also add the view to or remove it from DisplayModel's handles.
 * startPulse runs an endless animator that rewrites pulseRadius and redraws; stopPulse ends it.
 */
package app.editor.views;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.editorViews.script.SentenceRow;

public class WordView extends View {

	private String text;
	private WordItem wordItem;
   public boolean underlined;
	private SentenceRow parentSentence;

	/**
	 * Serves as the circle's center y in onDraw and as the largest pulse radius.
	 */
	private int baseRadius = 30;

	public boolean selected = false;
	
	public int textWidth = 100;

	int minWidth = 100;
	
	/**
	 * Starts at 0 (100 minus 100); bind replaces it with the measured width of a space.
	 */
	int spacing = minWidth - textWidth;

	public boolean pressed = false;

   private boolean pulsing = false;

   @Override
   public boolean isSelected() {
	   return selected;
   }
   ValueAnimator pulseAnimator;
   private int pulseRadius = baseRadius;

   int circleOffset = 25;
   
   private enum DragState{
	   DOWN,
	   DRAG,
	   NONE
   }

   private DragState dragState = DragState.NONE;
   
   private float scale = 1.0f;
   
   private float touchDownX = 0.0f;
   private float touchDownY = 0.0f;
   
   private float dragX = 0.0f;
   private float dragY = 0.0f;

   private float lastX = 0.0f;
   private float lastY = 0.0f;
   private float startX = 0.0f;

   /**
    * Sized at 50 px, which fits the 60 px view height with the text baseline at y 40.
    */
   private Paint textPaint = new Paint();
   private Paint selectionPaint;

   public WordView(Context context){
      super(context);
      //set the text paint for word list:
      textPaint.setAntiAlias(false);
      textPaint.setColor(Color.WHITE);
      textPaint.setTextSize(50.0f);
      textPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
      selectionPaint = new Paint();
      selectionPaint.setAntiAlias(false);
      selectionPaint.setColor(Color.parseColor("#80FFD341"));
      // Placeholder 60 by 60 size until bind sets a width from the text.
      setLayoutParams(new com.google.android.flexbox.FlexboxLayout.LayoutParams(60, 60));
      setWillNotDraw(false);
   }

   /**
    * Called from the animator listener in startPulse to store each animated radius.
    */
   static void setPulseRadius(WordView view, int value) {
      view.pulseRadius = value;
   }
 
   public void deselect() {
      selected = false;
		// Keeps DisplayModel's handle set in step with the selected flag; select adds the same
		// view.
		DisplayModel.getInstance().removeHandle(this);
      invalidate();
   }

    public void notifyParentClicked() {
        if (parentSentence != null)
            parentSentence.hideFirstlastButton();
    }
 
   public void select() {
	   selected = true;
       DisplayModel.getInstance().addHandle(this);
       invalidate();
   }

   public void startPulse(){
      pulsing = true;
      // Animates the "Radius" value from 12 up to baseRadius; the key must match the one read in
      // the update listener.
      PropertyValuesHolder radiusProp = PropertyValuesHolder.ofInt("Radius",  12, baseRadius);
      pulseAnimator = new ValueAnimator();  
      pulseAnimator.setValues(radiusProp);
      pulseAnimator.setDuration(500);
      pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      // Infinite repeat with REVERSE makes the circle grow and shrink, each direction taking 500
      // ms.
      pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
      pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
      pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                       @Override
                                       public void onAnimationUpdate(ValueAnimator valueAnimator) {
										   int radius  = (int) valueAnimator.getAnimatedValue("Radius");
										   WordView.setPulseRadius(WordView.this, radius);
										   WordView.this.invalidate();
                                       }
                                    }
      );
      pulseAnimator.start();
      invalidate();
   }

   public void stopPulse(){
	   pulsing = false;
	   // Guards calls made before any startPulse, when no animator exists yet.
	   if (pulseAnimator != null)
		   pulseAnimator.end();
	   invalidate();
   }

   public void detachFromHighlighter() {
	   	// Only acts while pulsing, and then reads parentSentence.panel, so the view must be bound
	   	// to a sentence row by then.
	   	if (pulsing)
	   		parentSentence.panel.removeView(this);
   }

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint;
		super.onDraw(canvas);
		if (pulsing) {
			int radius = pulseRadius;
          	paint = new Paint();
        	paint.setColor(Color.YELLOW);
		paint.setAlpha(200);
          	// Circle centered horizontally over the text at y equal to baseRadius, with the
          	// animated radius.
          	canvas.drawCircle(textWidth/2, baseRadius, radius, paint); 
	    }
		
	    if (selected) {
			// Selection box spans the text width, from y 5 to 58.
			canvas.drawRect(1, 5, 1+textWidth, 58, selectionPaint);
	    }
		canvas.drawText(text, 1, 40, textPaint);
      // Underline needs both the bind flag and the word item's empazised flag.
      if (underlined && wordItem.empazised) {
         canvas.drawLine(1, 55, 1+textWidth, 55, textPaint);
      }
}
	
	public int getParentSentenceIndex() {
		// Returns -1 when no sentence row has been bound.
		return (parentSentence!=null) ? parentSentence.sentenceIndex : -1;
	}
	
	public WordItem getWordItem() {
		return wordItem;
	}

   public void bind(WordItem wordItem, SentenceRow parentSentence, boolean isUnderlined) {
		this.parentSentence = parentSentence;
		this.wordItem = wordItem;
		this.underlined = isUnderlined;
		text = wordItem.text;
		// Width of the text in textPaint, used for the selection box, underline and circle center.
		textWidth = (int) textPaint.measureText(text);
		minWidth = Math.max(textWidth, 100);
		// Measured space width: the width of "A A" minus the width of "AA".
		spacing = (int)textPaint.measureText("A A") - (int)textPaint.measureText("AA");
		// The layout width adds one space to the text, for example 120 plus 14 gives 134, so flex
		// rows keep a gap between words.
		setLayoutParams(new com.google.android.flexbox.FlexboxLayout.LayoutParams(textWidth + spacing, 60));
		invalidate();
	}

	public void notifyParentStateChanged(boolean isShuffleOn, boolean justCheckIsEditable,  boolean hasSelection) {
		if (parentSentence != null)
			parentSentence.applyControlState(isShuffleOn, justCheckIsEditable, hasSelection);
	}

}
