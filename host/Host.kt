/*
 * The host's part of an app start under Robolectric, which stands in for the device: the feed
 * server of stubs/ runs on the port of the app's config url setting, the device plays any stream,
 * and each start is a new process whose manifest startup provider Android creates.
 */
package host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import feedserver.FeedServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

object Host {

    const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
    private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

    /** The user answers the permission dialog that [activity] opened with [request]; gives the permissions asked. */
    fun answerPermissions(activity: Activity, request: Intent, grant: Boolean): Array<String> {
        val names = request.getStringArrayExtra(PERMISSION_NAMES)!!
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val result = Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size) { answer })
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        return names
    }

    fun startProcess() {
        // Robolectric loads this class once per sandbox; the JVM's properties tell whether the server runs
        if (System.getProperty("feedserver.url") == null) {
            System.setProperty("feedserver.url", FeedServer(File("stubs/feedserver/data"), 8765).apply { start() }.baseUrl)
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renvolia.templateapp.androidx-startup")
    }

    /** Runs the main looper until [condition] holds, while background loads finish; false when it never does. */
    fun runUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
