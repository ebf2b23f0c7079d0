/*
 * Named int handles for a second set of string resources, each the R.string field of the same
 * name, sharing its simple name but no entry with res.StringIds.
 */
package resources;

import com.calbetia.kinetictypovid.R;

/** The app's strings, each the R entry of the same name (compile-time constants). */
public final class StringIds {

    public static final int cameraError = R.string.cameraError;
    public static final int cameraSecurityError = R.string.cameraSecurityError;
    public static final int cancel_error_report = R.string.cancel_error_report;
    public static final int confirm_error_report = R.string.confirm_error_report;
    public static final int error_message = R.string.error_message;
    public static final int error_source_file_not_found = R.string.error_source_file_not_found;
    /**
     * The export test expects the dialog shown after a failed render to have this string's text as
     * its title.
     */
    public static final int error_title = R.string.error_title;
    public static final int permissionRequired = R.string.permissionRequired;
    public static final int playbackStopped = R.string.playbackStopped;
    public static final int playing = R.string.playing;
    public static final int recording = R.string.recording;
    public static final int recordingSetupFailed = R.string.recordingSetupFailed;
    public static final int recordingStopped = R.string.recordingStopped;

    private StringIds() {
    }
}
