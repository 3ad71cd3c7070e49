/*
 * Callbacks a content belt's items use to reach their belt. There is one for each kind of item
 * tapped, with the station feature it belongs to where that matters. Other calls show a hero
 * card's metadata and actions and hand over a disposer.
 */
package belt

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

/** What a belt's items ask of their belt. */
interface ContentBeltListener {
    fun onYouTubeClicked(youTubeItem: YouTubeItem)
    fun onSocialProfileClicked(socialProfile: SocialProfile)
    fun onEpisodeClicked(item: Episode)
    fun onFeedClicked(channel: Startup.Station.Feed, feature: Startup.Station.Feature)
    /**
     * Takes the card's state and the actions offered with it.
     */
    fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>)
    fun onStationClicked(station: Startup.Station)
    fun onLinkClicked(link: Startup.Station.Link, feature: Startup.Station.Feature)
    fun setDisposer(disposer: Disposer)
    fun onSocialItemClicked(socialItem: SocialItem, feature: Startup.Station.Feature)
    fun onNewsClicked(item: NewsItem)
    fun onTrackClicked(track: TrackType)
}
