package launcher

import android.app.Activity
import android.content.Intent
import com.renvolia.templateapp.view.activity.home.HomeActivity

/** Opens home on the chosen categories, in place of [activity]. */
object ActivityLauncher {
    fun open(activity: Activity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        activity.finish()
    }
}
