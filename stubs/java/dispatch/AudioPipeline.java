// Stand-in for the TarsosDSP-like audio pipeline (not served here): reads a FrameReader in buffers and hands each to its processors.
package dispatch;

import audiostream.AudioConfig;
import audiostream.FrameReader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioPipeline implements Runnable {
    private final FrameReader reader;
    private final int bufferSize;
    private final int overlap;
    private final List<AudioProcessor> processors = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    /**
     * bufferSize and overlap count frames; overlap frames of each buffer are repeated at the start
     * of the next one.
     */
    public AudioPipeline(FrameReader reader, int bufferSize, int overlap) {
        this.reader = reader;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    public AudioConfig getFormat() {
        return reader.getFormat();
    }

    public void addProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    /**
     * Reads until the end of the stream or stop(), then tells every processor it is finished. A
     * last, shorter buffer is passed on as it is.
     */
    @Override
    public void run() {
        AudioConfig format = reader.getFormat();
        int frameSize = format.getFrameSize();
        int step = Math.max(1, bufferSize - overlap);
        byte[] buffer = new byte[bufferSize * frameSize];
        int filled = 0;
        long framesConsumed = 0;
        try {
            while (!stopped) {
                int n = reader.read(buffer, filled, buffer.length - filled);
                if (n < 0) {
                    break;
                }
                filled += n;
                if (filled < buffer.length) {
                    continue;
                }
                dispatch(format, buffer, filled, framesConsumed);
                framesConsumed += step;
                int keep = overlap * frameSize;
                System.arraycopy(buffer, buffer.length - keep, buffer, 0, keep);
                filled = keep;
            }
            int keep = overlap * frameSize;
            if (!stopped && filled > keep) {
                dispatch(format, buffer, filled - filled % frameSize, framesConsumed);
            }
        } catch (IOException e) {
            // A closed or broken stream ends the run like its end does.
        } finally {
            for (AudioProcessor p : processors) {
                p.processingFinished();
            }
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void dispatch(AudioConfig format, byte[] buffer, int length, long firstFrame) {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        AudioBuffer audioBuffer = new AudioBuffer(format, bytes, toFloats(format, bytes),
                firstFrame / (double) format.getSampleRate());
        for (AudioProcessor p : processors) {
            if (!p.process(audioBuffer)) {
                break;
            }
        }
    }

    /** 16-bit signed PCM to floats, first channel of each frame. */
    private static float[] toFloats(AudioConfig format, byte[] bytes) {
        int frameSize = format.getFrameSize();
        float[] out = new float[bytes.length / frameSize];
        for (int i = 0; i < out.length; i++) {
            int o = i * frameSize;
            int lo, hi;
            if (format.isBigEndian()) {
                hi = bytes[o];
                lo = bytes[o + 1] & 0xff;
            } else {
                lo = bytes[o] & 0xff;
                hi = bytes[o + 1];
            }
            out[i] = (short) ((hi << 8) | lo) / 32768f;
        }
        return out;
    }

    /** Ends run() after the buffer being handled; the reader is closed. */
    public void stop() {
        stopped = true;
        try {
            reader.close();
        } catch (IOException ignored) {
        }
    }
}
