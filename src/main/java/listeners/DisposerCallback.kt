package listeners

import disposal.Disposer

/** Hands a page's view model what undoes the work of the page's parts. */
interface DisposerCallback {
    fun onDisposer(disposer: Disposer)
}
