package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class   DisplayObject {
    /**r custom location of this object*/
    public CustomTextLocation customTextLocation;
    /**r style - the style of text*/
    public DisplaySentence.StyleMode styleMode;
    /**r when should we start display the words*/
    public long startTime;
    /**r when should we stop display the words*/
    public long endTime;
    /**r the edit location of the layer*/
    public DisplaySentence.TextLocationType textLocationType;
    /**r sentence location vars*/
    public int x, y, maxWidth, maxHeight;
    /**r name of the implementing class*/
    public String implamentingClassName;


    public abstract void drawSentenceFrameAtTS(Canvas canvas, long timestamp);

    public Rect getDisplaySentenceLocation()
    {
        return BasicTextLocationHelper.getInstance().getLocation(textLocationType,this);
    }

    /**check if points in this frame rect*/
    public boolean pointsInLocation(float mousex, float mousey) {
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        return ((mousex >= x && mousex < x + maxWidth) &&
                (mousey >= y && mousey < y + maxHeight));
    }

    public void setCTextLocation(Rect bounds) {
        if (customTextLocation == null)
        {
            // The first custom placement switches this object to CustomUniq so later location
            // lookups use its own customTextLocation.
            textLocationType = DisplaySentence.TextLocationType.CustomUniq;
            customTextLocation = new CustomTextLocation();
        }
        // Bounds with any zero edge are ignored, so a rect touching the origin on any side never
        // becomes a custom location.
        if (bounds.bottom != 0 && bounds.top != 0 && bounds.left != 0 && bounds.right != 0)
        {
            customTextLocation.setLocation(bounds);
            validate();
        }
    }

    abstract public void validate();

    public void validatedlocation() {
        // Copies the resolved rect into the plain fields that drawing and hit testing read.
        Rect loc = BasicTextLocationHelper.getInstance().getLocation(textLocationType,this);
        x = loc.left;
        y = loc.top;
        maxWidth = loc.width();
        maxHeight = loc.height();
    }

}
