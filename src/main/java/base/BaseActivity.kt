package base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsController
import com.renvolia.templateapp.consent.view.activity.privacypolicy.PrivacyPolicyActivity
import com.renvolia.framework.fragments.FragmentHost
import navigation.AppNavigator
import navigation.Navigator
import session.AppSession

/**
 * The base of the app's activities: view models come from [ViewModelFactory], and an activity
 * that is not the start sends the user back to the start while the configuration is not loaded
 * (the app was reloaded by the system) or consent is not given.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** True when this activity sent the user to the start instead of showing itself. */
    var isRedirected = false
        private set

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory

    /** The activity's page host, if it has one */
    open val fragmentHost: FragmentHost?
        get() = null

    /** The navigator this screen reports and gives its pages */
    open fun getScreen(): Navigator = AppNavigator

    open fun setupMediaRouter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = packageManager.getLaunchIntentForPackage(packageName)
        if (start != null && start.component?.className != javaClass.name &&
            (AppSession.startup.value == null || (!AnalyticsController.hasConsent() && this !is PrivacyPolicyActivity))
        ) {
            isRedirected = true
            startActivity(start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
            return
        }
        fragmentHost
        setupMediaRouter()
    }
}
