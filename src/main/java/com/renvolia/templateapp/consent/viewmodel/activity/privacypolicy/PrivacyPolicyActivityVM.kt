/*
 * Drives a two-step decline flow on the consent screen. consentFlag starts false, and initialize
 * shows the privacy policy fragment. A first decline sets the flag and switches to the uninstall
 * fragment. A second decline while the flag is set ends the analytics session. Accepting at any
 * point clears the flag and records consent and privacy through AnalyticsController, but does not
 * swap the fragment. trackEvent ignores its argument, so event names are never sent anywhere.
 */
package com.renvolia.templateapp.consent.viewmodel.activity.privacypolicy

import analytics.AnalyticsController
import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.styles.Styles
import base.BaseViewModel
import theme.PrimaryColor

class PrivacyPolicyActivityVM(): BaseViewModel<PrivacyPolicyActivityVM.PrivacyPolicyActivityView>() {

    interface PrivacyPolicyActivityView: BaseViewModel.BaseView<PrivacyPolicyActivityVM> {
        fun showPrivacyPolicyFragment()
        fun showUninstallFragment()
    }

    // True once the user has declined; declining again closes the app
    val consentFlag = MutableLiveData<Boolean>(false)

    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style
    lateinit var primaryColor: PrimaryColor

    /**
     * Updates the flag first, then routes true to the uninstall fragment and false to the privacy
     * policy fragment.
     */
    private fun applyConsent(value: Boolean) {
        consentFlag.value = value
        if (value) {
            showUninstallFragment()
        } else {
            showPrivacyPolicyFragment()
        }
    }

    fun onAcceptClicked() {
        // Comparing with true treats a null flag the same as false.
        if (consentFlag.value == true) {
            trackEvent("gdprDeclinedAccept")
        } else {
            trackEvent("gdprAccept")
        }

        // After an accept, a later decline counts as a first decline again.
        consentFlag.value = false

        recordConsentAnalytics()
        recordPrivacyAnalytics()
    }

    fun onDeclineClicked() {
        if (consentFlag.value == true) {
            trackEvent("gdprCloseApp")

            // This is the second-decline branch, reached only while the flag is already true.
            AnalyticsController.end()
        } else {
            trackEvent("gdprDecline")

            consentFlag.value = true

            applyConsent(true)
        }
    }

    fun initialize() {
        applyConsent(false)

        // The view is told the model is ready only after the first fragment has been requested.
        view?.onViewModelReady(this)
    }

    // view
    private fun showPrivacyPolicyFragment() { view?.showPrivacyPolicyFragment() }

    // analytics
    private fun trackEvent(action: String) {
        // Consent UI events are not reported
    }
    private fun recordPrivacyAnalytics() { AnalyticsController.recordPrivacy() }
    private fun recordConsentAnalytics() { AnalyticsController.recordConsent() }

    private fun showUninstallFragment() {
        view?.showUninstallFragment()
    }
}
