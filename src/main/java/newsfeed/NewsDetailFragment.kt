/*
 * Pages through a news feed's items in a view pager. On view creation it hands itself to the page
 * view model and asks it to load the feed named in its arguments. The view model calls
 * onViewModelReady, which fills the pager and jumps to the start page. The full-screen button goes
 * through the activity's news view model and the news activity's orientation lock.
 */
package newsfeed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renvolia.framework.list.PageAdapter
import androidx.viewpager.widget.ViewPager
import base.pageViewModel
import com.renvolia.templateapp.view.activity.news.BaseNewsActivity
import com.renvolia.templateapp.viewmodel.activity.news.NewsActivityVM
import com.renvolia.templateapp.viewmodel.fragment.news.newsdetail.NewsDetailPagerFragmentVM
import templateapp.R
import util.formatDate
import util.parseDate

/** The items of a feed, one page each, opened at the tapped one; a page can go full screen. */
class NewsDetailFragment : Fragment(R.layout.fragment_news_detail), NewsDetailPagerFragmentVM.NewsDetailPagerView {

    private val viewModel by pageViewModel(NewsDetailPagerFragmentVM::class)

    /**
     * Looked up on each use, so it is always the activity's own instance.
     */
    private val screenVM: NewsActivityVM
        get() = ViewModelProvider(requireActivity())[NewsActivityVM::class.java]

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.loadFeed(arguments?.getString(FEATURE_ID), arguments?.getString(FEED_ID), arguments?.getInt(START))
        view.findViewById<Button>(R.id.btn_full_screen)!!.setOnClickListener { setFullScreen(true) }
    }

    override fun onViewModelReady(vm: NewsDetailPagerFragmentVM) {
        val items = vm.newsItems.orEmpty()
        requireView().findViewById<ViewPager>(R.id.pager)!!.apply {
            adapter = PageAdapter(R.layout.item_news_detail, items) { page, newsItem ->
                val item = newsItem.item
                // Titles and bodies are HTML; a null one shows empty.
                page.findViewById<TextView>(R.id.tv_title)!!.text = HtmlCompat.fromHtml(item.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
                // A missing date leaves the field empty.
                page.findViewById<TextView>(R.id.tv_date)!!.text = item.publishDate?.parseDate()?.formatDate(format = "EEE, d MMM yyyy")
                page.findViewById<TextView>(R.id.tv_body)!!.text = HtmlCompat.fromHtml(item.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            // Set after the adapter so the index points into the new pages; a null start opens the
            // first page.
            currentItem = vm.startIndex ?: 0
        }
    }

    /** Full screen hides the screen's toolbar and turns the phone to landscape. */
    fun setFullScreen(fullScreen: Boolean) {
        screenVM.setFullScreen(fullScreen)
        (activity as? BaseNewsActivity)?.apply { if (fullScreen) lockLandscape() else lockPortrait() }
    }

    companion object {
        private const val FEATURE_ID = "feature_id"
        private const val FEED_ID = "feed_id"
        private const val START = "start"

        fun newInstance(featureId: String?, feedId: String?, loadStartPosition: Int?) = NewsDetailFragment().apply {
            // A null start is stored as 0.
            arguments = bundleOf(FEATURE_ID to featureId, FEED_ID to feedId, START to (loadStartPosition ?: 0))
        }
    }
}
