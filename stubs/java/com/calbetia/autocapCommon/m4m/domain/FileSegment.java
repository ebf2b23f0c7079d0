// Stand-in for Intel's media-for-mobile (not served here): a time segment of a source file, in milliseconds.
package com.calbetia.autocapCommon.m4m.domain;

/**
 * Start and end of a segment in milliseconds; (0, 0) stands for the whole file.
 */
public class FileSegment {
    public final long start;
    public final long end;

    public FileSegment(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
