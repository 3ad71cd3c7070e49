package disposal

/** Undoes a subscription or registration when disposed. */
fun interface Disposer {
    fun dispose()
}
