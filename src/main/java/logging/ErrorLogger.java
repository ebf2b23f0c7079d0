package logging;

import android.util.Log;

/**
 * Static logging helpers for messages and caught exceptions. Messages take String.format
 * arguments; everything goes to the Android log under one tag.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(Throwable t) {
        logException(t);
    }

    public static void logMessage(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void logThrowable(Throwable t) {
        Log.w(TAG, String.valueOf(t.getMessage()), t);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
