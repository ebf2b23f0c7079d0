/*
 * Holds one word with its text, tags, timing and on-screen placement. Each timing getter reads the
 * current project's version from AppSettings on every call. Any version other than 1 scales
 * starttime and duration by 1,000,000, while version 1 uses the long time field times 1000 and the
 * raw duration.
 */
package com.calbetia.kinetictypovid.model;

public class WordItem {
    public double starttime;
    public long time;
    public String text;
    public int lineNumber;
    public int wordCount;
    public int sentenceIndex;
    public String posTag;
    public String chunkTag;
    public double duration;
    public int x;
    public int y;
    public int displayWidth;
    public boolean empazised;
    public String lastWord;

    public long getDuration() {
        return (long)(AppSettings.getInstance().getCurrentProject().version != 1 ? duration * 1000000 : duration);
    }
    public long getStartTime() {
        // E.g. version 2 with starttime 1.5 and duration 0.25 gives a start of 1500000 and an end
        // of 1750000.
        return AppSettings.getInstance().getCurrentProject().version != 1 ? (long)(starttime * 1000000) : time * 1000;
    }
    public long getEndTime() {
        return (long)(AppSettings.getInstance().getCurrentProject().version != 1 ? starttime * 1000000 + duration * 1000000 : time * 1000L + duration);
    }

    public WordItem()
    {
        duration = 0;
    }
    /**
     * Copies text, timing and layout fields; posTag and chunkTag stay null.
     */
    public WordItem(WordItem wi)
    {
        starttime  = wi.starttime;
        time  = wi.time;
        text = wi.text;
        wordCount = wi.wordCount;
        lastWord = wi.lastWord;
        duration = wi.duration;
        sentenceIndex = wi.sentenceIndex;
        x = wi.x;
        y = wi.y;
        displayWidth = wi.displayWidth;
        lineNumber = wi.lineNumber;
        empazised = wi.empazised;

    }
    public WordItem(long time, String text) {
        this.starttime = time;
        this.text = text;

    }
    public WordItem(String text, String posTag, String chunkTag)
    {
        this.text = text;
        this.posTag = posTag;
        this.chunkTag = chunkTag;
    }
    public WordItem(String text, double duration) {
        this.text = text;
        this.duration = duration;
    }
}
