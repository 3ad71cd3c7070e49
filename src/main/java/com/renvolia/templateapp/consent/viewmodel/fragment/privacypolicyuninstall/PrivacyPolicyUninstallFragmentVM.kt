/*
 * Holds the uninstall fragment's state. load sets consentFlag from AppSession.showTerms() and then
 * tells the view the model is ready. This flag is separate from the one in the activity's view
 * model.
 */
package com.renvolia.templateapp.consent.viewmodel.fragment.privacypolicyuninstall

import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.styles.Styles
import base.BaseViewModel
import session.AppSession
import theme.PrimaryColor

class PrivacyPolicyUninstallFragmentVM(): BaseViewModel<PrivacyPolicyUninstallFragmentVM.PrivacyPolicyUninstallView>() {

    interface PrivacyPolicyUninstallView: BaseViewModel.BaseView<PrivacyPolicyUninstallFragmentVM> {
    }

    lateinit var primaryColor: PrimaryColor
    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings

    /**
     * Reads false until load runs.
     */
    val consentFlag = MutableLiveData<Boolean>(false)

    fun load() {
        consentFlag.value = AppSession.showTerms()

        view?.onViewModelReady(this)
    }
}
