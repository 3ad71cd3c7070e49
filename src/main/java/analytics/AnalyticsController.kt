package analytics

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import com.renvolia.framework.lifecycle.AppLifecycleManager

/** Records the user's consent and privacy acceptance, and ends the app's session. */
object AnalyticsController {

    private const val CONSENT = "consent_given"
    private const val PRIVACY = "privacy_accepted"

    private lateinit var prefs: SharedPreferences

    /** Whether the user has given consent; it changes when the user accepts. */
    val consent = MutableLiveData<Boolean>()

    fun init(context: Context) {
        prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE)
        consent.value = prefs.getBoolean(CONSENT, false)
    }

    fun hasConsent(): Boolean = consent.value == true

    fun recordConsent() {
        prefs.edit { putBoolean(CONSENT, true) }
        consent.value = true
    }

    fun recordPrivacy() {
        prefs.edit { putBoolean(PRIVACY, true) }
    }

    /** Ends the session: the app closes. */
    fun end() {
        AppLifecycleManager.currentActivity()?.finishAffinity()
    }
}
