package io;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads everything a Reader gives into one string.
 */
public class StreamReader {

    public static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
