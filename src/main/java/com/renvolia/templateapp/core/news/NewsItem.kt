package com.renvolia.templateapp.core.news

/** An item of a news feed. */
class NewsItem {
    var id: String? = null
    var title: String? = null
}
