package com.renvolia.templateapp

import analytics.AnalyticsController
import android.os.Looper
import com.renvolia.templateapp.view.activity.home.HomeActivity
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import feedserver.FeedServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import session.AppSession
import java.io.File

/**
 * The host's part of an app start: the feed server of stubs/ runs on the port of the app's config
 * url setting, and the manifest's startup provider is created as Android creates it.
 */
fun startApp() {
    // Robolectric loads this file once per sandbox; the JVM's properties tell whether the server runs
    if (System.getProperty("feedserver.url") == null) {
        System.setProperty("feedserver.url", FeedServer(File("stubs/feedserver/data"), 8765).apply { start() }.baseUrl)
    }
    // A new process: nothing initialized or loaded yet
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // The device plays any stream
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renvolia.templateapp.androidx-startup")
}

/** Runs the main looper until [condition] holds, while background loads finish. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("condition not met in time", condition())
}

/** Starts the app with the configuration loaded and consent given, then opens home. */
fun startHome(): HomeActivity {
    startApp()
    waitUntil { AppSession.startup.value != null }
    AnalyticsController.recordConsent()
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
