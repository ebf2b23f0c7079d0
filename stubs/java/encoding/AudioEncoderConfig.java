// Stand-in for Intel's media-for-mobile (not served here): an audio format as a MediaFormat, for the decoder that AudioDecoder builds and the audio the composer encodes to.
package encoding;

import android.media.MediaFormat;

import mediacomposer.AudioFormatInfo;

public class AudioEncoderConfig extends AudioFormatInfo {
    protected MediaFormat format;

    public AudioEncoderConfig(String mimeType, int sampleRate, int channelCount) {
        super(mimeType, sampleRate, channelCount);
    }

    /**
     * Wraps a track format as read by MediaExtractor; the format is handed to the codec as it is.
     */
    public AudioEncoderConfig(MediaFormat format) {
        super(format.getString(MediaFormat.KEY_MIME),
                format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : null,
                format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : null);
        this.format = format;
    }

    /**
     * The wrapped format, or one built from mime type, rate, channels, bit rate and AAC profile.
     */
    public MediaFormat getMediaFormat() {
        if (format != null) {
            return format;
        }
        MediaFormat f = MediaFormat.createAudioFormat(mimeType, getSampleRate(), getChannelCount());
        if (bitRate != null) {
            f.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        }
        if (aacProfile != 0) {
            f.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
        }
        return f;
    }
}
