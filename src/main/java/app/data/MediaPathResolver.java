package app.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked media Uri into a file path a MediaPlayer can open: file:// gives its path,
 * content:// the MediaStore data column, or else a copy of the stream in the cache folder.
 */
public class MediaPathResolver {

    /**
     * Returns null for a null uri, or when the copy fails.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The data column can be absent or refused. Any failure here falls through to a copy.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    path = cursor.getString(column);
                }
            }
        } catch (Exception e) {
            path = null;
        }
        // A data path is used only when this app can read the file. Otherwise the stream is
        // copied.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /** The copy keeps the picked file's name (its extension tells MainActivity a video from an audio file). */
    private static String copyToCache(Context context, Uri uri) {
        String name = "";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                // getName drops any directory part of the display name. The "_" separates it from
                // the timestamp.
                name = "_" + new File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).getName();
            }
        } catch (Exception e) {
            name = "";
        }
        // The timestamp keeps repeated picks apart. Without a display name the copy has no
        // extension.
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            FileUtils.copy(in, os);
            return out.getPath();
        } catch (Exception e) {
            // Any open or copy failure gives null.
            return null;
        }
    }
}
