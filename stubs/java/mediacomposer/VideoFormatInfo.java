// Stand-in for Intel's media-for-mobile (not served here): a video format (read from a source or wanted for the output).
package mediacomposer;

/**
 * Width and height are the coded (unrotated) size; rotation is the clockwise turn shown on playback.
 */
public class VideoFormatInfo {
    protected String mimeType;
    protected int width;
    protected int height;
    /** kbit/s. */
    protected Integer bitRate;
    protected int frameRate = 30;
    protected int iFrameInterval = 1;
    protected int rotation;

    public VideoFormatInfo(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    /** kbit/s; throws IllegalStateException when the source did not report it. */
    public int getBitRate() {
        return FfmpegTool.known(bitRate, "bit rate");
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
