// Stand-in for Intel's media-for-mobile (not served here): reads a source's formats with ffprobe and its frames with ffmpeg.
package mediacomposer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import encoding.MediaSourceContext;
import mediasource.SurfaceRef;

public class MediaFormatReader {
    private final MediaSourceContext context;
    private MediaUriSource source;
    private FfmpegTool.Probe probe;
    private SurfaceRef outputSurface;

    public MediaFormatReader(MediaSourceContext context) {
        this.context = context;
    }

    public void setDataSource(MediaUriSource source) throws IOException {
        this.source = source;
        this.probe = FfmpegTool.probe(source.getPath());
    }

    /** Microseconds. */
    public long getDuration() {
        return probe.durationUs;
    }

    /** Null when the source has no audio. */
    public AudioFormatInfo getAudioFormat() {
        return probe.audio;
    }

    /** Null when the source has no video. */
    public VideoFormatInfo getVideoFormat() {
        return probe.video;
    }

    public void setOutputSurface(SurfaceRef surface) {
        this.outputSurface = surface;
    }

    /**
     * Decodes the frame at the given time (microseconds), draws it stretched over the output surface when one is set,
     * and copies as many of its RGBA bytes into the buffer as it has room for.
     */
    public void readFrameAt(long timeUs, ByteBuffer buffer) throws IOException {
        byte[] png = FfmpegTool.run("ffmpeg", "-v", "error", "-ss", String.format(Locale.US, "%.6f", timeUs / 1e6),
                "-i", source.getPath(), "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "pipe:1");
        Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (frame == null) {
            throw new IOException("no frame at " + timeUs + " us in " + source);
        }
        if (outputSurface != null) {
            Canvas canvas = outputSurface.surface.lockCanvas(null);
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            outputSurface.surface.unlockCanvasAndPost(canvas);
        }
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        pixels.flip();
        pixels.limit(Math.min(pixels.limit(), buffer.remaining()));
        buffer.put(pixels);
        frame.recycle();
    }
}
