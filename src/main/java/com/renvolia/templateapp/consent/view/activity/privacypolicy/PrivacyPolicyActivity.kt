/*
 * Hosts the consent screen. It locks phones to portrait, colours the system bars from the session
 * style, and hands itself to its view model as the view. The view model then decides which of two
 * fragments fills the single container. The view model is fetched lazily through
 * ActivityAIMViewModelLazy. setView must run before initialize, because initialize calls back into
 * the view to show the first fragment and then to bind the model to the layout.
 */
package com.renvolia.templateapp.consent.view.activity.privacypolicy

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import base.BaseActivity
import com.renvolia.framework.mvvvm.ActivityViewBindingProperty
import com.renvolia.templateapp.consent.R
import com.renvolia.templateapp.consent.databinding.ActivityPrivacyPolicyBinding
import com.renvolia.templateapp.consent.viewmodel.activity.privacypolicy.PrivacyPolicyActivityVM
import com.renvolia.templateapp.consent.viewmodel.activity.privacypolicy.PrivacyPolicyActivityVM.PrivacyPolicyActivityView
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.core.styles.Styles
import device.DeviceUtils
import policy.PrivacyPolicyFragment
import session.AppSession
import sysbar.SysBarUtils
import uninstall.PrivacyPolicyUninstallFragment
import util.parseColor

class PrivacyPolicyActivity : BaseActivity(), PrivacyPolicyActivityView {

    private val viewModelLazy =
        ActivityAIMViewModelLazy(
            this,
            PrivacyPolicyActivityVM::class,
            { defaultViewModelProviderFactory })

    private val viewModel: PrivacyPolicyActivityVM
        get() = viewModelLazy.value


    val binding by ActivityViewBindingProperty<ActivityPrivacyPolicyBinding>(R.layout.activity_privacy_policy)

    override fun onViewModelReady(vm: PrivacyPolicyActivityVM) {
        binding.setVm(vm)
    }

    override fun showPrivacyPolicyFragment() {
        // replace swaps out whatever fragment is in the container, so toggling between the two
        // screens never stacks fragments. No back stack entry is added, so Back does not return to
        // the previous fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fl_privacy_policy_activity, PrivacyPolicyFragment()).commit()
    }

    override fun showUninstallFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.fl_privacy_policy_activity, PrivacyPolicyUninstallFragment()).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only tablets may rotate
        val isTablet = DeviceUtils.isTablet(this)
        // Phones are forced to portrait, while tablets keep the default orientation.
        if (!isTablet) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        // When the base class reports a redirect, the bar colours and view model setup are skipped
        // entirely.
        if (isRedirected) return

        val style = AppSession.currentStyle
        // A style with no primary background colour falls back to black. The flag argument is true
        // only for the LIGHT style type.
        SysBarUtils.setBarColours(
            this,
            style.primaryBackgroundColor?.let { parseColor(it) } ?: Color.BLACK,
            style.type == Styles.StyleType.LIGHT
        )

        // Without setView first, the view model's null-safe view calls do nothing, so no fragment
        // would be shown and the binding would get no model.
        viewModel.setView(this)
        viewModel.initialize()
    }
}
