package com.renvolia.templateapp.core.news

/** The news feeds' items, by feed id. */
object NewsFeedRepo {

    private val itemsByFeedId = HashMap<String, List<NewsItem>>()

    fun getNewsItemForId(feedId: String?, itemId: String?): NewsItem? =
        itemsByFeedId[feedId]?.firstOrNull { it.id == itemId }
}
