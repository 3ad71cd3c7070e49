/*
 * Backs one row of a news list. bind decides image visibility from the layout type, binds the
 * nested NewsItemVM and, when an advert is given, also binds the nested MPUAdvertVM. A click
 * reaches the navigator only when the item's feature is not locked for the current login state.
 */
package com.renvolia.templateapp.viewmodel.adapter.news

import androidx.lifecycle.MutableLiveData
import common.ViewModelDelegate
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup.Advert
import com.renvolia.templateapp.core.startup.Startup.LayoutType
import com.renvolia.templateapp.viewmodel.view.advert.MPUAdvertVM
import login.LoginManager
import base.BaseViewModel
import base.BaseViewModel.BaseView

class NewsListItemVM : BaseViewModel<NewsListItemVM.NewsListItemNavigator>() {

    interface NewsListItemNavigator : BaseView<NewsListItemVM> {

        fun onNewsItemClicked(newsItem: NewsItem)

    }

    private var newsItem: NewsItem? = null

    val newsItemVM by ViewModelDelegate(this, NewsItemVM::class)
    val advertVM by ViewModelDelegate(this, MPUAdvertVM::class)

    val imageVisible: MutableLiveData<Boolean> = MutableLiveData()

    fun bind(theme: LayoutType, newsItem: NewsItem, advert: Advert?, position: Int) {
        this.newsItem = newsItem

        // Images are hidden only for LIST_NO_IMAGES and THEME_ONE_NOIMAGES; any other layout shows
        // them.
        imageVisible.value = !(theme == LayoutType.LIST_NO_IMAGES || theme == LayoutType.THEME_ONE_NOIMAGES)

        newsItemVM.also {
            it.bind(theme, newsItem)
        }

        if (advert != null) {
            advertVM.also {
                it.bind(advert, position)
            }
        }
    }

    fun onClick() {
        this.newsItem?.let {
            val shouldLock = it.feature.shouldLockForLoginState(LoginManager.loggedIn)
            if (shouldLock) {
                // A locked item sets LoginManager.loggedIn to false, and the click goes no
                // further.
                LoginManager.loggedIn = false
                return
            }

            view?.onNewsItemClicked(it)
        }
    }

}
