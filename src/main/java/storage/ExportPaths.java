package storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where exported and temporary videos go. Exports are written to Movies/<app name>: the app's own
 * external Movies folder above Android 10 (copied to the gallery afterwards), the public one
 * before. Temporary files go to the app's "ffmpeg" folder. The ffmpeg binary is the system's
 * (System property "ffmpeg.path", by default /usr/bin/ffmpeg).
 */
public class ExportPaths {

    public static String getFolderName(Context context) {
        // The label is resolved for the current locale, so a device in another language may write
        // to a differently named folder.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Creates the folder if needed and returns its path. */
    public static String getDirectoryPath(File dir) {
        // The result of mkdirs is not checked: the path is returned even when the folder could not
        // be made.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getChildDirectoryPath(File parent, String name) {
        return getDirectoryPath(new File(parent, name));
    }

    /** A new file name on every call, so a retry never overwrites an earlier output. */
    public static String createOutputPath(Context context) {
        String dirPath;
        // From Android 11 (above Q) the app-specific Movies folder is used, which needs no storage
        // permission. Android 10 and below use the public one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            dirPath = getDirectoryPath(new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), getFolderName(context)));
        } else {
            dirPath = getChildDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), getFolderName(context));
        }
        // The name follows yyyyMMdd_HHmmss_SSS; the millisecond part keeps two calls within the
        // same second apart.
        return dirPath + "/" + timeStamp() + ".mp4";
    }

    public static String getTempVideoPath(Context context) {
        // The "temp_" prefix keeps these files apart from exports, which use the same stamp
        // pattern.
        return getDirectoryPath(context.getExternalFilesDir("ffmpeg")) + "/temp_" + timeStamp() + ".mp4";
    }

    /** "clip.mp4" with tag "sdr" becomes "clip_sdr.mp4" in the app's external files folder. */
    public static String derivePath(Context context, String path, String tag) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a dot-first name whole, so ".hidden" with tag "sdr" gives
        // ".hidden_sdr.mp4". Any extension becomes .mp4: "clip.mov" gives "clip_sdr.mp4".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(context.getExternalFilesDir(null), name + "_" + tag + ".mp4").getAbsolutePath();
    }

    public static File getFfmpegFile() {
        return new File(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"));
    }

    /** Deletes the files in the folder; the folder itself stays. */
    public static void clearFolder(File folder) {
        // listFiles returns null for a missing folder or a read error; nothing is deleted then.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied first, because File.delete removes only an empty folder.
            if (file.isDirectory()) {
                clearFolder(file);
            }
            file.delete();
        }
    }

    private static String timeStamp() {
        // Locale.US keeps the digits ASCII in any device language. A new formatter is made on each
        // call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
