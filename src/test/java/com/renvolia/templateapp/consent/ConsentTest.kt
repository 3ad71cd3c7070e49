/*
 * Robolectric tests for the privacy policy consent screen, each starting with the configuration
 * loaded and no consent given. They check the header and that the policy and terms buttons open
 * the session's URLs. They also check that accepting records consent, and that declining shows the
 * uninstall page without consent while a second decline finishes the activity.
 */
package com.renvolia.templateapp.consent

import analytics.AnalyticsController
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.renvolia.templateapp.consent.view.activity.privacypolicy.PrivacyPolicyActivity
import com.renvolia.templateapp.startApp
import com.renvolia.templateapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.AppSession
import uninstall.PrivacyPolicyUninstallFragment

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    private lateinit var activity: PrivacyPolicyActivity

    @Before
    fun openConsentScreen() {
        startApp()
        // The screen needs the loaded configuration, so setup waits for it before building the
        // activity.
        waitUntil { AppSession.startup.value != null }
        activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // Waits until the header view exists, as it may be added after setup returns.
        waitUntil { activity.findViewById<TextView>(R.id.tv_header) != null }
    }

    private fun click(id: Int) {
        activity.findViewById<android.view.View>(id)!!.performClick()
        // Idling the main looper runs work the click posted before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun policyShowsAndItsLinksOpen() {
        assertEquals(AppSession.privacyPolicyHeader, activity.findViewById<TextView>(R.id.tv_header)!!.text.toString())
        click(R.id.btn_privacy)
        // nextStartedActivity takes the intent off the shadow's queue, so each check sees only the
        // latest click's intent.
        assertEquals(AppSession.getPrivacyPolicyUrl(), shadowOf(activity).nextStartedActivity.dataString)
        click(R.id.btn_terms)
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals(AppSession.getTermsAndConditionsUrl(), terms.dataString)
    }

    @Test
    fun acceptRecordsConsent() {
        assertFalse(AnalyticsController.hasConsent())
        click(R.id.btn_accept)
        assertTrue(AnalyticsController.hasConsent())
    }

    @Test
    fun declineShowsUninstallThenDecliningAgainClosesTheApp() {
        click(R.id.btn_decline)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_privacy_policy_activity) is PrivacyPolicyUninstallFragment)
        assertFalse(AnalyticsController.hasConsent())
        click(R.id.btn_decline)
        assertTrue(activity.isFinishing)
    }
}
