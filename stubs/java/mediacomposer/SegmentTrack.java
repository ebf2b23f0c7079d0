// Stand-in for Intel's media-for-mobile (not served here): one source file of a MediaComposer with the ranges kept from it.
package mediacomposer;

import java.util.ArrayList;
import java.util.List;

import mediasource.TrimRange;

public class SegmentTrack {
    final String path;
    /** 0 means the source's own duration. */
    final long durationUs;
    final List<TrimRange> trimRanges = new ArrayList<>();

    SegmentTrack(String path, long durationUs) {
        this.path = path;
        this.durationUs = durationUs;
    }

    public void addTrimRange(TrimRange range) {
        trimRanges.add(range);
    }
}
