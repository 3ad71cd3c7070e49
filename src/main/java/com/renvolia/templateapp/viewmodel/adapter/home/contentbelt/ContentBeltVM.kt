/*
 * Backs one content belt on the home screen. It takes its style, strings and colour at
 * construction, is bound to a feature and layout, and relays every listener event from the belt's
 * items to its own view unchanged. bindFeature must run before notifyFeatureClicked does anything
 * and before the two LiveData flags hold values. A Disposer handed in through setDisposer is kept
 * until release, which disposes it and drops the reference.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.contentbelt

import androidx.lifecycle.MutableLiveData
import belt.ContentBeltListener
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.youtube.YouTubeItem
import disposal.Disposer
import hero.HeroCardState
import hero.ItemAction
import social.SocialProfile
import theme.PrimaryColor
import base.BaseViewModel

class ContentBeltVM constructor(
    val style: Styles.Style,
    val strings: Languages.Language.Strings,
    val primaryColor: PrimaryColor
): BaseViewModel<ContentBeltVM.ContentBeltActions>(), ContentBeltListener {

    /**
     * Holds true for every feature type except WEB. It is set in bindFeature and holds no value
     * until then.
     */
    val webEnabled = MutableLiveData<Boolean>()
    /**
     * Holds false only for SOCIAL_BELT and ADVERT_INTERNAL features; for example, a WEB feature
     * gives true.
     */
    val socialEnabled = MutableLiveData<Boolean>()
    var feature: Startup.Station.Feature? = null
        private set
    var layout: Startup.LayoutType? = null
        private set

    fun bindFeature(layout: Startup.LayoutType, feature: Startup.Station.Feature) {
        this.feature = feature
        this.layout = layout
        // Setting .value updates observers that are already active synchronously, so they see both
        // flags by the time bindFeature returns.
        webEnabled.value = (feature.type != Startup.FeatureType.WEB)
        socialEnabled.value = !(feature.type == Startup.FeatureType.SOCIAL_BELT || feature.type == Startup.FeatureType.ADVERT_INTERNAL)
    }

    /**
     * Does nothing until bindFeature has stored a feature, or while no view is attached.
     */
    fun notifyFeatureClicked() {
        feature?.let { view?.onFeatureOpened(it) }
    }

    /**
     * The base release runs first. Then the stored disposer is disposed and cleared, so a second
     * release finds null and skips it.
     */
    override fun release() {
        super.release()
        disposer?.dispose()
        disposer = null
    }

    /**
     * Supplied by the belt through setDisposer; a later call replaces the held reference.
     */
    private var disposer: Disposer? = null
    /**
     * Each listener callback below passes its arguments to the matching ContentBeltActions method
     * and is dropped silently when no view is attached.
     */
    override fun onYouTubeClicked(youTubeItem: YouTubeItem) {
        view?.onYouTubeClicked(youTubeItem)
    }

    override fun onSocialProfileClicked(socialProfile: SocialProfile) {
        view?.onSocialProfileClicked(socialProfile)
    }

    override fun onEpisodeClicked(item: Episode) {
        view?.onEpisodeClicked(item)
    }

    override fun onFeedClicked(channel: Startup.Station.Feed, feature: Startup.Station.Feature) {
        view?.onFeedClicked(channel, feature)
    }

    override fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>) {
        view?.showMetadata(metadata, actions)
    }

    override fun onStationClicked(station: Startup.Station) {
        view?.onStationClicked(station)
    }

    override fun onLinkClicked(link: Startup.Station.Link, feature: Startup.Station.Feature) {
        view?.onLinkClicked(link, feature)
    }

    override fun setDisposer(disposer: Disposer) {
        this.disposer = disposer
    }

    override fun onSocialItemClicked(socialItem: SocialItem, feature: Startup.Station.Feature) {
        view?.onSocialItemClicked(socialItem, feature)
    }

    override fun onNewsClicked(item: NewsItem) {
        view?.onNewsClicked(item)
    }

    override fun onTrackClicked(track: TrackType) {
        view?.onTrackClicked(track)
    }

    interface ContentBeltActions: BaseViewModel.BaseView<ContentBeltVM> {
        fun onYouTubeClicked(youTubeItem: YouTubeItem)

        fun onSocialProfileClicked(socialProfile: SocialProfile)

        fun onEpisodeClicked(item: Episode)

        fun onFeedClicked(channel: Startup.Station.Feed, feature: Startup.Station.Feature)

        fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>)

        fun onStationClicked(station: Startup.Station)

        fun onFeatureOpened(feature: Startup.Station.Feature)

        fun onLinkClicked(link: Startup.Station.Link, feature: Startup.Station.Feature)

        fun onSocialItemClicked(socialItem: SocialItem, feature: Startup.Station.Feature)

        fun onNewsClicked(item: NewsItem)

        fun onTrackClicked(track: TrackType)
    }

}
