// Stand-in for Intel's media-for-mobile (not served here): an audio format (read from a source or wanted for the output).
package mediacomposer;

/**
 * A getter throws IllegalStateException when the source did not report that value.
 */
public class AudioFormatInfo {
    protected String mimeType;
    protected Integer sampleRate;
    protected Integer channelCount;
    protected Integer bitRate;
    protected int aacProfile;

    public AudioFormatInfo(String mimeType, Integer sampleRate, Integer channelCount) {
        this.mimeType = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSampleRate() {
        return FfmpegTool.known(sampleRate, "sample rate");
    }

    public int getChannelCount() {
        return FfmpegTool.known(channelCount, "channel count");
    }

    /** Bits per second. */
    public int getBitRate() {
        return FfmpegTool.known(bitRate, "bit rate");
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setAacProfile(int aacProfile) {
        this.aacProfile = aacProfile;
    }
}
