package timing;

/**
 * Pixel span and time span of one row (a sentence or a gap) of the script panel. The vertical time
 * line and the editor map a scroll position to a time and back with it.
 */
public class RowTiming {

    /** First and last pixel of the row (inclusive), measured from the top of the panel. */
    public int top, bottom;

    /** Accumulated time at the start and the end of the row. */
    public long startTime, endTime;

    /** True for a sentence row, false for a gap. */
    public boolean isSentence;

    /**
     * bottom is inclusive, so this is one less than the row's pixel count: top 0 and bottom 99
     * give 99.
     */
    public int getHeight() {
        return bottom - top;
    }

    /**
     * A gap row has a duration too; it uses the same unit as startTime and endTime.
     */
    public long getDuration() {
        return endTime - startTime;
    }
}
