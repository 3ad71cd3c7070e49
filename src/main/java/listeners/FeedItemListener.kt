/*
 * Has one callback per kind of belt item, so a belt needs only this listener. Besides taps, it
 * takes an item's menu as a card state with its actions, plus track shares and the disposers of
 * belt work.
 */
package listeners

import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.youtube.YouTubeItem
import disposal.Disposer
import hero.HeroCardState
import hero.ItemAction
import social.SocialProfile

/** What the home page's belts ask of it when their items are tapped. */
interface FeedItemListener {
    fun onNewsItemClicked(item: NewsItem)
    fun onYouTubeItemClicked(youTubeItem: YouTubeItem)
    /**
     * The item comes with the feature of the belt it belongs to.
     */
    fun onSocialItemClicked(socialItem: SocialItem, feature: Startup.Station.Feature)
    fun onLinkClicked(link: Startup.Station.Link, feature: Startup.Station.Feature)
    /**
     * The card state heads the menu and the actions are its options.
     */
    fun onShowMetadata(metadata: HeroCardState, actions: List<ItemAction>)
    fun onChannelClicked(channel: Startup.Station.Feed, feature: Startup.Station.Feature)
    fun onFeatureClicked(feature: Startup.Station.Feature)
    fun onSocialProfileClicked(socialProfile: SocialProfile)
    fun onStationClicked(station: Startup.Station)
    fun onEpisodeClicked(item: Episode)
    fun onDisposerCreated(disposer: Disposer)
    fun onShareTrack(track: TrackType)
}
