/*
 * Draws a bitmap fitted inside its layer's frame. validate must run before drawing. It refreshes
 * the frame, puts the bitmap in the shared cache (loading it through ProjectManager on a miss) and
 * computes dest. Drawing then reads the cache and scales the bitmap into dest, ignoring the
 * timestamp.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.calbetia.kinetictypovid.model.ProjectManager;
import com.calbetia.kinetictypovid.visual.DisplayModel;

public class DisplayImage extends DisplayObject {
    public String fileName;
    /**r image size vars*/
    public int imageWidth;
    /**r image size vars*/
    public int imageHeight;

    /**
     * Target rectangle on the canvas, set by validate; it stays null until validate has run.
     */
    public Rect dest;

    public DisplayImage() {
        implamentingClassName = DisplayImage.class.getSimpleName();
    }

    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long Timestamp) {
        Bitmap image = DisplayModel.getInstance().bitmapCache.get(fileName);
        canvas.drawBitmap(image,null,dest,null);
    }

    @Override
    public void validate() {
        validatedlocation();
        int w, h;

        Bitmap image;
        if ( DisplayModel.getInstance().bitmapCache.get(fileName) == null)
        {
            image = ProjectManager.getInstance().loadBitmap(fileName);
            DisplayModel.getInstance().bitmapCache.put(fileName,image);
        }
        else
            image =  DisplayModel.getInstance().bitmapCache.get(fileName);

        w = image.getWidth();
        h = image.getHeight();
        imageWidth = w;
        imageHeight = h;

        // Height-over-width ratios decide which side of the frame limits the image. For an 800x400
        // image in a 400x300 frame, 0.5 is not above 0.75, so the width stays 400, the height
        // becomes 200 and the image starts 50 px below y.
        double imgRatio = (double)h/(double)w;
        double frameRatio = (double)maxHeight /(double)maxWidth;
        double newImgWidth = maxWidth;
        double newImgHeight = maxHeight;

        if (imgRatio > frameRatio)/*image is relatively taller than the frame - fit to height*/
        {
            newImgWidth = maxHeight / imgRatio;
        }
        else /*fit to width*/
        {
            newImgHeight = maxWidth * imgRatio;
        }

        //r center the image inside the frame
        int startX = x + (maxWidth - (int) newImgWidth)/2;
        int startY = y + (maxHeight - (int) newImgHeight)/2;
        int endX = startX + (int) newImgWidth;
        int endY = startY + (int) newImgHeight;

        dest = new Rect(startX,startY,endX,endY);
    }
}
