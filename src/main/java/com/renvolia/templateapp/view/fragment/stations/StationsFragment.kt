/*
 * Lists stations, giving each bound row its own StationListItemVM kept as a child of the screen's
 * view model. A row shows the station number and name. A tap goes through the row view model to
 * the screen's stationListener, if one is set.
 */
package com.renvolia.templateapp.view.fragment.stations

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.stations.StationListItemVM
import com.renvolia.templateapp.viewmodel.fragment.stations.StationsFragmentVM
import navigation.AppNavigator
import templateapp.R

/** The other stations; a tap changes station. */
class StationsFragment : Fragment(R.layout.fragment_list), StationsFragmentVM.StationsView {

    private val viewModel by pageViewModel(StationsFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.start(AppNavigator)
    }

    override fun onViewModelReady(vm: StationsFragmentVM) {
        val rows = ItemAdapter<Startup.Station>(R.layout.item_station) { row, station ->
            val rowVM = ViewModelFactory.create(StationListItemVM::class.java).also { vm.addChild(it) }
            rowVM.setView(object : StationListItemVM.StationListener {
                override fun onStationClick(station: Startup.Station) {
                    vm.stationListener?.onStationClick(station)
                }
            })
            rowVM.bind(station)
            (row as TextView).text = "${rowVM.stationItemVM.stationNumber}. ${station.name}"
            row.setOnClickListener { rowVM.onClick() }
        }
        // Filled once when the view model is ready; a null stations list gives an empty list, and
        // later changes are not observed.
        requireView().findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows).items = vm.stations.orEmpty()
    }
}
