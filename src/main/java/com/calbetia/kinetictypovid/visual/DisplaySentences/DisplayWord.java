/*
 * Base for a word drawn on the video frame. It keeps the word text, an anchor position, timing,
 * and two Paints built from a StylePack: a fill paint with a shadow and an optional stroke paint
 * for the border. Constructors and the recycle methods configure the paints from a WordItem, which
 * adds the emphasis colour and start time, or from bare text. recycle keeps existing Paint objects
 * so a word can be reused. Subclasses supply the timed drawing. Both paints are transient, so they
 * are not serialized.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import c.d.a.a.p;

import com.calbetia.kinetictypovid.fonts.FontLoader;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

public abstract class DisplayWord {
    String font;
    public @p transient Paint textPaint;
    /**
     * Anchor of the text baseline before scaling; drawing multiplies it by scaleX and scaleY.
     */
    int x,y;
    public String implamentingClassName;
    public long endTypeTs = 0;
    String text;
    public StylePack stylePack;

    public WordItem textWordItem;
    public @p transient Paint bordertextPaint;
    /** when to start type the word in sentence*/
    long startTS/** when to finish type the word in sentence*/, endTS;

    double scaleX = 1,scaleY = 1;

    float shadDistance = 10;

    public float SHADOW_DIST = 0.25f;
    public float SHADOW_RAD_PERCENT_X   = 0.015f;
    public float SHADOW_RAD_PERCENT_Y   = 0.015f;

    public DisplayWord() {
    }

    /**
     * Draws only while timePosition lies strictly between the sentence's start and end times. The
     * border stroke is drawn after the fill so it sits on top.
     */
    public void drawframeAtTS(Canvas canvas, long timePosition, DisplaySentence displaySentence){

        //set text size

        textPaint.setTextSize(stylePack.textSize);
        //draw
        if (timePosition > displaySentence.startTime && timePosition < displaySentence.endTime) {
            canvas.drawText(text, (int)(x * scaleX), (int)(y * scaleY), textPaint);
            if (bordertextPaint!=null)
            {
                shadDistance = textPaint.getTextSize() * 0.1f;
                canvas.drawText(text, (int)(x * scaleX), (int)(y * scaleY), bordertextPaint);
            }
        }
    }

    public abstract void drawframeAtTS(Canvas canvas, long timePosition);

    /**
     * Measures a space as the width of "i i" minus the width of "ii", because getTextBounds
     * reports ink bounds and a lone space has no ink. If "i i" is 30 px and "ii" is 18 px, the
     * space is 12 px.
     */
    public int getSpaceLength() {
        Rect bounds2 = new Rect();
        int textWidth111 = 0;
        textPaint.getTextBounds("i i", 0, 3, bounds2);
        textWidth111 = bounds2.width();

        int textWidth112 = 0;
        textPaint.getTextBounds("ii", 0, 2, bounds2);
        textWidth112 = bounds2.width();
        return textWidth111 - textWidth112;
    }

    /**
     * Returns the ink bounds of the current text at the current paint size; text and textPaint
     * must already be set.
     */
    public Rect measureWord() {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Reconfigures this word for a new WordItem while keeping its Paint objects. Emphasised items
     * get the emphasis colour and others the fill colour. Only startTS comes from the item;
     * callers set endTS and the position.
     */
    public void recycle(WordItem textWordItem, StylePack stylePack) {
        this.stylePack = stylePack;
        if (textPaint == null)
        textPaint = new Paint();

        textPaint.setTextSize(this.stylePack.textSize);
        if (textWordItem.empazised)
            textPaint.setColor(this.stylePack.getEmphasizedColorInt());
        else
            textPaint.setColor(this.stylePack.getFillColorInt());

        // shadow_distance is passed as the blur radius, and the shadow offsets scale with text
        // size. shadowRadX 0.015 at size 40 shifts the shadow 0.6 px.
        textPaint.setShadowLayer(this.stylePack.shadow_distance, this.stylePack.shadowRadX*this.stylePack.textSize, this.stylePack.shadowRadY*this.stylePack.textSize, this.stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
        textPaint.setTypeface(tf);
        this.textWordItem = textWordItem;

        // A border paint exists only when borderColor is not the empty string. Otherwise it is
        // cleared so a reused word does not keep an earlier border. The stroke is 5% of the text
        // size, which is 2 px at size 40.
        if (!"".equals(stylePack.borderColor)) {
            if (bordertextPaint == null) {
                bordertextPaint = new Paint();
            }
            bordertextPaint.setTextSize(this.stylePack.textSize);
            bordertextPaint.setStyle(Paint.Style.STROKE);
            bordertextPaint.setAntiAlias(true);

            Typeface tf1 = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
            bordertextPaint.setTypeface(tf1);
            bordertextPaint.setColor(stylePack.getBorderColorInt());
            bordertextPaint.setStrokeWidth(this.stylePack.textSize * 0.05f);
        }
            else
                bordertextPaint = null;

        //r recreate the word text
        text = textWordItem.text;

        //r recreate the timing
        startTS = textWordItem.getStartTime();
    }

    /**
     * Changes the size on both paints together so the fill and the border stay aligned.
     */
    public void setTextSize(float size)
    {
        textPaint.setTextSize(size);
        shadDistance = 0.1f*size;
        if (bordertextPaint!=null)
        {
            bordertextPaint.setTextSize(size);
        }

    }

    /**
     * Always builds a fresh fill paint and drops the border. Without a WordItem, the plain fill
     * colour is used.
     */
    public void setupPaintFromStylePack()
    {
        textPaint = new Paint();
        textPaint.setTextSize(this.stylePack.textSize);
        if (textWordItem != null) {
            if (textWordItem.empazised)
                textPaint.setColor(this.stylePack.getEmphasizedColorInt());
            else
                textPaint.setColor(this.stylePack.getFillColorInt());
        }
        else
            textPaint.setColor(this.stylePack.getFillColorInt());

        textPaint.setShadowLayer(this.stylePack.shadow_distance, this.stylePack.shadowRadX*this.stylePack.textSize, this.stylePack.shadowRadY*this.stylePack.textSize, this.stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
        textPaint.setTypeface(tf);


        bordertextPaint = null;
    }

    /**
     * Builds the paints the same way recycle does for a WordItem, but always with new Paint
     * objects.
     */
    public DisplayWord(WordItem textWordItem, StylePack stylePack) {
        this.stylePack = stylePack;
        textPaint = new Paint();
        textPaint.setTextSize(this.stylePack.textSize);
        if (textWordItem.empazised)
            textPaint.setColor(this.stylePack.getEmphasizedColorInt());
        else
            textPaint.setColor(this.stylePack.getFillColorInt());

        textPaint.setShadowLayer(this.stylePack.shadow_distance, this.stylePack.shadowRadX*this.stylePack.textSize, this.stylePack.shadowRadY*this.stylePack.textSize, this.stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
        textPaint.setTypeface(tf);
        this.textWordItem = textWordItem;

        if (!"".equals(stylePack.borderColor)) {
            if (bordertextPaint == null) {
                bordertextPaint = new Paint();
            }
            bordertextPaint.setTextSize(this.stylePack.textSize);
            bordertextPaint.setStyle(Paint.Style.STROKE);
            bordertextPaint.setAntiAlias(true);

            Typeface tf1 = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
            bordertextPaint.setTypeface(tf1);
            bordertextPaint.setColor(stylePack.getBorderColorInt());
            bordertextPaint.setStrokeWidth(this.stylePack.textSize * 0.05f);
        }
            else
                bordertextPaint = null;

        //r recreate the word text
        text = textWordItem.text;

        //r recreate the timing
        startTS = textWordItem.getStartTime();
    }
    /**
     * Reuses the word for plain text, with no emphasis colour and no timing. The border paint is
     * replaced only when the style pack supplies one; otherwise the previous border paint stays in
     * use.
     */
    public void recycle(String text, StylePack stylePack) {
        this.stylePack = stylePack;
        this.text = text;
        if (textPaint == null)
        textPaint = new Paint();

        textPaint.setTextSize(this.stylePack.textSize);
        textPaint.setColor(this.stylePack.getFillColorInt());
        textPaint.setShadowLayer(this.stylePack.shadow_distance, this.stylePack.shadowRadX*this.stylePack.textSize, this.stylePack.shadowRadY*this.stylePack.textSize, this.stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
        textPaint.setTypeface(tf);
        if (stylePack.getBorderPaint() != null) {
            bordertextPaint = stylePack.getBorderPaint();
        }
    }


    /**
     * Builds a plain-text word with the same border rule as the WordItem variant; startTS stays 0.
     */
    public DisplayWord(String text, StylePack stylePack) {

        this.stylePack = stylePack;
        this.text = text;
        textPaint = new Paint();
        textPaint.setTextSize(this.stylePack.textSize);
        textPaint.setColor(this.stylePack.getFillColorInt());
        textPaint.setShadowLayer(this.stylePack.shadow_distance, this.stylePack.shadowRadX*this.stylePack.textSize, this.stylePack.shadowRadY*this.stylePack.textSize, this.stylePack.getShadowColorInt());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
        textPaint.setTypeface(tf);
        if (!"".equals(stylePack.borderColor)) {
            if (bordertextPaint == null) {
                bordertextPaint = new Paint();
            }
            bordertextPaint.setTextSize(this.stylePack.textSize);
            bordertextPaint.setStyle(Paint.Style.STROKE);
            bordertextPaint.setAntiAlias(true);

            Typeface tf1 = FontLoader.getInstance().loadTypeface(this.stylePack.fontName);
            bordertextPaint.setTypeface(tf1);
            bordertextPaint.setColor(stylePack.getBorderColorInt());
            bordertextPaint.setStrokeWidth(this.stylePack.textSize * 0.05f);
        }
        else
            bordertextPaint = null;

    }
}
