package com.renvolia.templateapp.core.tracks

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.templateapp.core.startup.Startup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import playback.PlaybackManager
import player.PlayerEvent
import player.PlayerListener
import player.Service
import session.AppSession
import status.PlaybackStatus

/**
 * The current station's now-playing track, from its track feature's feed, read again every 30
 * seconds while observed. A track preview started over the station's stream gives the stream back
 * when it ends.
 */
object TracksFeedRepo : PlayerListener {

    private val nowPlaying = MutableLiveData<NowPlaying>()
    private val handler = Handler(Looper.getMainLooper())
    private var resumeStation = false
    private var feedUrl: String? = null

    val currentNowPlaying: NowPlaying?
        get() = nowPlaying.value

    fun startObservingCurrentNowPlaying(observer: Observer<in NowPlaying>) {
        // One read serves every observer: a new one only for the first observer or another station's feed
        val read = !nowPlaying.hasObservers() || trackFeedUrl() != feedUrl
        nowPlaying.observeForever(observer)
        if (read) refresh()
    }

    private fun trackFeedUrl() = AppSession.getFeatures(Startup.FeatureType.TRACK).firstOrNull()?.url

    fun stopObservingCurrentNowPlaying(observer: Observer<in NowPlaying>) = nowPlaying.removeObserver(observer)

    /** Reads the now-playing feed again. */
    fun refresh() {
        handler.removeCallbacksAndMessages(null)
        val url = trackFeedUrl()
        // Another station's track is not this station's: a station without a track feature has none
        if (url != feedUrl) nowPlaying.value = null
        feedUrl = url
        if (url == null) return
        CoroutineScope(Dispatchers.Main).launch {
            val loaded = GsonFeed<NowPlaying>("now playing", url, NowPlaying::class.java).load().data
            // A read still under way when the station changed is the old station's
            if (url == feedUrl) loaded?.let { nowPlaying.value = it }
            if (nowPlaying.hasObservers()) handler.postDelayed(::refresh, 30_000)
        }
    }

    fun trackPreviewDidStartWhileStationWasPlaying() {
        resumeStation = true
        PlaybackManager.addListener(this)
    }

    override fun onServiceChanged(service: Service?) {}

    override fun onPlayerEvent(event: PlayerEvent?) {
        if (event?.status != PlaybackStatus.STOPPED || event.service == AppSession.getStationService()) return
        PlaybackManager.removeListener(this)
        if (resumeStation) AppSession.currentStation()?.play()
        resumeStation = false
    }
}
