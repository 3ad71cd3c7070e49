/*
 * Hosts on-demand content, picking the first fragment from the integer "page_ordinal" extra: the
 * on-demand listing, the downloads list, or an empty Fragment for any other value. After the base
 * class has ruled out a redirect, OnDemandActivityVM is started with the feature and feed ids and
 * with this activity as its navigator. Search and downloads are later pushed onto the same
 * fragment host. The media route button is wired to the cast manager whenever one exists.
 */
package com.renvolia.templateapp.view.activity.ondemand

import android.os.Bundle

import androidx.fragment.app.Fragment

import app.AppComponents
import app.Layouts
import app.ViewIds

import cast.CastDrawables

import com.renvolia.framework.fragments.FragmentHost
import com.renvolia.framework.fragments.FragmentHosts
import com.renvolia.framework.mvvvm.ActivityViewBindingProperty
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.databinding.ActivityOnDemandBinding
import com.renvolia.templateapp.viewmodel.activity.ondemand.OnDemandActivityVM

import downloads.DownloadsFragment
import downloads.DownloadsHost

import navigation.Navigator
import navigation.OnDemandNavigator

import ondemand.OnDemandFragment
import ondemand.OnDemandHost

import ondemandsearch.OnDemandSearchFragment

open class OnDemandActivity : BaseOnDemandActivity(),
    OnDemandActivityVM.View,
    OnDemandHost,
    DownloadsHost {

    override fun getScreen(): Navigator = OnDemandNavigator

    private val binding: ActivityOnDemandBinding by ActivityViewBindingProperty(Layouts.activityOnDemand)

    private val viewModel: OnDemandActivityVM by ActivityAIMViewModelLazy(this, OnDemandActivityVM::class) {
        defaultViewModelProviderFactory
    }

    /**
     * The factory's argument is unused; the choice rests only on pageType, which is read from the
     * intent.
     */
    override val fragmentHost: FragmentHost by FragmentHosts.create(this, 1, ViewIds.fragmentContainer) { _ ->
        when (pageType) {
            Navigator.Destination.ON_DEMAND -> OnDemandFragment.newInstance(
                featureId = intent.extras?.getString("feature_id"),
                feedId = intent.extras?.getString("feed_id")
            )

            Navigator.Destination.ON_DEMAND_DOWNLOADS -> DownloadsFragment()

            else -> Fragment()
        }
    }

    override fun setupMediaRouter() {
        binding.toolbarActions.mediaRouterButton.setRemoteIndicatorDrawable(CastDrawables.remoteIndicator(this))
        // When castManager() returns null, the button stays unattached and no refresh is
        // requested.
        AppComponents.castManager()?.attachMediaRouteButton(binding.toolbarActions.mediaRouterButton)
        AppComponents.castManager()?.refresh()
        binding.toolbarActions.mediaRouterButton.jumpDrawablesToCurrentState()
    }

    // Destination requested by the launching intent.
    private val pageType: Navigator.Destination
        get() = intent.extras?.let { bundle ->
            Navigator.Destination.from(bundle.getInt("page_ordinal"))
        } ?: Navigator.Destination.NOT_DEFINED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early leaves the view model without a view and never started.
        if (isRedirected) return
        viewModel.setView(this)
        viewModel.start(
            featureId = intent.extras?.getString("feature_id"),
            feedId = intent.extras?.getString("feed_id"),
            navigator = this
        )
    }

    override fun onViewModelReady(vm: OnDemandActivityVM) {
        binding.setViewModel(vm)
    }

    override fun openSearch(query: String, search: String?) {
        // The search fragment goes on top of whatever is current, so back returns to the previous
        // page.
        fragmentHost.push(OnDemandSearchFragment.newInstance(query, search))
    }

    override fun showDownloads() {
        // Each call pushes a new DownloadsFragment, even when the root page is already the
        // downloads list.
        fragmentHost.push(DownloadsFragment())
    }

}
