/*
 * Backs one row of an on-demand list. bind forwards the item and playlist to the nested ODItemVM
 * and, when an advert is given, binds the nested MPUAdvertVM with the row position. A row click
 * sends NavigationEvent.MORE to the navigator, together with the item and this view model.
 */
package com.renvolia.templateapp.viewmodel.adapter.od

import com.renvolia.templateapp.core.languages.Languages
import common.ViewModelDelegate
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup.Advert
import com.renvolia.templateapp.core.startup.Startup.LayoutType
import com.renvolia.templateapp.viewmodel.view.advert.MPUAdvertVM
import player.Service
import base.BaseViewModel
import base.BaseViewModel.BaseView
import ui.NavigationEvent

class ODListItemVM : BaseViewModel<ODListItemVM.ODListItemNavigator>() {

    interface ODListItemNavigator : BaseView<ODListItemVM> {

        fun onAction(event: NavigationEvent, odItem: ODItem, listItemVM: ODListItemVM)

    }

    private var odItem: ODItem? = null

    lateinit var strings: Languages.Language.Strings

    val itemVM by ViewModelDelegate(this, ODItemVM::class)
    val advertVM by ViewModelDelegate(this, MPUAdvertVM::class)

    fun bind(theme: LayoutType, odItem: ODItem, playlist: List<ODItem>, advert: Advert?, position: Int) {
        this.odItem = odItem

        itemVM.bind(theme, odItem, playlist)

        if (advert != null) {
            advertVM.bind(advert, position)
        }
    }

    fun onItemClicked() {
        // No event is sent before bind or when no view is attached.
        odItem?.let { view?.onAction(NavigationEvent.MORE, it, this@ODListItemVM) }
    }

    fun isServiceSupported(service: Service): Boolean {
        // Answered through ODItemVM, which in turn asks its presenter.
        return itemVM.isServiceSupported(service)
    }

}
