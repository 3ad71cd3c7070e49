/*
 * Opens a news item by finding its position in the feed's loaded items. It then asks the current
 * activity, when it handles news, to open the detail pager there; without a feed nothing happens.
 */
package navigation

import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import newsfeed.NewsItemHandler

/** The news screen's navigator: a news item opens in the news screen's detail pager. */
object NewsNavigator : Navigator {

    override fun setDestination(destination: Navigator.Destination, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}

    override fun navigateTo(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {
        val feedId = (feed as? Startup.Station.Feed)?.id ?: return
        // indexOf gives -1 when the item is not in the list, for example for data of another type;
        // maxOf below turns that into 0, as does a missing list.
        val index = NewsFeedRepo.getNewsItemsForFeed(feedId)?.value?.indexOf(data as? NewsItem) ?: 0
        (AppLifecycleManager.currentActivity() as? NewsItemHandler)?.openNewsDetail(feature?.id, feedId, maxOf(index, 0))
    }
}
