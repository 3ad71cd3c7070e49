package screens

import analytics.AnalyticsController
import android.app.Activity
import android.content.Intent
import com.renvolia.templateapp.consent.view.activity.privacypolicy.PrivacyPolicyActivity
import com.renvolia.templateapp.view.activity.defaultstationselection.DefaultStationSelectionActivity
import com.renvolia.templateapp.view.activity.home.HomeActivity
import session.AppSession
import stations.StationManager

/**
 * Opens the screen the start leads to: consent while it is not given (the start stays below it),
 * else the default-station choice when the configuration asks for one and none is chosen, else home.
 */
object ScreenLauncher {

    fun launch(activity: Activity) {
        if (!AnalyticsController.hasConsent()) {
            activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            return
        }
        val next = if (AppSession.userSelectDefaultStationDefinition?.enabled == true && StationManager.defaultStation() == null)
            DefaultStationSelectionActivity::class.java
        else
            HomeActivity::class.java
        activity.startActivity(Intent(activity, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
