/*
 * Base for timed items drawn over a video frame, holding the shared time range, placement box and
 * style. validatedlocation copies the box that BasicTextLocationHelper resolves into x, y,
 * maxWidth and maxHeight. Subclasses read these in validate, and pointsInLocation uses them for
 * hit testing. getLocation and setCTextLocation let an item own a CustomTextLocation that stores
 * its box as frame fractions.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class DisplayObject implements Cloneable {
    public long startTime;
    public long endTime;

    public int x;
    public int y;
    public int maxWidth;
    public int maxHeight;
    public DisplaySentence.TextLocationType textLocationType;
    public CustomTextLocation customTextLocation;

    public DisplaySentence.StyleMode styleMode;
    public String implamentingClassName;
    /**
     * Must run before x, y, maxWidth or maxHeight are used; until it runs again, they keep their
     * last values.
     */
    public void validatedlocation() {
        Rect location = BasicTextLocationHelper.getInstance().getLocation(textLocationType, this);
        x = location.left;
        y = location.top;
        maxWidth = location.width();
        maxHeight = location.height();
    }
    public abstract void validate();
    abstract public void drawSentenceFrameAtTS(Canvas canvas, long ts);
    public boolean previewMode = false;

    /**
     * Object.clone makes a shallow copy, so the clone shares customTextLocation and other
     * references with this object; null is returned if cloning throws.
     */
    @Override
    public Object clone() {
        Object result = null;
        try {
            result = super.clone();
        } catch (Exception e) {
            // ignore this
        }
        return result;

    }

    public Rect getDisplaySentenceLocation() {
        Rect displaySentenceLocation = BasicTextLocationHelper.getInstance().getLocation(textLocationType, this);
        return displaySentenceLocation;
    }

    public boolean pointsInLocation(float x, float y) {
        // The box is half-open: a point on the left or top edge is inside, and one at x + maxWidth
        // or y + maxHeight is not.
        if (x >= this.x && x < this.x + maxWidth && y >= this.y && y < this.y + maxHeight) {
            return true;
        } else {
            return false;
        }
    }

    public Rect getLocation() {
        // A custom box takes priority. In Uniq style, one is created on the first call from the
        // helper's current location, so later changes to the helper's shared location no longer
        // move this item.
        if (customTextLocation != null)
        {
            return customTextLocation.getLocation();
        }
        else if (styleMode == DisplaySentence.StyleMode.Uniq) {
            customTextLocation = new CustomTextLocation();
            customTextLocation.setLocation(BasicTextLocationHelper.getInstance().location);
            return customTextLocation.getLocation();
        }
        else {
            // Returns the helper's own Rect instance, so a caller that changes it changes the
            // shared location.
            return BasicTextLocationHelper.getInstance().location;
        }
    }

    public void setCTextLocation(Rect location) {
        if (customTextLocation == null) {
            // The first call switches the item to CustomUniq even if the Rect below is then
            // rejected.
            textLocationType = DisplaySentence.TextLocationType.CustomUniq;
            customTextLocation = new CustomTextLocation();
        }
        // A Rect with any edge at 0, including one touching the frame's left or top, is ignored;
        // otherwise the box is stored and validate recomputes the subclass layout.
        if (location.bottom != 0 && location.top != 0 && location.left != 0 && location.right != 0 ) {
            customTextLocation.setLocation(location);
            validate();
        }
    }
}
