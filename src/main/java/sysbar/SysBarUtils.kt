package sysbar

import android.app.Activity
import androidx.core.view.WindowInsetsControllerCompat

object SysBarUtils {
    /** Colours the status and navigation bars; a light background gets dark bar icons. */
    fun setBarColours(activity: Activity, color: Int, light: Boolean) {
        activity.window.statusBarColor = color
        activity.window.navigationBarColor = color
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).apply {
            isAppearanceLightStatusBars = light
            isAppearanceLightNavigationBars = light
        }
    }
}
