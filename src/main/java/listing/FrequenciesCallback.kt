package listing

/** Told when the frequencies page is ready for its items. */
fun interface FrequenciesCallback {
    fun onLoad()
}
