// Stand-in for the TarsosDSP-like audio pipeline (not served here): PCM frames read from an InputStream.
package audiostream;

import java.io.IOException;
import java.io.InputStream;

public class StreamFrameReader implements FrameReader {
    private final InputStream stream;
    private final AudioConfig format;

    public StreamFrameReader(InputStream stream, AudioConfig format) {
        this.stream = stream;
        this.format = format;
    }

    @Override
    public AudioConfig getFormat() {
        return format;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
