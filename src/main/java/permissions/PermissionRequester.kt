/*
 * Asks for the notification permission only when it is missing, and only when the activity was
 * started with the launcher's MAIN action. Otherwise it answers the callback at once.
 */
package permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/** Asks for the permissions the app needs at its start (notifications), when started from the launcher. */
object PermissionRequester {

    fun interface Callback {
        fun onResult(success: Boolean)
    }

    fun request(activity: AppCompatActivity, intent: Intent, callback: Callback) {
        // POST_NOTIFICATIONS is asked for only on API 33 and above. Below that the list is empty,
        // so the result is success.
        val missing = listOfNotNull(Manifest.permission.POST_NOTIFICATIONS.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU })
            .filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        // Without the MAIN action no prompt is shown, and the result is false when the permission
        // is missing.
        if (missing.isEmpty() || intent.action != Intent.ACTION_MAIN) {
            callback.onResult(missing.isEmpty())
            return
        }
        // AndroidX requires registration before the activity is STARTED, so request must be called
        // early, such as in onCreate. Success means every requested permission was granted.
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            callback.onResult(granted.values.all { it })
        }.launch(missing.toTypedArray())
    }
}
