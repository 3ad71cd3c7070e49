/*
 * Reads this app's own version name and code from the package manager; a null version name is
 * returned as an empty string.
 */
package utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppInfo {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
