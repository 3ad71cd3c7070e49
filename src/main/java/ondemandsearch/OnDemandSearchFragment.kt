/*
 * Lists the on-demand items from ODFeedRepo whose title contains the query, ignoring case. When a
 * feature id is given, only that feature's items are included. Rows come from odRows, and the
 * advert disposers they collect are disposed when the view is destroyed.
 */
package ondemandsearch

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.viewmodel.activity.ondemand.OnDemandActivityVM
import disposal.Disposer
import events.AdvertEvents
import ondemand.odRows
import templateapp.R

/** The on-demand items whose title holds the query, in one feature or, without one, in all. */
class OnDemandSearchFragment : Fragment(R.layout.fragment_list) {

    private val disposers = mutableListOf<Disposer>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val query = arguments?.getString(QUERY).orEmpty()
        val featureId = arguments?.getString(SEARCH)
        val screenVM = ViewModelProvider(requireActivity())[OnDemandActivityVM::class.java]
        // A null feature id keeps items of every feature, and a null title is searched as empty.
        view.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(odRows(viewLifecycleOwner, screenVM, AdvertEvents { disposers += it })).items =
            ODFeedRepo.getODItems().filter { (featureId == null || it.feature.id == featureId) && it.title.orEmpty().contains(query, ignoreCase = true) }
    }

    /**
     * Disposes and forgets the advert disposers of the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposers.forEach { it.dispose() }
        disposers.clear()
    }

    companion object {
        private const val QUERY = "query"
        private const val SEARCH = "search"

        fun newInstance(query: String, search: String?) = OnDemandSearchFragment().apply {
            arguments = bundleOf(QUERY to query, SEARCH to search)
        }
    }
}
