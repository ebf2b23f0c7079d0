// Stand-in for Intel's media-for-mobile (not served here): the video format the composer encodes to.
package encoding;

import android.media.MediaFormat;

import mediacomposer.VideoFormatInfo;

public class VideoEncoderConfig extends VideoFormatInfo {
    protected boolean rotationRender;
    protected MediaFormat format;

    public VideoEncoderConfig(String mimeType, int width, int height) {
        super(mimeType, width, height);
    }

    /** kbit/s. */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    /** Fixes the settings made so far (rotation included) into the encoder's MediaFormat. */
    public void prepareFormat() {
        format = MediaFormat.createVideoFormat(mimeType, width, height);
        if (bitRate != null) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1000);
        }
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        format.setInteger(MediaFormat.KEY_ROTATION, rotation);
    }

    /** The composer always turns the pixels themselves (never only a rotation tag), so this only records the wish. */
    public void enableRotationRender() {
        rotationRender = true;
    }

}
