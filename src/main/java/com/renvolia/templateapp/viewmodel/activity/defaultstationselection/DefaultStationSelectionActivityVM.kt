package com.renvolia.templateapp.viewmodel.activity.defaultstationselection

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import session.AppSession
import disposal.Disposer
import listeners.Callbacks

class DefaultStationSelectionActivityVM : BaseViewModel<DefaultStationSelectionActivityVM.View>() {

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings
    var defaultStationDefinition: Startup.UserSelectDefaultStationDefinition? = null
        private set

    private val disposables = mutableListOf<Disposer>()
    private var forceSelection: Boolean = false

    // loading state for the default station selection screen
    val loadingState: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    val isForceSelection: Boolean
        get() = forceSelection

    /**
     * Initialize the ViewModel for DefaultStationSelectionActivity
     *
     * @param force indicates if the selection is forced
     */
    fun initialize(force: Boolean) {
        this.forceSelection = force
        // The definition is read from AppSession once, here; later changes to the session are not
        // picked up until initialize runs again. It stays null when the session holds none.
        this.defaultStationDefinition = AppSession.userSelectDefaultStationDefinition
        
        // Fields are set before the view is notified, so onViewModelReady can read
        // isForceSelection and defaultStationDefinition.
        view?.onViewModelReady(this)
    }

    // Callbacks
    val callbacks = object : Callbacks {
        override fun onBackPressed() {
            view?.onBackPressed()
        }

        override fun addDisposable(disposer: Disposer) {
            disposables.add(disposer)
        }
    }

    override fun release() {
        super.release()

        // dispose of the held disposers
        disposables.forEach { it.dispose() }
        // Clearing the list means a second release does not dispose the same disposers twice.
        disposables.clear()
    }

    /**
     * Set the loading state
     */
    fun setLoading(loading: Boolean) {
        // LiveData.setValue must be called on the main thread.
        loadingState.value = loading
    }

    interface View: BaseViewModel.BaseView<DefaultStationSelectionActivityVM> {
        fun onBackPressed()
    }
}
