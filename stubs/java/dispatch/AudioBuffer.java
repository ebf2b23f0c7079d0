// Stand-in for the TarsosDSP-like audio pipeline (not served here): one buffer of PCM as the pipeline passes it on.
package dispatch;

import audiostream.AudioConfig;

public class AudioBuffer {
    private final AudioConfig format;
    private final byte[] bytes;
    private final float[] samples;
    private final double timeStamp;

    AudioBuffer(AudioConfig format, byte[] bytes, float[] samples, double timeStamp) {
        this.format = format;
        this.bytes = bytes;
        this.samples = samples;
        this.timeStamp = timeStamp;
    }

    /** The raw bytes of this buffer. */
    public byte[] getBytes() {
        return bytes;
    }

    /** The samples scaled to [-1, 1), first channel of each frame. */
    public float[] getFloatBuffer() {
        return samples;
    }

    /** Samples (frames) in the buffer, not bytes. */
    public int getBufferSize() {
        return samples.length;
    }

    /** Seconds from the start of the stream to this buffer's first frame. */
    public double getTimeStamp() {
        return timeStamp;
    }

    public AudioConfig getFormat() {
        return format;
    }
}
