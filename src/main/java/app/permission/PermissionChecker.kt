/*
 * Decides whether a runtime permission counts as granted, treating the external-storage write
 * permission as already granted on newer platform levels.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import timber.log.Timber

object PermissionChecker {
    @JvmStatic
    fun isPermissionGranted(context: Context, permission: String): Boolean {
        // Above API 29 this permission is reported granted, with a warning, and no platform check
        // is made.
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
        ) {
            Timber.w("Do not request WRITE_EXTERNAL_STORAGE on Android ${Build.VERSION.SDK_INT}")
            return true
        } else if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()
        ) {
            return true
        }
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }
}
