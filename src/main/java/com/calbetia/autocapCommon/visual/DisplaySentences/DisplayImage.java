/*
 * Draws a picture, loaded by file name into the shared image cache, scaled to fit inside the
 * object's placement box with its aspect ratio kept and centred in that box. validate must run
 * before drawing: it resolves the box, fills the cache and computes dest. drawSentenceFrameAtTS
 * then draws into dest on every frame, whatever the timestamp.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;

public class DisplayImage extends DisplayObject {
    public String fileName;
    public int imageWidth;
    public int imageHeight;
    public Rect dest;

    public DisplayImage() {
        super();
        implamentingClassName = this.getClass().getSimpleName();
    }

    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long ts) {
        // Stretches the whole bitmap into dest; the cache entry is the one that validate put
        // there.
        Bitmap image = (Bitmap)DisplayModel.getInstance().imageCache.get(fileName);
        canvas.drawBitmap(image, null, dest, null);
    }

    @Override
    public void validate() {
        validatedlocation();
        Bitmap image;
        // The thumbnail is loaded once per file name and taken from the cache after that.
        if (DisplayModel.getInstance().imageCache.get(fileName) == null) {
            image = VideoProjectManager.getInstance().loadThumbnailPng(fileName);
            DisplayModel.getInstance().imageCache.put(fileName, image);
        } else {
            image = (Bitmap)DisplayModel.getInstance().imageCache.get(fileName);
        }
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        double ratio = imageHeight / (double)imageWidth;
        double locationRatio = maxHeight / (double)maxWidth;

        // fit the image into the location keeping its aspect ratio
        double w,h;
        // Example: a 400x200 image (ratio 0.5) in a 300x300 box (ratio 1) takes the else branch
        // with w 300 and h 150, so dest is (x, y+75, x+300, y+225).
        if (ratio > locationRatio) {
            h = maxHeight;
            w = h / ratio;
        } else {
            w = maxWidth;
            h = w * ratio;
        }

        int l = x + (maxWidth - (int)w)/2;
        int t = y + (maxHeight - (int)h)/2;
        int r = x + (maxWidth - (int)w)/2 + (int)w;
        int b = y + (maxHeight - (int)h)/2 + (int)h;


        dest = new Rect(l,t,r,b);
    }

}
