/*
 * Fills a hero card with the latest podcast item from ODFeedRepo. bind stores the slide, shows the
 * repo's current latest item if there is one, and then registers itemObserver so later changes
 * also go through showItem. showItem formats the publish date and binds the nested odItemVM with
 * the item. It also makes this class the navigator of odItemVM, so that item's download requests
 * are passed on to the attached view. The lateinit fields, player above all, must be set before
 * bind, since showItem reads player right away. onCleared unregisters the observer.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.latestpodcast1

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import downloads.DownloadRequest
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.viewmodel.adapter.od.ODItemVM
import hero.BaseHeroViewModel
import hero.HeroCardState
import theme.PrimaryColor
import player.Player
import util.formatDate
import base.BaseViewModel
import playable.PlayableItemVM
import ui.NavigationEvent
import java.util.Date
import java.util.Locale

class LatestPodcast1VM : BaseHeroViewModel<LatestPodcast1VM.LatestPodcast1Listener>(), ODItemVM.ODItemNavigator {

    /**
     * The nested view model that holds the bound item; getCardState reads its odItem and title.
     */
    val odItemVM: ODItemVM by ViewModelDelegate<ODItemVM>(this, ODItemVM::class)

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings
    lateinit var primaryColor: PrimaryColor
    lateinit var player: Player

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null

    val dateText = MutableLiveData<String>()

    /**
     * Kept in a field so onCleared can remove the same instance that bind registered; null items
     * are ignored by onLatestPodcastChanged.
     */
    private val itemObserver = Observer<ODItem?> { item -> onLatestPodcastChanged(this@LatestPodcast1VM, item) }

    fun bind(slide: Startup.Station.Feature.HeroSlide) {
        this.heroSlide = slide
        // Shows the cached item first, so the card has content before the repo reports any change.
        ODFeedRepo.latestPodcast?.let { showItem(it) }
        ODFeedRepo.startObservingLatestPodcast(itemObserver)
    }

    fun showItem(latestODItem: ODItem) {
        PlayableItemVM().bind(latestODItem, listOf(latestODItem), player)
        // publishDateMs is read as epoch milliseconds by Date, then formatted in the device's
        // default locale.
        dateText.value = Date(latestODItem.publishDateMs).formatDate(
            Locale.getDefault(),
            "d MMM yyyy"
        )
        odItemVM.bind(
            Startup.LayoutType.THEME_ONE,
            latestODItem,
            listOf(latestODItem)
        )
        // Routes odItemVM's download callbacks to onDownload below.
        odItemVM.setView(this)
    }

    public override fun onCleared() {
        super.onCleared()
        ODFeedRepo.stopObservingLatestPodcast(itemObserver)
    }

    /** The latest item's title, with its date as the subtitle */
    override fun getCardState() = HeroCardState(odItemVM.odItem?.imageUrl, null, null, odItemVM.title.orEmpty(), dateText.value.orEmpty())

    fun onMoreInfoClick() {
        view?.onAction(NavigationEvent.MORE_INFO)
    }

    interface LatestPodcast1Listener : BaseViewModel.BaseView<LatestPodcast1VM> {
        fun onAction(event: NavigationEvent)
        fun onDownloadRequested(downloadRequest: DownloadRequest)
    }

    /**
     * Passes a download request up to the view; it is dropped if no view is attached.
     */
    override fun onDownload(downloadRequest: DownloadRequest) {
        view?.onDownloadRequested(downloadRequest)
    }

    companion object {
        private fun onLatestPodcastChanged(vm: LatestPodcast1VM,
                                           latestODItem: ODItem?
        ) {
            latestODItem?.let { vm.showItem(it) }
        }
    }

}
