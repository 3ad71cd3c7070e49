package newsfeed

/** Opens a news item's details, in the screen that shows them. */
interface NewsItemHandler {
    fun openNewsDetail(featureId: String?, feedId: String?, loadStartPosition: Int)
}
