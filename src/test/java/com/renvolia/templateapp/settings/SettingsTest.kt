/*
 * Robolectric tests of the settings page and its view model: which switches and labels are shown,
 * where each row leads, what clearing data removes, and which push subscription the toggle drives.
 * The UI tests open the first SETTINGS feature through showPage. They click views, then read the
 * result from StationManager, the subscription objects, preferences and the files directory. The
 * last test skips the page and drives SettingsFragmentVM directly, with a view that counts refresh
 * calls.
 */
package com.renvolia.templateapp.settings

import android.widget.TextView
import android.widget.Switch
import base.ViewModelFactory
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.areas.AreasActivity
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.fragment.web.WebFragment
import com.renvolia.templateapp.viewmodel.fragment.settings.SettingsFragmentVM
import push.LegacySubscription
import push.ProductSubscription
import app.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import session.AppSession
import stations.StationManager
import templateapp.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun HomeActivity.openSettings() {
        // first() throws if the session has no settings feature configured.
        showPage(null, AppSession.getFeatures(Startup.FeatureType.SETTINGS).first(), null, null)
        idle()
    }

    /**
     * The !! makes the test fail at once if the id is not in the current layout.
     */
    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun settingsShowTheConfiguredSwitchesAndOpenTheirScreens() {
        val home = startHome()
        StationManager.setDefaultStation("north")
        home.openSettings()
        assertTrue(home.findViewById<Switch>(R.id.sw_location)!!.isShown)
        assertTrue(home.findViewById<Switch>(R.id.sw_notifications)!!.isShown)
        assertEquals("Your area", home.text(R.id.tv_area))
        assertEquals("Change default station (Radio North)", home.text(R.id.tv_default_station))
        // The label is read again without reopening the page, so the page must follow
        // default-station changes while it is shown.
        StationManager.setDefaultStation("south")
        assertEquals("Change default station (Radio South)", home.text(R.id.tv_default_station))

        // Under the session's default push setup, the switch drives LegacySubscription, whose
        // state becomes true.
        home.findViewById<Switch>(R.id.sw_notifications)!!.performClick()
        assertEquals(true, LegacySubscription.getState().value)

        home.findViewById<TextView>(R.id.tv_area)!!.performClick()
        // The area row starts AreasActivity as a separate activity, while the privacy row below
        // replaces the page inside the same container.
        assertEquals(AreasActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        home.findViewById<TextView>(R.id.tv_privacy)!!.performClick()
        idle()
        val page = home.supportFragmentManager.findFragmentById(R.id.page_container) as WebFragment
        assertEquals("http://localhost:8765/pages/privacy.html", page.url)

        // Going back pops the web page, so the settings views can be found again for the consent
        // row.
        home.onBackPressed()
        idle()
        home.findViewById<TextView>(R.id.tv_cmp_preferences)!!.performClick()
        assertEquals("Consent preferences", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun clearDataClearsWhatTheAppKeepsAndRefreshes() {
        val home = startHome()
        StationManager.setDefaultStation("south")
        // Its parent directories are made first so writeText can succeed; the file and the default
        // station give clear data something to remove.
        val stored = File(ContextHolder.current()!!.application().filesDir, "downloads/x.audio").apply { parentFile!!.mkdirs(); writeText("x") }
        home.openSettings()
        home.findViewById<TextView>(R.id.tv_clear)!!.performClick()
        idle()
        assertNull(StationManager.defaultStation())
        assertFalse(stored.exists())
        assertTrue(ContextHolder.current()!!.preferences().all.isEmpty())
        // With no default station, the name inside the label is empty, leaving bare parentheses.
        assertEquals("Change default station ()", home.text(R.id.tv_default_station))
    }

    @Test
    fun subscriptionToggleResetsOrStartsTheRightSubscription() {
        startHome()
        val vm = ViewModelFactory.create(SettingsFragmentVM::class.java)
        var refreshed = 0
        vm.setView(object : SettingsFragmentVM.View { override fun refresh() { refreshed++ } })
        // Reset first so the legacy state starts from false and the two clicks read as true and
        // then false.
        LegacySubscription.reset()
        vm.start(null)
        vm.onSubscriptionClicked()
        assertEquals(true, LegacySubscription.getState().value)
        vm.onSubscriptionClicked()
        assertEquals(false, LegacySubscription.getState().value)
        // Toggling the legacy subscription never asks the view to refresh.
        assertEquals(0, refreshed)

        // After this flag is set, start re-reads the push setup, so later clicks flip
        // ProductSubscription instead.
        AppSession.getPushNotification()!!.productSubscription = true
        ProductSubscription.start(false)
        vm.start(null)
        vm.onSubscriptionClicked()
        assertEquals(false, ProductSubscription.getState().value)
        // Only the first product click is checked for a refresh; the legacy subscription stays
        // false throughout.
        assertEquals(1, refreshed)
        vm.onSubscriptionClicked()
        assertEquals(true, ProductSubscription.getState().value)
        assertEquals(false, LegacySubscription.getState().value)
    }
}
