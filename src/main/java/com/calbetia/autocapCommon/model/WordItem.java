/*
 * Models one timed word with layout position, line and sentence indexes, emphasis flags and
 * optional part-of-speech and chunk tags. Two timing schemes coexist: version-1 projects read the
 * time field, and other versions read starttime and duration. Each timing getter looks up the
 * current project's version through VideoProjectManager on every call, so a project must be
 * loaded.
 */
package com.calbetia.autocapCommon.model;

public class WordItem {

    public long time;

    public double starttime;

    public String text;
    public int wordCount;
    public String lastWord;

    public double duration = 0;
    public int sentenceIndex;
    public int x;
    public int y;
    public int displayWidth;

    public int lineNumber;

    public String posTag;
    public String chunkTag;

    public boolean empazised;
    public boolean supersized;
    public WordItem() {
    }

    /**
     * Copies every field except posTag and chunkTag, which stay null in the copy.
     */
    public WordItem(WordItem other) {

        this.starttime = other.starttime;
        this.time = other.time;
        this.text = other.text;
        this.wordCount = other.wordCount;
        this.lastWord = other.lastWord;
        this.duration = other.duration;
        this.sentenceIndex = other.sentenceIndex;
        this.x = other.x;
        this.y = other.y;
        this.displayWidth = other.displayWidth;
        this.lineNumber = other.lineNumber;
        this.empazised = other.empazised;
        this.supersized = other.supersized;

    }

    public WordItem(String textItem, String pos, String chunk) {
        text = textItem;
        posTag = pos;
        chunkTag = chunk;
    }

    public WordItem(String textItem, double length) {
        text = textItem;
        duration = length;
    }


    /**
     * The time goes into starttime, not time, so under version 1 getStartTime returns 0 for such
     * words.
     */
    public WordItem(long itemTime, String itemWord) {
        starttime = itemTime;
        text = itemWord;
    }

    /**
     * starttime 1.25 under version 2 gives 1,250,000. Under version 1, time 1250 gives the same
     * value.
     */
    public long getStartTime() {
        if (VideoProjectManager.getInstance().getProject().version != 1)
            return (long) (starttime * 1000000);
        else
            return time * 1000;

    }

    public long getEndTime() {

        // Under version 1 the duration is added unscaled, unlike time.
        if (VideoProjectManager.getInstance().getProject().version != 1)
            return (long) (starttime * 1000000 + duration * 1000000);
        else
            return (long) (time * 1000 + duration);

    }

    public long getDuration() {

        if (VideoProjectManager.getInstance().getProject().version != 1)
            return (long) (duration * 1000000);
        else
            return (long) duration;
    }

    /**
     * The raw sum, unscaled and independent of version.
     */
    public double getDoubleEndTime() {
        return starttime + duration;
    }


}
