package com.renvolia.templateapp.core.news

import com.renvolia.templateapp.core.startup.Startup

/** A news item with the feed and the feature it belongs to. */
class NewsItem(val item: NewsItemData, val feed: Startup.Station.Feed, val feature: Startup.Station.Feature)
