package base

import androidx.fragment.app.Fragment
import com.renvolia.templateapp.core.FragmentAIMViewModelLazy
import kotlin.reflect.KClass

/** The page's view model, from the page's own store; read it while the page has its view. */
fun <VM : BaseViewModel<*>> Fragment.pageViewModel(type: KClass<VM>) =
    FragmentAIMViewModelLazy(this, type, { viewModelStore }, { ViewModelFactory }, { defaultViewModelCreationExtras })
