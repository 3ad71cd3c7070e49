package com.renvolia.templateapp.view.activity.news

import android.os.Bundle
import base.BaseActivity
import device.DeviceUtils
import host.FragmentHostAdapter

/** The base of the news screen: its pages' host, and portrait on phones unless a page is full screen. */
abstract class BaseNewsActivity : BaseActivity() {

    abstract val fragmentHostAdapter: FragmentHostAdapter

    abstract fun lockPortrait()

    abstract fun lockLandscape()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isRedirected && !DeviceUtils.isTablet(this)) lockPortrait()
    }
}
