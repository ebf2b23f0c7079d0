// Stand-in for the TarsosDSP-like audio pipeline (not served here): a source of PCM bytes in a known layout.
package audiostream;

import java.io.IOException;

public interface FrameReader {
    AudioConfig getFormat();

    /**
     * Blocks until at least one byte is there; -1 at the end of the stream.
     */
    int read(byte[] b, int off, int len) throws IOException;

    void close() throws IOException;
}
