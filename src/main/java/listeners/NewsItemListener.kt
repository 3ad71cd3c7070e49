/*
 * Told of a news row's taps, and handed disposers of its work.
 */
package listeners

import com.renvolia.templateapp.core.news.NewsItem
import disposal.Disposer

interface NewsItemListener {
    fun onDisposable(disposer: Disposer)
    fun onItemClick(item: NewsItem)
}
