package playable

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import downloads.DownloadManager
import playback.PlaybackManager
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.Service
import status.PlaybackStatus

/** Presents one playable item of a playlist: whether it is the one playing, and its playback. */
open class PlayableItemVM : BaseViewModel<Any>(), PlayerListener {

    private var service: Service? = null
    private var player: Player = PlaybackManager
    var playlist: List<Service> = emptyList()
        private set

    /** Whether this item is the one playing */
    val playing = MutableLiveData(false)

    fun getService(): Service? = service

    private var downloadManager: DownloadManager? = null

    /** With a [downloadManager], the item plays its downloaded copy where there is one. */
    fun bind(item: Service, playlist: List<Service> = listOf(item), player: Player = PlaybackManager, downloadManager: DownloadManager? = null) {
        this.player.removeListener(this)
        this.service = item
        this.playlist = playlist
        this.player = player
        this.downloadManager = downloadManager
        player.addListener(this)
        onPlayerEvent(null)
    }

    fun play() {
        service?.let { player.play(downloadManager?.downloaded(it) ?: it) }
    }

    fun togglePlayback() {
        if (playing.value == true) player.stop() else play()
    }

    /** Whether [service] is one of this item's playlist */
    fun isServiceSupported(service: Service): Boolean = playlist.any { it.id == service.id }

    /** Whether [service], the one the player is on, is this item. */
    open fun isActive(service: Service?): Boolean = service != null && service.id == this.service?.id

    override fun onServiceChanged(service: Service?) {}

    override fun onPlayerEvent(event: PlayerEvent?) {
        playing.value = isActive(player.currentService) && player.playbackState != PlaybackStatus.STOPPED
    }

    override fun release() {
        player.removeListener(this)
    }
}
