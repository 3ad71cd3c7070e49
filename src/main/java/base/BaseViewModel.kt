package base

import androidx.lifecycle.ViewModel

/**
 * The MVVM base: a view model and the one view attached to it. The framework calls
 * [onViewDestroyed] when the view is detached and [release] when the view model is cleared.
 */
abstract class BaseViewModel<V> : ViewModel() {

    /** The view side of a view model; told when the view model is ready to be bound. */
    interface BaseView<VM> {
        fun onViewModelReady(vm: VM) {}
    }

    private var attachedView: V? = null
    private val children = mutableListOf<BaseViewModel<*>>()

    val view: V?
        get() = attachedView

    fun setView(view: V) {
        attachedView = view
        onStart()
    }

    fun detachView() {
        attachedView = null
        onViewDestroyed()
    }

    /** Keeps a view model created for this one, so that it is cleared with this one. */
    fun addChild(child: BaseViewModel<*>) {
        children.add(child)
    }

    /** The view is attached. */
    open fun onStart() {}

    open fun onViewDestroyed() {}

    open fun release() {}

    public override fun onCleared() {
        children.forEach { it.onCleared() }
        children.clear()
        release()
    }
}
