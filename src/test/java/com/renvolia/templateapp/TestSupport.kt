package com.renvolia.templateapp

import analytics.AnalyticsController
import android.os.Looper
import com.renvolia.templateapp.view.activity.home.HomeActivity
import host.Host
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import session.AppSession

/** A new start of the app, as the host makes it. */
fun startApp() = Host.startProcess()

/** Runs the main looper until [condition] holds, while background loads finish. */
fun waitUntil(condition: () -> Boolean) = assertTrue("condition not met in time", Host.runUntil(condition = condition))

/** Starts the app with the configuration loaded and consent given, then opens home. */
fun startHome(): HomeActivity {
    startApp()
    waitUntil { AppSession.startup.value != null }
    AnalyticsController.recordConsent()
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
