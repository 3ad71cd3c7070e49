/*
 * Wraps an ODChannelItemViewVM for a list row. bind stores the feed and passes both arguments to
 * the inner model, and onClick later hands the stored feed to the listener.
 */
package com.renvolia.templateapp.viewmodel.adapter.od.odchannelitem

import com.renvolia.templateapp.core.startup.Startup
import common.ViewModelDelegate
import base.BaseViewModel

class ODChannelListItemViewVM : BaseViewModel<ODChannelListItemViewVM.Listener>() {

    interface Listener : BaseViewModel.BaseView<ODChannelListItemViewVM> {
        fun onChannelSelected(channel: Startup.Station.Feed)
    }

    val itemViewModel by ViewModelDelegate(this, ODChannelItemViewVM::class)

    private var feed: Startup.Station.Feed? = null
    private var feature: Startup.Station.Feature? = null

    fun bind(feature: Startup.Station.Feature, channel: Startup.Station.Feed) {
        feed = channel
        this.feature = feature
        itemViewModel.bind(feature = feature, channel = channel)
    }

    /**
     * Does nothing until bind has run, or while no view is attached.
     */
    fun onClick() {
        feed?.also { channel ->
            view?.run {
                onChannelSelected(channel)
            }
        }
    }
}
