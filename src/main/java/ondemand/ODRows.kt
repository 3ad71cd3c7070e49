/*
 * Builds the list adapter for on-demand items. Each row is bound by creating a row view model,
 * adding it as a child of the given parent, and wiring its item view model to the shared download
 * manager. The row's fields are then copied into the views. The play label follows the item's
 * locked state for as long as the owner lives. Adverts are shown through the given event listener.
 */
package ondemand

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import base.BaseViewModel
import base.ViewModelFactory
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.od.ODListItemVM
import com.renvolia.templateapp.viewmodel.adapter.od.ODItemVM
import downloads.DownloadManager
import downloads.DownloadRequest
import session.AppSession
import templateapp.R

/**
 * The rows of on-demand items: title and date, play (sign-in first where locked) and download,
 * and the station's MPU advert under every fifth.
 */
fun odRows(owner: LifecycleOwner, parent: BaseViewModel<*>, adverts: events.EventListener): ItemAdapter<ODItem> {
    // Declared before the adapter is assigned because the bind lambda reads rows.items, and it
    // only runs after the assignment.
    lateinit var rows: ItemAdapter<ODItem>
    rows = ItemAdapter(R.layout.item_od) { row, item ->
        val position = rows.items.indexOf(item)
        // A row view model comes from the factory and is added to the parent on every bind, not
        // once per item.
        val rowVM = ViewModelFactory.create(ODListItemVM::class.java).also { parent.addChild(it) }
        val itemVM = rowVM.itemVM
        itemVM.downloadManager = DownloadManager
        itemVM.setView(object : ODItemVM.ODItemNavigator {
            override fun onDownload(download: DownloadRequest) = DownloadManager.download(download)
        })
        // Only the station's first MPU advert is used, and only on positions 4, 9, 14 and so on:
        // for example position 9 gives 9 % 5 == 4.
        val advert = AppSession.getAdverts(Startup.AdvertType.MPU).firstOrNull()?.takeIf { position % 5 == 4 }
        rowVM.bind(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, item, rows.items, advert, position)
        row.findViewById<TextView>(R.id.tv_title)!!.text = itemVM.title
        row.findViewById<TextView>(R.id.tv_date)!!.text = itemVM.dateText
        val play = row.findViewById<Button>(R.id.btn_play)!!
        play.backgroundTintList = ColorStateList.valueOf(itemVM.primaryColor.color)
        // Observed with the given owner, so the label stops updating once that owner is destroyed.
        itemVM.lockedLiveData.observe(owner) { play.setText(if (it) R.string.sign_in_to_play else R.string.play) }
        play.setOnClickListener { itemVM.onPlayClicked() }
        row.findViewById<View>(R.id.btn_download)!!.setOnClickListener { itemVM.onDownloadClicked() }
        val slot = row.findViewById<ViewGroup>(R.id.advert_slot)!!
        // Rows are reused, so any advert left from an earlier bind is removed before the slot may
        // be filled again.
        slot.removeAllViews()
        if (advert != null) rowVM.advertVM.spec?.let { it.provider.show(it, slot, adverts) }
    }
    return rows
}
