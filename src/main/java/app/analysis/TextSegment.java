/*
 * Holds a text string with its start time, duration, distance, confidence and index; the end time
 * is start plus duration.
 */
package app.analysis;

public class TextSegment {
    public String text;
    public double startTime, duration;
    public int distance;
    public float confidence;
    public int index;

    public TextSegment(String text) {
        this.text = text;
    }

    public double getEndTime() {
        return startTime + duration;
    }

    public String toString() {
        return "text:" + text + " st:" + startTime + " du:" + duration + " dis:" + distance + " conf:" + confidence;
    }
}
