/*
 * Binds the on-demand screen's toolbar title to its view model's title.
 */
package com.renvolia.templateapp.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.renvolia.templateapp.viewmodel.activity.ondemand.OnDemandActivityVM

/** The views of activity_on_demand. */
class ActivityOnDemandBinding(root: View) : ScreenBinding(root) {
    fun setViewModel(vm: OnDemandActivityVM) {
        // The root's context must be a LifecycleOwner, or this cast throws.
        vm.title.observe(root.context as LifecycleOwner) { title.text = it }
    }
}
