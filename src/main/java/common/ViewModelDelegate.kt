package common

import base.BaseViewModel
import base.ViewModelFactory
import kotlin.reflect.KClass

/**
 * Creates a view model for [owner] with [ViewModelFactory] on first read; it is cleared with the
 * owner.
 */
class ViewModelDelegate<VM : BaseViewModel<*>>(
    private val owner: BaseViewModel<*>,
    private val viewModelClass: KClass<VM>
) : Lazy<VM> {

    private var viewModel: VM? = null

    override val value: VM
        get() = viewModel ?: ViewModelFactory.create(viewModelClass.java).also {
            owner.addChild(it)
            viewModel = it
        }

    override fun isInitialized(): Boolean = viewModel != null
}
