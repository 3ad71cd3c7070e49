/*
 * Backs the privacy policy fragment. loadState copies the header, the logo resource and which
 * links are enabled from AppSession into LiveData, then notifies the view. Each link tap reads its
 * URL from AppSession and its title from strings, then asks the view to open it. strings is
 * lateinit and read in both click handlers, so it must be assigned before any tap.
 */
package com.renvolia.templateapp.consent.viewmodel.fragment.privacypolicy

import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.styles.Styles
import base.BaseViewModel
import session.AppSession
import theme.PrimaryColor

class PrivacyPolicyFragmentVM(): BaseViewModel<PrivacyPolicyFragmentVM.PrivacyPolicyFragmentView>() {

    interface PrivacyPolicyFragmentView: BaseViewModel.BaseView<PrivacyPolicyFragmentVM> {
        fun openLink(linkUrl: String, linkTitle: String)
    }

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings
    lateinit var primaryColor: PrimaryColor

    val headerText = MutableLiveData<String>()
    val iconResId = MutableLiveData<Int>()

    /**
     * Both links read as disabled until loadState runs.
     */
    val privacyEnabled = MutableLiveData<Boolean>(false)
    val termsEnabled = MutableLiveData<Boolean>(false)

    fun loadState() {
        headerText.value = AppSession.privacyPolicyHeader
        iconResId.value = AppSession.logoResId
        privacyEnabled.value = AppSession.showPrivacy()
        termsEnabled.value = AppSession.showTerms()

        // Called last so the view binds to LiveData that is already filled.
        view?.onViewModelReady(this)
    }

    fun onPrivacyClicked() {
        trackEvent("gdprPrivacyPolicy")

        val url = AppSession.getPrivacyPolicyUrl()
        val title = strings.settings_menu_option_privacy

        // A missing URL or title becomes an empty string, so the view always gets non-null values.
        // For example, with no privacy URL configured, the call becomes openLink("", title).
        openLink(url ?: "", title ?: "")
    }

    fun onTermsClicked() {
        trackEvent("gdprTerms")

        val url = AppSession.getTermsAndConditionsUrl()
        val title = strings.settings_menu_option_terms

        openLink(url ?: "", title ?: "")
    }

    // view
    private fun openLink(linkUrl: String, linkTitle: String) { view?.openLink(
        linkUrl,
        linkTitle
    ) }

    // analytics
    private fun trackEvent(action: String) {
        // Consent UI events are not reported
    }
}
