/*
 * Holds width, height, channel count, sample rate and a float sample array together.
 */
package app.analysis;

public class FrameData {
    public int width, height, channels, sampleRate;
    public float[] samples;
}
