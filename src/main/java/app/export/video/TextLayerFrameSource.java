/*
 * Supplies the Media3 overlay bitmap for each frame by drawing the text layer at that frame's
 * presentation time onto a new ARGB_8888 canvas.
 */
package app.export.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;

import androidx.media3.effect.BitmapOverlay;

public class TextLayerFrameSource extends BitmapOverlay {

    @Override
    public Bitmap getBitmap(long presentationTimeUs) {
        // A new bitmap per call, sized from BasicTextLocationHelper, so setSufaceSize must run
        // before export for the overlay to match the frame.
        android.graphics.Bitmap bitmap =  Bitmap.createBitmap(BasicTextLocationHelper.getInstance().width, BasicTextLocationHelper.getInstance().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        TextLayerPlayer.getInstance().drawFrame(canvas, (long) presentationTimeUs);
        return bitmap;
    }
}
