/*
 * Shows the privacy policy page through its page view model. The fragment sets itself as the view
 * model's view, then asks it to load its state. When told the model is ready, it fills the logo
 * and header, shows the privacy and terms buttons only where they are enabled, and opens any link
 * the model asks for in an external viewer.
 */
package policy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import base.pageViewModel
import com.renvolia.templateapp.consent.R
import com.renvolia.templateapp.consent.viewmodel.fragment.privacypolicy.PrivacyPolicyFragmentVM

/** The privacy policy page: the station's logo and header, and links to its privacy and terms pages. */
class PrivacyPolicyFragment : Fragment(R.layout.fragment_privacy_policy), PrivacyPolicyFragmentVM.PrivacyPolicyFragmentView {

    private val viewModel by pageViewModel(PrivacyPolicyFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view is set before loadState, so the model already has this fragment when it loads.
        viewModel.setView(this)
        viewModel.loadState()
    }

    override fun onViewModelReady(vm: PrivacyPolicyFragmentVM) {
        val root = requireView()
        // With no icon id the image is given resource 0.
        ViewCompat.requireViewById<ImageView>(root, R.id.iv_logo).setImageResource(vm.iconResId.value ?: 0)
        ViewCompat.requireViewById<TextView>(root, R.id.tv_header).text = vm.headerText.value
        ViewCompat.requireViewById<Button>(root, R.id.btn_privacy).apply {
            // Hidden unless the flag is exactly true; a null value counts as disabled.
            isVisible = vm.privacyEnabled.value == true
            setOnClickListener { vm.onPrivacyClicked() }
        }
        ViewCompat.requireViewById<Button>(root, R.id.btn_terms).apply {
            isVisible = vm.termsEnabled.value == true
            setOnClickListener { vm.onTermsClicked() }
        }
    }

    override fun openLink(linkUrl: String, linkTitle: String) {
        // Opens the link with ACTION_VIEW and passes its title as EXTRA_TITLE.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)).putExtra(Intent.EXTRA_TITLE, linkTitle))
    }
}
