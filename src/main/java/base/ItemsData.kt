package base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * The items a list shows: follows the live data set as its source.
 */
class ItemsData<T>(source: MutableLiveData<T>? = null) : MediatorLiveData<T>() {

    private var current: LiveData<out T>? = null

    /** The source, where the items can be set */
    @Suppress("UNCHECKED_CAST")
    val source: MutableLiveData<T>?
        get() = current as? MutableLiveData<T>

    init {
        source?.let { setSource(it) }
    }

    fun setSource(source: LiveData<out T>) {
        current?.let { removeSource(it) }
        current = source
        addSource(source) { value = it }
    }
}
