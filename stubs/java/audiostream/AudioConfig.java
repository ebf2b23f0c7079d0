// Stand-in for the TarsosDSP-like audio pipeline (not served here): the layout of PCM frames.
package audiostream;

public class AudioConfig {
    private final float sampleRate;
    private final int sampleSizeInBits;
    private final int channels;
    private final boolean signed;
    private final boolean bigEndian;

    public AudioConfig(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) {
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.signed = signed;
        this.bigEndian = bigEndian;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public int getSampleSizeInBits() {
        return sampleSizeInBits;
    }

    public int getChannels() {
        return channels;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }

    /**
     * Bytes of one frame: one sample of every channel, e.g. 2 for 16-bit mono.
     */
    public int getFrameSize() {
        return ((sampleSizeInBits + 7) / 8) * channels;
    }
}
