// Stand-in for the TarsosDSP-like audio pipeline (not served here): one step the pipeline hands every buffer to.
package dispatch;

public interface AudioProcessor {
    /**
     * Returning false stops the buffer from reaching the processors after this one.
     */
    boolean process(AudioBuffer audioBuffer);

    void processingFinished();
}
