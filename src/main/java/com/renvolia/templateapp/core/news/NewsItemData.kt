package com.renvolia.templateapp.core.news

/** A news feed's item as the feed gives it. */
class NewsItemData {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var publishDate: String? = null
    var link: String? = null
}
