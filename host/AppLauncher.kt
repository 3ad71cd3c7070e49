/*
 * Starts the app as Android would, under Robolectric: launches the launcher activity, follows each
 * activity it opens and prints each screen reached (activity, page, visible texts), with a PNG of
 * it in target/screens/. -Dtaps="Accept,Radio South" taps those texts in turn where the app waits
 * for the user, looking first in a dialog that is open; an intent for another app is printed as
 * Android would hand it on. -Dstarts=2 starts the app again on the same device.
 */
package host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    private val app get() = RuntimeEnvironment.getApplication()
    private var screen = 0

    @Test
    fun launch() {
        val taps = System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        repeat(System.getProperty("starts", "1").toInt()) { start ->
            println("== start ${start + 1}")
            Host.startProcess()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                intent = next(activity)
                report(activity)
                while (intent == null && taps.isNotEmpty()) {
                    val text = taps.removeAt(0)
                    println("tap \"$text\"")
                    val roots = listOfNotNull(dialog()?.window?.decorView, activity.window.decorView)
                    var view = roots.firstNotNullOfOrNull { root -> find(root) { it is TextView && it.isShown && it.text.toString() == text } }
                    val list = view?.parent as? AdapterView<*>
                    if (list != null) list.performItemClick(view, list.firstVisiblePosition + list.indexOfChild(view), 0)
                    else {
                        while (view != null && !view.isClickable) view = view.parent as? View
                        view?.performClick()
                    }
                    intent = next(activity)
                    report(activity)
                }
            }
        }
    }

    /** The next activity the app opens, once it has settled; the user allows what [activity] asks permission for. */
    private fun next(activity: Activity): Intent? {
        var intent: Intent? = null
        Host.runUntil(3_000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        if (intent?.action != Host.REQUEST_PERMISSIONS) return intent?.takeIf { it.component != null || handOn(it) }
        println("allow ${Host.answerPermissions(activity, intent!!, grant = true).joinToString()}")
        return next(activity)
    }

    /** Prints [intent] for another app as Android would hand it on, and false: the app stays on its screen. */
    private fun handOn(intent: Intent): Boolean {
        val inner = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) else intent
        val text = inner?.getStringExtra(Intent.EXTRA_TEXT)?.let { " text \"$it\"" } ?: ""
        println("hand on ${inner?.action}${inner?.data?.let { " $it" } ?: ""}$text")
        return false
    }

    /** The dialog the app shows over its screen, if any. */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun report(activity: Activity) {
        val root = activity.window.decorView
        val page = (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.joinToString { it.javaClass.simpleName }
        val file = File("target/screens/%02d-%s.png".format(++screen, activity.javaClass.simpleName))
        file.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shown = dialog()?.window?.decorView?.let { " (dialog: ${texts(it).joinToString(" | ")})" } ?: ""
        println("screen ${activity.javaClass.simpleName}${if (page.isNullOrEmpty()) "" else " [$page]"}: ${texts(root).joinToString(" | ")}$shown -> $file")
    }

    /** The texts shown under [root], in order. */
    private fun texts(root: View): List<String> {
        val texts = mutableListOf<String>()
        find(root) { view ->
            if (view is TextView && view.isShown && view.text.isNotBlank()) texts += view.text.toString()
            false
        }
        return texts
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i), match)?.let { return it } }
        return null
    }
}
