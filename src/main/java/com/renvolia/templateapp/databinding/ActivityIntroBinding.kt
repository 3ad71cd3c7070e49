package com.renvolia.templateapp.databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import intro.IntroActivityVM
import templateapp.R

/** The views of activity_intro: the logo and the app's version. */
class ActivityIntroBinding(val root: View) {
    val version: TextView = ViewCompat.requireViewById(root, R.id.tv_version)

    fun setViewModel(vm: IntroActivityVM) {
        version.text = vm.version.value
    }
}
