package events

/** A running advert, closed when no longer wanted. */
fun interface EventHandle {
    fun close()
}
