/*
 * Tracks the most recently created or resumed activity, after init registers this object for
 * activity lifecycle callbacks. currentActivity gives null before init, after that activity is
 * destroyed, or once the system has collected it.
 */
package com.renvolia.framework.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Knows the activity the user is in now. */
object AppLifecycleManager : Application.ActivityLifecycleCallbacks {

    private var current: WeakReference<Activity>? = null

    fun init(application: Application) {
        // Unregistering first means a second init call leaves one registration, not two.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    fun currentActivity(): Activity? = current?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // When another activity is destroyed, the current one stays in place.
        if (currentActivity() == activity) current = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
