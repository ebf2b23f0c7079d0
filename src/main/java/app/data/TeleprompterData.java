package app.data;

import autocap.WordTiming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One teleprompter recording as saved by VideoProjectManager.saveTeleprompterJson (file
 * "telep" + name + ".json"): the script text and path, the recorded timings and the word timings.
 * The name is the creation time, as in VideoProject.created_time_id.
 */
public class TeleprompterData {
    /**
     * Defaults to the local creation time to the second, so two recordings made in the same second
     * get the same name.
     */
    public String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    public String text;
    public String scriptPath;
    public List<WordTiming> timings;
    public List<WordTiming> wordTimings;
}
