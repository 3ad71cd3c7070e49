package uninstall

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import base.pageViewModel
import com.renvolia.templateapp.consent.R
import com.renvolia.templateapp.consent.viewmodel.fragment.privacypolicyuninstall.PrivacyPolicyUninstallFragmentVM

/** Shown after a decline: the app can't be used without consent; declining again closes it. */
class PrivacyPolicyUninstallFragment : Fragment(R.layout.fragment_privacy_policy_uninstall),
    PrivacyPolicyUninstallFragmentVM.PrivacyPolicyUninstallView {

    private val viewModel by pageViewModel(PrivacyPolicyUninstallFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.load()
    }
}
