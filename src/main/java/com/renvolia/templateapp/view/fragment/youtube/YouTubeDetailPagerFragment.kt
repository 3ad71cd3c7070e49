/*
 * Pages through a feed's videos. The feature id, feed id and start position from the arguments go
 * to the view model's load. Once ready, the pager gets a PageAdapter over the items and moves to
 * the start index. Each page shows a video's title, date and description; tapping it opens the
 * video's url.
 */
package com.renvolia.templateapp.view.fragment.youtube

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.renvolia.framework.list.PageAdapter
import androidx.viewpager.widget.ViewPager
import base.pageViewModel
import com.renvolia.templateapp.viewmodel.fragment.youtube.youtubedetailpager.YouTubeDetailPagerFragmentVM
import templateapp.R
import util.formatDate
import util.parseDate

/** A feed's videos, one page each, opened at the tapped one; a tap on a page plays its video. */
class YouTubeDetailPagerFragment : Fragment(R.layout.fragment_pager), YouTubeDetailPagerFragmentVM.View {

    private val viewModel by pageViewModel(YouTubeDetailPagerFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // getInt returns 0 for a missing key when the bundle itself is present.
        viewModel.load(arguments?.getString(FEATURE_ID), arguments?.getString(FEED_ID), arguments?.getInt(START))
    }

    override fun onViewModelReady(vm: YouTubeDetailPagerFragmentVM) {
        // Read once, so later changes to items do not reach the pager.
        val items = vm.items.orEmpty()
        requireView().findViewById<ViewPager>(R.id.pager)!!.apply {
            adapter = PageAdapter(R.layout.item_news_detail, items) { page, video ->
                page.findViewById<TextView>(R.id.tv_title)!!.text = video.title
                // A null publish date, or a null result from parseDate, leaves the date blank; "d
                // MMM yyyy" gives the day, a short month name and a four-digit year.
                page.findViewById<TextView>(R.id.tv_date)!!.text = video.publishDate?.parseDate()?.formatDate(format = "d MMM yyyy")
                page.findViewById<TextView>(R.id.tv_body)!!.text = video.description
                // ACTION_VIEW lets the system pick an app for the video's url.
                page.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.videoUrl))) }
            }
            // Set after the adapter so the pager can place it against the item count.
            currentItem = vm.startIndex ?: 0
        }
    }

    companion object {
        private const val FEATURE_ID = "feature_id"
        private const val FEED_ID = "feed_id"
        private const val START = "start"

        fun newInstance(featureId: String?, feedId: String?, start: Int) = YouTubeDetailPagerFragment().apply {
            arguments = bundleOf(FEATURE_ID to featureId, FEED_ID to feedId, START to start)
        }
    }
}
