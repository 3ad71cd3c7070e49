/*
 * Backs the social feed screen: start takes the first social feature, remembers the current
 * station and feature ids, registers the destination, and points socialItems at the repository's
 * observable items for that feature, or at an empty MutableLiveData when there is no feature id.
 * The item listener turns share, metadata and click events into view calls or web navigation. The
 * load-more listener asks AppSession for more of the feed and clears isLoading when the request
 * finishes. onViewDestroyed disposes the held subscription and drops the load listener.
 */
package com.renvolia.templateapp.viewmodel.fragment.social

import androidx.lifecycle.MutableLiveData
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.social.SocialFeedRepo
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import disposal.Disposer
import paging.LoadMoreListener
import base.BaseViewModel
import base.ItemsData
import hero.HeroCardState
import hero.ItemAction
import navigation.Navigator
import navigation.ShareUtils
import listeners.SocialItemListener
import intents.ShareData

class SocialFragmentVM : BaseViewModel<SocialFragmentVM.SocialView>() {

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings

    private var navigator: Navigator? = null
    private var disposable: Disposer? = null

    private var stationId: String? = null
    private var featureId: String? = null

    var feature: Startup.Station.Feature? = null
        private set

    val socialItems = ItemsData<List<SocialItem>?>()

    val itemListener = object : SocialItemListener {
        override fun onShare(socialItem: SocialItem) {
            // The share text falls back from text to caption and then to an empty string, and a
            // missing link becomes an empty string.
            val text: String = socialItem.text ?: socialItem.caption ?: ""
            view?.showShare(ShareUtils.createShareData(text, socialItem.linkUrl ?: ""))
        }

        override fun onMetadata(metadata: HeroCardState, actions: List<ItemAction>) {
            view?.showMetadata(metadata, actions)
        }

        override fun onItemClick(item: SocialItem) {
            navigator?.navigateTo(Navigator.Destination.WEB, feature, null, item)
        }

        override fun onSubscribe(disposer: Disposer) {
            // Only the latest disposer is held, and it is the one disposed in onViewDestroyed.
            disposable = disposer
        }
    }

    val isLoading = MutableLiveData<Boolean>()

    var loadListener: LoadMoreListener? = object : LoadMoreListener {
        override fun onLoadMore() {
            // Both ids stay null until start runs, or when there is no station or feature. In that
            // case the request is skipped and isLoading is left unchanged.
            if (stationId != null && featureId != null) {
                AppSession.loadSocialFeed(stationId!!, featureId!!) {
                    isLoading.value = false
                }
            }
        }
    }
        private set

    fun start(navigator: Navigator?) {
        feature = AppSession.getFeatures(Startup.FeatureType.SOCIAL).firstOrNull()
        stationId = AppSession.currentStation()?.stationId
        featureId = feature?.id
        this.navigator = navigator
        navigator?.setDestination(Navigator.Destination.SOCIAL, feature)
        socialItems.setSource(
            feature?.id?.let {
                SocialFeedRepo.getObservableSocialItemsForFeature(it)
            } ?: MutableLiveData()
        )
        view?.onViewModelReady(this)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        disposable?.dispose()
        disposable = null
        loadListener = null
    }

    interface SocialView : BaseViewModel.BaseView<SocialFragmentVM> {
        fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>)
        fun showShare(data: ShareData)
    }
}
