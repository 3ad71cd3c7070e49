/*
 * Lists frequencies by area and shows a location line. onViewCreated hands this view to the view
 * model and starts it with AppNavigator. onViewModelReady binds the rows and the location text,
 * then calls onLoad, so the observers are in place before loading begins. The view model asks for
 * a position through requestLocation, which runs the tracker registered when the fragment is
 * constructed.
 */
package com.renvolia.templateapp.view.fragment.frequencies

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.viewmodel.fragment.frequencies.FrequenciesFragmentVM
import geo.LocationRequest
import listing.FrequencyItem
import navigation.AppNavigator
import templateapp.R
import tracking.LocationTracker

/** Where the station is heard: the frequencies, and the user's position or the default one. */
class FrequenciesFragment : Fragment(R.layout.fragment_frequencies), FrequenciesFragmentVM.FrequenciesView {

    private val viewModel by pageViewModel(FrequenciesFragmentVM::class)
    /**
     * Registered as a field, so it exists from the fragment's construction.
     */
    private val locate = LocationTracker.register(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.start(AppNavigator)
    }

    override fun onViewModelReady(vm: FrequenciesFragmentVM) {
        val root = requireView()
        val rows = root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(ItemAdapter<FrequencyItem>(R.layout.item_episode) { row, item ->
            row.findViewById<TextView>(R.id.tv_time)!!.text = item.frequency
            row.findViewById<TextView>(R.id.tv_title)!!.text = item.area
        })
        vm.items.observe(viewLifecycleOwner) { rows.items = it }
        val position = root.findViewById<TextView>(R.id.tv_location)!!
        // Both observers write the same text view, so whichever emits last is shown.
        vm.location.observe(viewLifecycleOwner) { position.text = getString(R.string.your_location, it.latitude, it.longitude) }
        // The default text uses the latitude value held when the longitude changes.
        vm.longitude.observe(viewLifecycleOwner) { position.text = getString(R.string.default_location, vm.latitude.value, it) }
        // Called after the observers are set, so loaded values reach the views.
        vm.onLoad()
    }

    override fun requestLocation(locationRequest: LocationRequest) = locate(locationRequest)
}
