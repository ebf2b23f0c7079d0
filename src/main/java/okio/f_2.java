/*
 * Write-side byte channel contract extending A_2, whose writing methods return f_2 so calls can be
 * chained, with an explicit flush.
 */
package okio;

import java.nio.channels.WritableByteChannel;

public interface f_2 extends A_2, WritableByteChannel {
    f_2 C0(int p0);

    f_2 E();

    f_2 G(int p0);

    f_2 I0(int p0);

    f_2 Q();

    f_2 W0(long p0);

    f_2 X(String p0);

    f_2 b0(String p0, int p1, int p2);

    long d0(C_2 p0);

    f_2 f1(h_2 p0);

    @Override
    void flush();

    f_2 m0(byte[] p0);

    e_2 t();

    f_2 write(byte[] p0, int p1, int p2);

    f_2 x0(long p0);
}
