/*
 * Looks up the privacy-policy screen's accept and decline buttons when it is built. Once given a
 * view model, it tints accept with the model's primary colour and forwards both clicks to the
 * model.
 */
package com.renvolia.templateapp.consent.databinding

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import com.renvolia.templateapp.consent.R
import com.renvolia.templateapp.consent.viewmodel.activity.privacypolicy.PrivacyPolicyActivityVM

/** The views of activity_privacy_policy: the page's container and the accept and decline buttons. */
class ActivityPrivacyPolicyBinding(val root: View) {
    /**
     * requireViewById throws if root has no view with this id.
     */
    val accept: Button = ViewCompat.requireViewById(root, R.id.btn_accept)
    val decline: Button = ViewCompat.requireViewById(root, R.id.btn_decline)

    fun setVm(vm: PrivacyPolicyActivityVM) {
        accept.backgroundTintList = ColorStateList.valueOf(vm.primaryColor.color)
        accept.setOnClickListener { vm.onAcceptClicked() }
        decline.setOnClickListener { vm.onDeclineClicked() }
    }
}
