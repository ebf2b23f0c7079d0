// Stand-in for Intel's media-for-mobile (not served here): a range of a source track kept in the output, in microseconds.
package mediasource;

public class TrimRange {
    public final long startUs;
    public final long endUs;

    public TrimRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
