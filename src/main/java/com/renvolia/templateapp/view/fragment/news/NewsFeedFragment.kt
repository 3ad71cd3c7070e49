/*
 * Shows one news feed. Its view model is loaded from the feature and feed ids stored in the
 * arguments by newInstance. Once the view model is ready, the page builds rows with newsRows and
 * refills them on every newsItems change. Pull to refresh goes to the view model's refresh action,
 * and a non-blank search opens the news search for the feature.
 */
package com.renvolia.templateapp.view.fragment.news

import android.os.Bundle
import com.renvolia.framework.list.refreshWith
import com.renvolia.framework.list.showRows
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.pageViewModel
import com.renvolia.templateapp.viewmodel.fragment.news.newsfeed.NewsFeedFragmentVM
import navigation.AppNavigator
import navigation.Navigator
import templateapp.R

/** A news feed: its items, pull to refresh from the server, and a search of the feature. */
class NewsFeedFragment : Fragment(R.layout.fragment_news_feed), NewsFeedFragmentVM.NewsFeedView {

    /**
     * The page view model, which is also the parent of the view models created for each row.
     */
    private val viewModel by pageViewModel(NewsFeedFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // Either id is null when it was absent from the arguments, and the view model receives it
        // as given.
        viewModel.load(arguments?.getString(FEATURE_ID), arguments?.getString(FEED_ID), AppNavigator)
    }

    override fun onViewModelReady(vm: NewsFeedFragmentVM) {
        val root = requireView()
        // Advert disposers from the rows and row taps both go to the view model's item listener.
        val rows = newsRows(viewLifecycleOwner, vm, vm.newsItemListener::onDisposable, vm.newsItemListener::onItemClick)
        root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // A null list shows no rows.
        vm.newsItems.observe(viewLifecycleOwner) { rows.items = it.orEmpty() }
        // The spinner follows vm.loading, and a pull calls the refresh action only when the view
        // model has one.
        root.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)!!.refreshWith(viewLifecycleOwner, vm.loading) { vm.refreshAction?.onLoadMore() }
        root.findViewById<Button>(R.id.btn_search)!!.setOnClickListener {
            val query = root.findViewById<EditText>(R.id.et_search)!!.text.toString()
            // Blank queries are ignored; the query travels as navigation data along with the
            // feature.
            if (query.isNotBlank()) AppNavigator.navigateTo(Navigator.Destination.NEWS_SEARCH, vm.feature, data = query)
        }
    }

    companion object {
        private const val FEATURE_ID = "feature_id"
        private const val FEED_ID = "feed_id"

        /**
         * Both ids may be null; they are stored under private keys that only onViewCreated reads.
         */
        fun newInstance(featureId: String?, feedId: String?) = NewsFeedFragment().apply {
            arguments = bundleOf(FEATURE_ID to featureId, FEED_ID to feedId)
        }
    }
}
