/*
 * Shows the stations as a list so the user can pick the default one. onCreate sets the layout,
 * hands this view to the view model and initialises it with the force flag. onViewModelReady fills
 * the title, description, progress and rows. A tap stores the default, switches the session's
 * station, and then either launches the next screen (forced) or finishes (from settings).
 */
package com.renvolia.templateapp.view.activity.defaultstationselection

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.activity.defaultstationselection.DefaultStationSelectionActivityVM
import screens.ScreenLauncher
import session.AppSession
import stations.StationManager
import templateapp.R

/**
 * Lets the user pick the default station. At the start the choice is forced and leads home;
 * from the settings it only changes the default.
 */
class DefaultStationSelectionActivity : BaseActivity(), DefaultStationSelectionActivityVM.View {

    private val viewModel: DefaultStationSelectionActivityVM by ActivityAIMViewModelLazy(this, DefaultStationSelectionActivityVM::class) {
        defaultViewModelProviderFactory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A redirected activity returns before setting its layout, so none of the setup below
        // runs.
        if (isRedirected) return
        setContentView(R.layout.activity_default_station_selection)
        viewModel.setView(this)
        // A missing extra counts as forced, so a plain launch forces the choice; the settings path
        // passes false.
        viewModel.initialize(intent.getBooleanExtra(FORCE, true))
    }

    override fun onViewModelReady(vm: DefaultStationSelectionActivityVM) {
        findViewById<TextView>(R.id.tv_title)!!.text = vm.defaultStationDefinition?.title
        findViewById<TextView>(R.id.tv_description)!!.text = vm.defaultStationDefinition?.description
        val progress = findViewById<ProgressBar>(R.id.progress)!!
        vm.loadingState.observe(this) { progress.isVisible = it }
        val stations = ItemAdapter<Startup.Station>(R.layout.item_station) { row, station ->
            (row as TextView).text = station.name
            row.setOnClickListener { choose(vm, station) }
        }
        findViewById<RecyclerView>(R.id.rv_stations)!!.showRows(stations)
        // The adapter is attached first and then given the session's stations.
        stations.items = AppSession.stations
    }

    private fun choose(vm: DefaultStationSelectionActivityVM, station: Startup.Station) {
        // Progress shows before the default and station change, and stays until the screen is
        // launched or finished.
        vm.setLoading(true)
        StationManager.setDefaultStation(station.stationId)
        AppSession.changeStation(station.stationId)
        // A forced choice goes on to the next screen; a choice from settings just returns.
        if (vm.isForceSelection) ScreenLauncher.launch(this) else finish()
    }

    /** A forced choice can't be left but by leaving the app. */
    override fun onBackPressed() {
        // finishAffinity closes every activity in the task, so backing out of a forced choice
        // leaves the app.
        if (viewModel.isForceSelection) finishAffinity() else finish()
    }

    companion object {
        /**
         * Intent extra key; the settings route in HomeActivity sets it to false.
         */
        const val FORCE = "force"
    }
}
