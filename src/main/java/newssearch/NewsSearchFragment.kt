/*
 * Runs a news search. On view creation it hands itself to the page view model and starts the load
 * with the search text, the feature and the activity's screen. Once the view model is ready, it
 * binds the news rows and follows the results, the count text and the loading flag for the view's
 * lifetime.
 */
package newssearch

import android.os.Bundle
import com.renvolia.framework.list.showRows
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.pageViewModel
import com.renvolia.templateapp.view.fragment.news.newsRows
import com.renvolia.templateapp.viewmodel.fragment.news.newssearch.NewsSearchFragmentVM
import templateapp.R

/** A search of a news feature: how many items the server found, and the items. */
class NewsSearchFragment : Fragment(R.layout.fragment_news_search), NewsSearchFragmentVM.NewsSearchView {

    private val viewModel by pageViewModel(NewsSearchFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // The activity must be a BaseActivity, or the cast throws.
        viewModel.load(arguments?.getString(SEARCH), arguments?.getString(FEATURE), (activity as BaseActivity).getScreen())
    }

    override fun onViewModelReady(vm: NewsSearchFragmentVM) {
        val root = requireView()
        val rows = newsRows(viewLifecycleOwner, vm, vm.newsItemListener::onDisposable, vm.newsItemListener::onItemClick)
        root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // A null result clears the list.
        vm.results.observe(viewLifecycleOwner) { rows.items = it.orEmpty() }
        vm.resultText.observe(viewLifecycleOwner) { root.findViewById<TextView>(R.id.tv_result)!!.text = it }
        // Progress shows only when the activity hosts it.
        vm.loading.observe(viewLifecycleOwner) { (activity as? NewsSearchHost)?.setProgressVisible(it) }
    }

    companion object {
        private const val FEATURE = "feature"
        private const val SEARCH = "search"

        fun newInstance(feature: String?, search: String?) = NewsSearchFragment().apply {
            arguments = bundleOf(FEATURE to feature, SEARCH to search)
        }
    }
}
