/*
 * Lists the downloads with the on-demand rows and the activity's on-demand view model. The rows
 * follow the download manager's list for the view's lifetime, and the list is refreshed each time
 * the view is made.
 */
package downloads

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.viewmodel.activity.ondemand.OnDemandActivityVM
import events.AdvertEvents
import ondemand.odRows
import templateapp.R

/** The downloaded items; they play from the app's storage. */
class DownloadsFragment : Fragment(R.layout.fragment_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val screenVM = ViewModelProvider(requireActivity())[OnDemandActivityVM::class.java]
        // The advert listener's lambda is empty, so every disposer handed to it is dropped.
        val rows = view.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(odRows(viewLifecycleOwner, screenVM, AdvertEvents {}))
        DownloadManager.downloads.observe(viewLifecycleOwner) { rows.items = it }
        DownloadManager.refresh()
    }
}
