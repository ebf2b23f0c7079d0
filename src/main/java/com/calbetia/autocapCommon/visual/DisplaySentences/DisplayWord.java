/*
 * Base for one word of caption text, drawn onto a video frame with Android Paint objects built
 * from a StylePack. There is a fill paint and, when the style has a border colour, a stroke paint
 * drawn first as an outline. A word is filled in by a constructor or, for reuse, by a recycle
 * method, from either a WordItem (which sets the emphasized colour and start time) or a plain
 * string. Subclasses supply the timed drawframeAtTS; the shared three-argument version draws at
 * (x*scaleX, y*scaleY) only while the timestamp lies strictly inside the sentence's time range.
 * Both paints are transient and skipped in JSON, so setupPaintFromStylePack rebuilds them from
 * stylePack.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import app.data.AssetLoader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public abstract class DisplayWord {

    public  StylePack stylePack;
    @JsonIgnoreProperties
    public  transient  Paint textPaint;
    @JsonIgnoreProperties
    public  transient  Paint bordertextPaint;
    String text;
    String font;
    public String implamentingClassName;
    public  long endActiveTime;
    public  long startActiveTime;
    public  long endTypeTs = 0;
    public  long startTypeTs = 0;
    long startTS , endTS;
    int x,y;
    double scaleX = 1 , scaleY = 1;
    /**
     * Set to a tenth of the text size by setTextSize, and by drawframeAtTS when there is a border;
     * for example, size 50 gives 5.
     */
    float shadDistance = 10;
    public float SHADOW_DIST = 0.25f;
    public float SHADOW_RAD_PERCENT_X = 0.015f;
    public float SHADOW_RAD_PERCENT_Y = 0.015f;
    public WordItem textWordItem;



    public abstract void drawframeAtTS(Canvas canvas , long ts);

    public DisplayWord () {}

    public DisplayWord (String trdt, StylePack textStyle) {
        try {
            stylePack = textStyle;
            text = trdt;
            textPaint = new Paint();
            textPaint.setTextSize(stylePack.textSize);
            textPaint.setColor(stylePack.getFillColorInt());
            // Android's setShadowLayer takes (radius, dx, dy, colour), so shadow_distance is the
            // blur radius and the offsets scale with text size; shadowRadX 0.015 at size 40 gives
            // an offset of 0.6 pixels.
            textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize, stylePack.getShadowColorInt());
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(AssetLoader.getInstance().getTypeface(stylePack.fontName));
            setupBorderPaint();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logErrorAndEvent("DisplayWord(trdt, StylePack textStyle)  ", e);
        }
    }

    public DisplayWord (WordItem wi, StylePack textStyle) {
        try {
            stylePack = textStyle;
            textPaint = new Paint();
            textPaint.setTextSize(stylePack.textSize);
            // Emphasized words take the style's emphasized colour; every other paint setting is
            // the same.
            if(wi.empazised) {

                textPaint.setColor(stylePack.getEmphasizedColorInt());
            }else{
                textPaint.setColor(stylePack.getFillColorInt());
            }


            textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize, stylePack.getShadowColorInt());

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(AssetLoader.getInstance().getTypeface(stylePack.fontName));
            textWordItem = wi;
            setupBorderPaint();
            text = wi.text;
            startTS = wi.getStartTime();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logErrorAndEvent("DisplayWord(WordItem textWordItem, StylePack textStyle)  ", e);
        }
    }

    public int getSpaceLength() {
        Rect oneBound = new Rect();
        // The width of "i i" minus that of "ii" leaves the width of one space in this paint's font
        // and size.
        textPaint.getTextBounds("i i", 0, 3, oneBound);
        int onespace = oneBound.width();
        textPaint.getTextBounds("ii", 0,2, oneBound);
        int twopace = oneBound.width();
        return onespace - twopace;
    }


    public Rect measureWord(){
        Rect rect = new Rect();
        // getTextBounds gives the tight glyph box relative to the drawing origin on the baseline,
        // so top is usually negative; text must be set before calling.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    public Rect measureText(String trdt) {
        Rect rect = new Rect();
        textPaint.getTextBounds(trdt, 0, trdt.length(), rect);
        return rect;
    }


    /**
     * Only changes the live paints; drawframeAtTS resets both to stylePack.textSize, so this size
     * holds for measuring only until the next draw.
     */
    public void setTextSize(float rSize) {
        textPaint.setTextSize(rSize);
        shadDistance = 0.1f*rSize;
        if (bordertextPaint != null) {
            bordertextPaint.setTextSize(rSize);
        }
    }

    /**
     * Reuses this word for another WordItem, keeping an existing fill paint; unlike the
     * constructor, this method lets exceptions reach the caller.
     */
    public void recycle(WordItem wi, StylePack textStyle) {
        stylePack = textStyle;
        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setTextSize(stylePack.textSize);
        if(wi.empazised) {

            textPaint.setColor(stylePack.getEmphasizedColorInt());
        }else{
            textPaint.setColor(stylePack.getFillColorInt());
        }

        textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize, stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(AssetLoader.getInstance().getTypeface(stylePack.fontName));
        textWordItem = wi;
        setupBorderPaint();
        text = wi.text;
        startTS = wi.getStartTime();
    }

    public void recycle(String trdt, StylePack textStyle) {
        stylePack = textStyle;
        text = trdt;
        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setTextSize(stylePack.textSize);
        textPaint.setColor(stylePack.getFillColorInt());
        textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize, stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(AssetLoader.getInstance().getTypeface(stylePack.fontName));
        // A plain-string recycle takes the StylePack's own border paint object when there is one,
        // and otherwise keeps the previous outline; textWordItem and startTS are left unchanged.
        if (textStyle.getBorderPaint() != null) {
            bordertextPaint = textStyle.getBorderPaint();
        }
    }

    public void drawframeAtTS(Canvas canvas , long ts, DisplaySentence displaySentence){
        // Alpha and size are restored on every frame, so a size set by setTextSize or any alpha
        // left on the paints does not carry into this frame.
        textPaint.setAlpha(255);
        textPaint.setTextSize(stylePack.textSize);
        try {
            if (!(bordertextPaint == null)) {
                bordertextPaint.setAlpha(255);
                bordertextPaint.setTextSize(stylePack.textSize);
            }
        } catch (Exception e) {
            // ignore this
        }
        // Both bounds are exclusive, so nothing is drawn at exactly startTime or endTime.
        if (ts > displaySentence.startTime && ts <  displaySentence.endTime){
            if (bordertextPaint != null) {
                shadDistance = 0.1f*textPaint.getTextSize();
            }
            if (bordertextPaint != null) {
                // The stroke is drawn before the fill, so the fill covers the inner half of the
                // outline.
                canvas.drawText(text, (int)(x*scaleX), (int)(y*scaleY), bordertextPaint);
            }
            canvas.drawText(text, (int)(x*scaleX), (int)(y*scaleY), textPaint);
        }
    }

    /**
     * Rebuilds the border paint from the style, so words rebuilt here keep their outline.
     */
    public void setupPaintFromStylePack() {
        textPaint = new Paint();
        textPaint.setTextSize(stylePack.textSize);
        // Emphasis applies only to words built from a WordItem; a word built from a string always
        // uses the fill colour.
        if (textWordItem != null && textWordItem.empazised) {
            textPaint.setColor(stylePack.getEmphasizedColorInt());
        } else {
            textPaint.setColor(stylePack.getFillColorInt());
        }

        textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX*stylePack.textSize, stylePack.shadowRadY*stylePack.textSize, stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(AssetLoader.getInstance().getTypeface(stylePack.fontName));
        // A fresh border paint, not one carried over from before.
        bordertextPaint = null;
        setupBorderPaint();
    }

    /**
     * Sets the outline paint from stylePack, reusing one already there. An empty borderColor means
     * no outline; a null borderColor still creates a border paint.
     */
    private void setupBorderPaint() {
        if (!"".equals(stylePack.borderColor)) {
            if (bordertextPaint == null){
                bordertextPaint = new Paint();
            }
            bordertextPaint.setTextSize(stylePack.textSize);
            bordertextPaint.setStyle(Paint.Style.STROKE);
            bordertextPaint.setAntiAlias(true);
            bordertextPaint.setTypeface(AssetLoader.getInstance().getTypeface(stylePack.fontName));
            bordertextPaint.setColor(stylePack.getBorderColorInt());
            // Without a positive borderWidth the stroke is 5% of the text size, for example 3
            // pixels at size 60.
            bordertextPaint.setStrokeWidth(stylePack.borderWidth > 0.0 ? stylePack.borderWidth : (stylePack.textSize * 0.05f));
        } else {
            bordertextPaint = null;
        }
    }
}
