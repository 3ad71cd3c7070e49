/*
 * Lists a feed's videos from YouTubeFeedFragmentVM, which loads them for the feature and feed ids
 * in the arguments. Rows show the title and formatted publish date and pass taps to the view
 * model's item click listener. The load-more button sets loading before asking the refresh
 * listener for more. The loading observer keeps the button disabled until loading turns false.
 */
package com.renvolia.templateapp.view.fragment.youtube

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.youtube.YouTubeItem
import com.renvolia.templateapp.viewmodel.fragment.youtube.youtubefeed.YouTubeFeedFragmentVM
import navigation.AppNavigator
import templateapp.R
import util.formatDate
import util.parseDate

/** A YouTube feed's videos; more load from the server on request; a tap opens the video pager. */
class YouTubeFeedFragment : Fragment(R.layout.fragment_youtube_feed), YouTubeFeedFragmentVM.View {

    private val viewModel by pageViewModel(YouTubeFeedFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.load(arguments?.getString(FEATURE_ID), arguments?.getString(FEED_ID), AppNavigator)
    }

    override fun onViewModelReady(vm: YouTubeFeedFragmentVM) {
        val root = requireView()
        val rows = ItemAdapter<YouTubeItem>(R.layout.item_episode) { row, item ->
            row.findViewById<TextView>(R.id.tv_title)!!.text = item.title
            // A null date, or a null from parseDate, leaves the time blank.
            row.findViewById<TextView>(R.id.tv_time)!!.text = item.publishDate?.parseDate()?.formatDate(format = "d MMM yyyy")
            row.setOnClickListener { vm.itemClickListener.onItemClick(item) }
        }
        root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // A null list shows as empty.
        vm.items.observe(viewLifecycleOwner) { rows.items = it.orEmpty() }
        val more = root.findViewById<View>(R.id.btn_load_more)!!
        more.setOnClickListener {
            // Set first so the button greys out at once, stopping repeat taps while the request
            // runs.
            vm.loading.value = true
            vm.refreshListener?.onLoadMore()
        }
        // Enabled only while not loading.
        vm.loading.observe(viewLifecycleOwner) { more.isEnabled = !it }
    }

    companion object {
        private const val FEATURE_ID = "feature_id"
        private const val FEED_ID = "feed_id"

        fun newInstance(featureId: String?, feedId: String?) = YouTubeFeedFragment().apply {
            arguments = bundleOf(FEATURE_ID to featureId, FEED_ID to feedId)
        }
    }
}
