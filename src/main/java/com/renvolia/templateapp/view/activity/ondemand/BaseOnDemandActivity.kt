/*
 * Keeps the on-demand screen in portrait on phones, leaving tablets free to rotate.
 */
package com.renvolia.templateapp.view.activity.ondemand

import android.content.pm.ActivityInfo
import android.os.Bundle
import base.BaseActivity
import device.DeviceUtils

/** The base of the on-demand screen: portrait on phones. */
abstract class BaseOnDemandActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the orientation is already requested when the base
        // activity's own creation runs.
        if (!DeviceUtils.isTablet(this)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
    }
}
