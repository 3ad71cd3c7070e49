/*
 * Shows a web page in a bare WebView built in code. The url travels in the arguments, so it is
 * kept when the fragment is re-created. The default WebViewClient loads link taps inside the view
 * instead of handing them to a browser.
 */
package com.renvolia.templateapp.view.fragment.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** A web page: the WEB destination, and any page that shows a link. */
class WebFragment : Fragment() {

    val url: String?
        get() = arguments?.getString(URL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            webViewClient = WebViewClient()
            // A null url leaves the view blank.
            url?.let { loadUrl(it) }
        }

    companion object {
        private const val URL = "url"

        fun newInstance(url: String?) = WebFragment().apply { arguments = bundleOf(URL to url) }
    }
}
