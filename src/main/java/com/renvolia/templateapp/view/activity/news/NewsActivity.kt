/*
 * Hosts one news page, either an item detail or a search, chosen by the integer "page_ordinal"
 * extra of the launching intent. The first fragment in the host is built from that destination and
 * from its extras. Later details are pushed onto the same host through openNewsDetail. After the
 * base class has checked for redirection, onCreate attaches and starts NewsActivityVM. The back
 * button first leaves detail full-screen mode and only then closes the screen.
 */
package com.renvolia.templateapp.view.activity.news

import android.content.pm.ActivityInfo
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
import com.renvolia.templateapp.databinding.ActivityNewsBinding
import com.renvolia.templateapp.viewmodel.activity.news.NewsActivityVM

import host.FragmentHostAdapter

import navigation.Navigator
import navigation.NewsNavigator

import newsfeed.NewsDetailFragment
import newsfeed.NewsDetailHost
import newsfeed.NewsItemHandler

import newssearch.NewsSearchFragment
import newssearch.NewsSearchHost

class NewsActivity : BaseNewsActivity(),
    NewsActivityVM.View,
    NewsItemHandler,
    NewsSearchHost,
    NewsDetailHost {

    override fun getScreen(): Navigator = NewsNavigator

    private val binding: ActivityNewsBinding by ActivityViewBindingProperty(Layouts.activityNews)

    private val viewModel: NewsActivityVM by ActivityAIMViewModelLazy(this, NewsActivityVM::class) {
        defaultViewModelProviderFactory
    }

    /**
     * The factory ignores its argument and picks the root fragment from pageType; an unknown or
     * missing destination yields an empty Fragment.
     */
    override val fragmentHost: FragmentHost by FragmentHosts.create(this, 1, ViewIds.fragmentContainer) { _ ->
        when (pageType) {
            Navigator.Destination.NEWS_ITEM_DETAIL -> NewsDetailFragment.newInstance(
                featureId = intent.extras?.getString("feature_id"),
                feedId = intent.extras?.getString("feed_id"),
                loadStartPosition = intent.extras?.getInt("pager_start_idx"),
            )

            Navigator.Destination.NEWS_SEARCH -> NewsSearchFragment.newInstance(
                feature = intent.extras?.getString("feature_id"),
                search = intent.extras?.getString("search_query")
            )

            else -> Fragment()
        }
    }

    /**
     * Both names refer to the same host, so pushes through either one land on the same stack.
     */
    override val fragmentHostAdapter: FragmentHostAdapter
        get() = fragmentHost

    override fun setupMediaRouter() {
        binding.toolbarActions.mediaRouterButton.setRemoteIndicatorDrawable(CastDrawables.remoteIndicator(this))
        // castManager() may return null, in which case the button is not attached and no refresh
        // happens.
        AppComponents.castManager()?.attachMediaRouteButton(binding.toolbarActions.mediaRouterButton)
        AppComponents.castManager()?.refresh()
        // Jumps the button's drawables straight to their current state so no transition animation
        // plays.
        binding.toolbarActions.mediaRouterButton.jumpDrawablesToCurrentState()
    }

    override fun lockPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun lockLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    // Destination requested by the launching intent.
    private val pageType: Navigator.Destination
        get() = intent.extras?.let { bundle ->
            Navigator.Destination.from(bundle.getInt("page_ordinal"))
        } ?: Navigator.Destination.NOT_DEFINED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A redirected activity skips all view model setup, so none of its callbacks run.
        if (isRedirected) return
        viewModel.setView(this)
        viewModel.start(
            activity = this,
            featureId = intent.extras?.getString("feature_id"),
            feedId = intent.extras?.getString("feed_id"),
            pageType = pageType
        )
    }

    override fun onViewModelReady(vm: NewsActivityVM) {
        binding.setViewModel(vm)
    }

    override fun onBackPressed() {
        val fragment = fragmentHostAdapter.currentFragment()
        if (fragment is NewsDetailFragment) {
            // While the detail is full screen, the first back press only exits full screen; the
            // next one goes back as usual.
            if (viewModel.isFullScreen())
                fragment.setFullScreen(false)
            else
                super.onBackPressed()
        } else
            super.onBackPressed()
    }

    override fun openNewsDetail(featureId: String?, feedId: String?, loadStartPosition: Int) {
        // Each call stacks a new detail fragment above the current one rather than replacing it.
        fragmentHostAdapter.push(
            NewsDetailFragment.newInstance(
                featureId = featureId,
                feedId = feedId,
                loadStartPosition = loadStartPosition
            )
        )
    }

    override fun setProgressVisible(visible: Boolean) {
        viewModel.setProgressVisible(visible)
    }

}
