package helpers

/** The keys of the data a notification or link starts the app with. */
object KeyHelper {
    const val TYPE = "type"
    const val FEED_ID = "feed_id"
    const val ITEM_ID = "item_id"
    const val TITLE = "title"
    const val URL = "url"
}
