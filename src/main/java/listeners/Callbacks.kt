package listeners

import disposal.Disposer

/** What a screen's parts call back: back, and what undoes their work. */
interface Callbacks {
    fun onBackPressed()
    fun addDisposable(disposer: Disposer)
}
