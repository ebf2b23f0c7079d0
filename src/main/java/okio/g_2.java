/*
 * Read-side byte channel contract extending C_2, with reads of single numbers, byte arrays and
 * strings, skipping, and an InputStream view. Several reads declare EOFException for input that
 * ends early.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface g_2 extends C_2, ReadableByteChannel {
    h_2 A0(long p0) throws EOFException;

    e_2 D();

    byte[] F0();

    boolean H0();

    long J(h_2 p0);

    long K0() throws EOFException;

    long P(h_2 p0);

    String R(long p0);

    String T0(Charset p0);

    h_2 X0() throws EOFException;

    boolean e(long p0);

    String i0();

    byte[] k0(long p0);

    long k1(A_2 p0);

    long p1() throws EOFException;

    InputStream q1();

    int r1(t_2 p0);

    byte readByte();

    int readInt();

    short readShort() throws EOFException;

    void skip(long p0);

    e_2 t();

    void v0(long p0) throws EOFException;
}
