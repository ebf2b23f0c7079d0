/*
 * Holds one word, its start and end times in seconds, and a tag.
 */
package autocap;

public class WordTiming {
	public String word;
	public String tag;
	public double startTime;
	public double endTime;
}
