/*
 * Stand-in for the app-store rating prompt: counts the app's starts and, at the configured count,
 * asks the user in a plain dialog; "Rate" opens the store's page of the app.
 */
package rating

import android.content.Intent
import android.net.Uri
import android.app.AlertDialog
import androidx.core.content.edit
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.startup.Startup
import app.ContextHolder

object RatingPrompter {

    private const val STARTS = "rating_starts"

    fun prompt(rating: Startup.Rating?, packageName: String) {
        val prefs = ContextHolder.current()?.preferences() ?: return
        val starts = prefs.getInt(STARTS, 0) + 1
        prefs.edit { putInt(STARTS, starts) }
        if (rating == null || starts != rating.launchesBeforePrompt) return
        val activity = AppLifecycleManager.currentActivity() ?: return
        AlertDialog.Builder(activity)
            .setMessage("Enjoying the app? Please rate it.")
            .setPositiveButton("Rate") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            }
            .setNegativeButton("Later", null)
            .show()
    }
}
