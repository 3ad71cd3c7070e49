/*
 * Shows one on-demand feature, found by the id in its arguments, as one of two pages. Without a
 * feed id it lists the feature's channels. With a feed id it lists that channel's items through
 * odRows. Picking a channel pushes a new instance of this fragment that carries the channel's id.
 * The search and downloads buttons go to the activity's view model navigator and to a
 * DownloadsHost activity. Advert disposers collected while the view lives are disposed when it is
 * destroyed.
 */
package ondemand

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.ViewModelFactory
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.activity.ondemand.OnDemandActivityVM
import com.renvolia.templateapp.viewmodel.adapter.od.odchannelitem.ODChannelListItemViewVM
import disposal.Disposer
import downloads.DownloadsHost
import events.AdvertEvents
import session.AppSession
import templateapp.R

/** An on-demand feature's channels with their episode counts; a channel's page lists its items. */
class OnDemandFragment : Fragment(R.layout.fragment_on_demand) {

    /**
     * Filled by the advert events of item rows; emptied in onDestroyView.
     */
    private val disposers = mutableListOf<Disposer>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val screenVM = ViewModelProvider(requireActivity())[OnDemandActivityVM::class.java]
        // When no current-station feature has the id, the view stays empty and none of the buttons
        // are wired.
        val feature = AppSession.getFeatureById(arguments?.getString(FEATURE_ID)) ?: return
        val channelId = arguments?.getString(FEED_ID)
        val list = view.findViewById<RecyclerView>(R.id.rv_items)!!
        // A missing feed id selects the channel page; otherwise the items for this feature and
        // channel come from ODFeedRepo.
        if (channelId == null) {
            list.showRows(channelRows(screenVM, feature)).items = feature.feeds.orEmpty()
        } else {
            list.showRows(odRows(viewLifecycleOwner, screenVM, AdvertEvents { disposers += it })).items =
                feature.id?.let { ODFeedRepo.getODItemsForId(it, channelId) }.orEmpty()
        }
        view.findViewById<View>(R.id.btn_search)!!.setOnClickListener {
            val query = view.findViewById<EditText>(R.id.et_search)!!.text.toString()
            // Blank queries are ignored, and nothing happens while the navigator is null.
            if (query.isNotBlank()) screenVM.navigator?.openSearch(query, feature.id)
        }
        // Does nothing unless the activity implements DownloadsHost.
        view.findViewById<View>(R.id.btn_downloads)!!.setOnClickListener { (activity as? DownloadsHost)?.showDownloads() }
    }

    private fun channelRows(screenVM: OnDemandActivityVM, feature: Startup.Station.Feature) =
        ItemAdapter<Startup.Station.Feed>(R.layout.item_episode) { row, channel ->
            val rowVM = ViewModelFactory.create(ODChannelListItemViewVM::class.java).also { screenVM.addChild(it) }
            rowVM.setView(object : ODChannelListItemViewVM.Listener {
                // Opens the channel's page on top of this one, with the same feature id and the
                // channel's id as feed id.
                override fun onChannelSelected(channel: Startup.Station.Feed) {
                    (activity as BaseActivity).fragmentHost?.push(newInstance(feature.id, channel.id))
                }
            })
            rowVM.bind(feature, channel)
            val card = rowVM.itemViewModel
            row.findViewById<TextView>(R.id.tv_title)!!.text = card.title
            row.findViewById<TextView>(R.id.tv_time)!!.apply {
                text = card.episodesLabel
                // The episode label is hidden when the card reports no episodes.
                isVisible = card.hasEpisodes
            }
            row.setOnClickListener { rowVM.onClick() }
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed and cleared so that a later view starts with an empty list.
        disposers.forEach { it.dispose() }
        disposers.clear()
    }

    companion object {
        private const val FEATURE_ID = "feature_id"
        private const val FEED_ID = "feed_id"

        /**
         * Either id may be null; a null feed id gives the channel page.
         */
        fun newInstance(featureId: String?, feedId: String?) = OnDemandFragment().apply {
            arguments = bundleOf(FEATURE_ID to featureId, FEED_ID to feedId)
        }
    }
}
