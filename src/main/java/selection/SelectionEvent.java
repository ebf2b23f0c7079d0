package selection;

/**
 * What the editor selected on the time line: the selected item's start and end, and the range it
 * may be moved within (rangeStart..rangeEnd, bounded by its neighbours or the video).
 */
public class SelectionEvent {
    /**
     * Nothing here keeps startTime..endTime inside rangeStart..rangeEnd; whoever fills the fields
     * must keep that rule.
     */
    public long startTime;
    public long endTime;
    public long rangeStart;
    public long rangeEnd;
}
