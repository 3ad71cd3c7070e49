package com.renvolia.templateapp.core.viewmodel.view.playbar

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.renvolia.templateapp.viewmodel.view.LiveIndicatorVM
import common.ViewModelDelegate
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.Service
import session.AppSession
import status.PlaybackStatus

/** The play bar: what plays, and a button that plays the station's live stream or stops. */
class TAPlayBarVM : BaseViewModel<Any>(), PlayerListener {

    lateinit var player: Player

    val liveIndicatorVM by ViewModelDelegate(this, LiveIndicatorVM::class)
    val title = MutableLiveData<String?>()
    val playing = MutableLiveData(false)

    fun start() {
        player.addListener(this)
        liveIndicatorVM.startListening()
        onServiceChanged(player.currentService)
        playing.value = player.playbackState != PlaybackStatus.STOPPED
    }

    fun onPlayClicked() {
        if (playing.value == true) player.stop() else AppSession.currentStation()?.play()
    }

    override fun onServiceChanged(service: Service?) {
        title.value = service?.title ?: AppSession.title
    }

    override fun onPlayerEvent(event: PlayerEvent?) {
        playing.value = event != null && event.status != PlaybackStatus.STOPPED
    }

    override fun release() {
        player.removeListener(this)
    }
}
