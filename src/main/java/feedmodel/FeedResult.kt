package feedmodel

/** One load of a feed: its parsed data, or the exception that stopped it. */
class FeedResult<T> {
    var data: T? = null
    var success: Boolean? = null
    var exception: Throwable? = null
}
