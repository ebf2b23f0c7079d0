// Stand-in for Intel's media-for-mobile (not served here): creates and configures the MediaCodec decoder for an audio format.
package encoding;

import android.media.MediaCodec;
import android.view.Surface;

import java.io.IOException;

public class CodecBuilder {
    private MediaCodec codec;

    /**
     * Creates a decoder for the format's mime type and configures it; on failure getCodec stays
     * null.
     */
    public void configure(AudioEncoderConfig config, Surface surface, int flags) {
        try {
            codec = MediaCodec.createDecoderByType(config.getMimeType());
            codec.configure(config.getMediaFormat(), surface, null, flags);
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            codec = null;
        }
    }

    public MediaCodec getCodec() {
        return codec;
    }
}
