package script;

/**
 * Told by the teleprompter (autocap.TeleprompterManager, its script screens) what happens to the
 * script it reads: the recording has ended, or a script was asked for from the text generator.
 */
public interface ScriptListener {
    /**
     * The recording of the read script has ended; the manager holds the recorded word timings,
     * the video path (scriptName) and the script text (lastWord).
     */
    void onTeleprompterDone();

    /**
     * Carries no data; whatever the text generator returns reaches the listener by some other
     * path.
     */
    void onGptRequest();
}
