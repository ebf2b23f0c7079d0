// Stand-in for Intel's media-for-mobile (not served here): renders the source with the app's captions burnt in,
// drawing each frame's caption layer with the app's own TextLayerFrameSource and handing the encoding to Debian's ffmpeg.
package mediacomposer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.export.video.TextLayerFrameSource;
import com.calbetia.autocapCommon.m4m.domain.FileSegment;
import effects.RotationConfig;
import encoding.MediaSourceContext;
import encoding.VideoEncoderConfig;
import mediasource.TrimRange;

/**
 * start() runs on a worker thread: onMediaStart, onMediaProgress (0..1) per frame handed over, then onMediaDone, or
 * onError with ffmpeg's message, or after stop() onMediaStop and then onMediaDone (the file ends where the render was
 * stopped, as a muxer closes it; the export screen leaves its rendering state on onMediaDone). The source is turned by
 * the rotation effects and fitted (letterboxed) into the target size; a source without video gets a black picture, an
 * image is held for the duration.
 */
public class MediaComposer {
    private final MediaSourceContext context;
    private final ComposerCallback callback;
    private final List<SegmentTrack> sources = new ArrayList<>();
    private final Map<Integer, FileSegment> trackSegments = new LinkedHashMap<>();
    private final List<RotationConfig> videoEffects = new ArrayList<>();
    private String targetFile;
    private VideoEncoderConfig videoFormat;
    private AudioFormatInfo audioFormat;
    private volatile boolean stopped;
    private volatile Process process;

    public MediaComposer(MediaSourceContext context, ComposerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void addSourceFile(String path) {
        sources.add(new SegmentTrack(path, 0));
    }

    public void addSourceFile(String path, long durationUs, int width, int height) {
        sources.add(new SegmentTrack(path, durationUs));
    }

    public void addImageSource(String path, long durationUs, int width, int height) {
        sources.add(new SegmentTrack(path, durationUs));
    }

    public void addSourceUri(MediaUriSource uri) {
        addSourceFile(uri.getPath());
    }

    public List<SegmentTrack> getSourceFiles() {
        return sources;
    }

    public void setTargetFile(String path) {
        this.targetFile = path;
    }

    public void setTargetVideoFormat(VideoEncoderConfig format) {
        this.videoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormatInfo format) {
        this.audioFormat = format;
    }

    /** Limits the output to the segment (milliseconds) when it is not empty. */
    public void setTrackSegment(int track, FileSegment segment) {
        trackSegments.put(track, segment);
    }

    public void addVideoEffect(RotationConfig effect) {
        videoEffects.add(effect);
    }

    public void start() {
        stopped = false;
        new Thread(this::run, "MediaComposer").start();
    }

    /** Stops a running render: ffmpeg is ended (it closes the file so far), then onMediaStop and onMediaDone. */
    public void stop() {
        stopped = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    private void run() {
        callback.onMediaStart();
        try {
            compose();
        } catch (Exception e) {
            if (!stopped) {
                callback.onError(e);
                return;
            }
        }
        if (stopped) {
            callback.onMediaStop();
        }
        callback.onMediaDone();
    }

    /**
     * The ffmpeg name of the byte order copyPixelsToBuffer gives for the config: the graphics library keeps 8888
     * pixels in its own order (RGBA on Android, BGRA on some hosts), so a pixel of known colour is copied to see it.
     */
    private static String pixelFormat(Bitmap.Config config) {
        Bitmap probe = Bitmap.createBitmap(1, 1, config);
        probe.eraseColor(Color.argb(0xff, 0xcc, 0x99, 0x66));
        ByteBuffer bytes = ByteBuffer.allocate(4);
        probe.copyPixelsToBuffer(bytes);
        probe.recycle();
        StringBuilder format = new StringBuilder();
        for (byte value : bytes.array()) {
            format.append(value == (byte) 0xcc ? 'r' : value == (byte) 0x99 ? 'g' : value == (byte) 0x66 ? 'b' : 'a');
        }
        return format.toString();
    }

    private void compose() throws IOException {
        // Only the first added source is rendered, whereas media-for-mobile's composer joins all
        // added source files one after another.
        SegmentTrack source = sources.get(0);
        FfmpegTool.Probe probe = FfmpegTool.probe(source.path);
        long startUs = 0;
        long endUs = source.durationUs > 0 ? source.durationUs : probe.durationUs;
        for (TrimRange range : source.trimRanges) {
            startUs = Math.max(startUs, range.startUs);
            endUs = Math.min(endUs, range.endUs);
        }
        for (FileSegment segment : trackSegments.values()) {
            if (segment.end > segment.start) {
                startUs = Math.max(startUs, segment.start * 1000);
                endUs = Math.min(endUs, segment.end * 1000);
            }
        }
        String seconds = String.format(Locale.US, "%.6f", (endUs - startUs) / 1e6);
        String start = String.format(Locale.US, "%.6f", startUs / 1e6);

        // The target is given in coded size; a 90/270 rotation makes the shown picture the other way round.
        int fps = videoFormat != null && videoFormat.frameRate > 0 ? videoFormat.frameRate : 30;
        int width = videoFormat != null ? videoFormat.width : probe.video.width;
        int height = videoFormat != null ? videoFormat.height : probe.video.height;
        if (videoFormat != null && videoFormat.rotation % 180 != 0) {
            int swap = width;
            width = height;
            height = swap;
        }
        width -= width % 2;
        height -= height % 2;
        int turn = 0;
        for (RotationConfig effect : videoEffects) {
            turn += effect.degrees;
        }
        turn = ((turn % 360) + 360) % 360;

        TextLayerFrameSource captions = new TextLayerFrameSource();
        Bitmap frame = captions.getBitmap(startUs);
        int layerWidth = frame.getWidth();
        int layerHeight = frame.getHeight();

        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        int audioInput;
        String picture;
        if (probe.video == null) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=black:s=" + width + "x" + height + ":r=" + fps + ":d=" + seconds,
                    "-ss", start, "-t", seconds, "-i", source.path));
            audioInput = 1;
            picture = "[0:v]";
        } else if (probe.isImage) {
            command.addAll(Arrays.asList("-loop", "1", "-framerate", String.valueOf(fps), "-t", seconds, "-i", source.path));
            audioInput = -1;
            picture = "[0:v]";
        } else {
            // With rotation effects the source is turned by them alone; without, ffmpeg turns it by its rotation tag.
            if (!videoEffects.isEmpty()) {
                command.add("-noautorotate");
            }
            command.addAll(Arrays.asList("-ss", start, "-t", seconds, "-i", source.path));
            audioInput = 0;
            picture = "[0:v]" + (turn == 90 ? "transpose=1," : turn == 180 ? "hflip,vflip," : turn == 270 ? "transpose=2," : "");
        }
        int layerInput = audioInput == 1 ? 2 : 1;
        command.addAll(Arrays.asList("-f", "rawvideo", "-pix_fmt", pixelFormat(frame.getConfig()), "-s", layerWidth + "x" + layerHeight, "-r", String.valueOf(fps), "-i", "pipe:0"));
        String size = width + ":" + height;
        command.addAll(Arrays.asList("-filter_complex",
                picture + "scale=" + size + ":force_original_aspect_ratio=decrease,pad=" + size + ":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=" + fps + "[bg];"
                        + "[" + layerInput + ":v]scale=" + size + "[layer];"
                        + "[bg][layer]overlay=0:0:alpha=premultiplied:eof_action=pass,format=yuv420p[v]",
                "-map", "[v]"));
        boolean hevc = videoFormat != null && "video/hevc".equals(videoFormat.mimeType);
        command.addAll(Arrays.asList("-c:v", hevc ? "libx265" : "libx264", "-r", String.valueOf(fps)));
        if (videoFormat != null) {
            command.addAll(Arrays.asList("-b:v", (videoFormat.bitRate != null ? videoFormat.bitRate : 10000) + "k", "-g", String.valueOf(Math.max(1, fps * videoFormat.iFrameInterval))));
        }
        if (audioInput >= 0 && probe.audio != null) {
            command.addAll(Arrays.asList("-map", audioInput + ":a", "-c:a", "aac"));
            if (audioFormat != null && audioFormat.bitRate != null) {
                command.addAll(Arrays.asList("-b:a", String.valueOf(audioFormat.bitRate)));
            }
            if (audioFormat != null && audioFormat.sampleRate != null) {
                command.addAll(Arrays.asList("-ar", String.valueOf(audioFormat.sampleRate)));
            }
            if (audioFormat != null && audioFormat.channelCount != null) {
                command.addAll(Arrays.asList("-ac", String.valueOf(audioFormat.channelCount)));
            }
        }
        command.addAll(Arrays.asList("-t", seconds, "-movflags", "+faststart", "-f", "mp4", targetFile));

        File log = File.createTempFile("ffmpeg", ".log");
        try {
            process = new ProcessBuilder(command).redirectError(log).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (stopped) {
                process.destroy();
            }
            long frames = Math.max(1, Math.round((endUs - startUs) / 1e6 * fps));
            ByteBuffer pixels = ByteBuffer.allocate(layerWidth * layerHeight * 4);
            int lastPercent = -1;
            try (OutputStream out = new BufferedOutputStream(process.getOutputStream(), 1 << 20)) {
                for (long i = 0; i < frames && !stopped; i++) {
                    if (frame == null) {
                        frame = captions.getBitmap(startUs + i * 1000000L / fps);
                    }
                    pixels.clear();
                    frame.copyPixelsToBuffer(pixels);
                    out.write(pixels.array(), 0, pixels.capacity());
                    frame.recycle();
                    frame = null;
                    int percent = (int) ((i + 1) * 100 / frames);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onMediaProgress(percent / 100f);
                    }
                }
            } catch (IOException e) {
                // ffmpeg ended early (an error or stop()); its exit code and log tell which.
            }
            int code = FfmpegTool.waitFor(process);
            if (!stopped && (code != 0 || !new File(targetFile).exists())) {
                throw new IOException("ffmpeg failed (" + code + "): " + FfmpegTool.tail(log));
            }
        } finally {
            process = null;
            log.delete();
        }
    }
}
