package base

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * The items a list shows: follows the live data set as its source.
 */
class ItemsData<T>(source: MutableLiveData<T>? = null) : MediatorLiveData<T>() {

    private var current: MutableLiveData<T>? = null

    val source: MutableLiveData<T>?
        get() = current

    init {
        source?.let { setSource(it) }
    }

    fun setSource(source: MutableLiveData<T>) {
        current?.let { removeSource(it) }
        current = source
        addSource(source) { value = it }
    }
}
