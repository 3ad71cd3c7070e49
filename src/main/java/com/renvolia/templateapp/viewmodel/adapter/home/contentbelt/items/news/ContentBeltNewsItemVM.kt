/*
 * Wraps a nested news item model for a content belt card and decides what a tap does. bindNewsItem
 * stores the item and binds it with the layout type. handleClick checks the item's feature against
 * the current login state before telling the view.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.items.news

import common.ViewModelDelegate
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.news.NewsItemVM
import login.LoginManager
import base.BaseViewModel

class ContentBeltNewsItemVM: BaseViewModel<ContentBeltNewsItemVM.NewsItemActions>() {

    @get:JvmName("itemVM")
    private val newsItemVM by ViewModelDelegate(this, NewsItemVM::class)
    private var newsItem: NewsItem? = null

    fun bindNewsItem(theme: Startup.LayoutType, newsItem: NewsItem) {
        this.newsItem = newsItem
        newsItemVM.bind(theme, newsItem)
    }

    fun getNewsItemVM(): NewsItemVM {
        return newsItemVM
    }

    /**
     * Does nothing before bindNewsItem. On the locked path it sets LoginManager.loggedIn to false,
     * and the view is not told of the tap.
     */
    fun handleClick() {
        newsItem?.let {
            // A feature locked for the current login state asks for a login instead of opening
            if (it.feature.shouldLockForLoginState(LoginManager.loggedIn)) {
                LoginManager.loggedIn = false
            } else {
                view?.onNewsItemClicked(it)
            }
        }
    }

    interface NewsItemActions: BaseViewModel.BaseView<ContentBeltNewsItemVM> {
        fun onNewsItemClicked(newsItem: NewsItem)
    }

}
