/*
 * Exposes whether the player is on an IP_OD service as isOnDemand and can restart the current
 * station. startListening seeds the value from the current service and then subscribes to player
 * events, and release unsubscribes.
 */
package com.renvolia.templateapp.viewmodel.view

import androidx.lifecycle.MutableLiveData

import session.AppSession

import com.renvolia.templateapp.core.languages.Languages

import theme.PrimaryColor

import player.PlayerEvent
import player.PlayerListener
import player.Player
import player.Service
import player.ServiceType

import base.BaseViewModel

class LiveIndicatorVM : BaseViewModel<Any>(), PlayerListener {
    lateinit var player: Player
    lateinit var strings: Languages.Language.Strings
    lateinit var primaryColor: PrimaryColor
    val isOnDemand = MutableLiveData(false)

    fun startListening() {
        val currentSource = player.currentService
        isOnDemand.value = currentSource?.serviceType == ServiceType.IP_OD
        player.addListener(this)
    }

    override fun onServiceChanged(service: Service?) {}
    override fun onPlayerEvent(event: PlayerEvent?) {
        // postValue allows this update from any thread, unlike the value setter used in
        // startListening.
        isOnDemand.postValue(event?.serviceType == ServiceType.IP_OD)
    }

    override fun release() {
        super.release()
        player.removeListener(this)
    }

    fun openLiveStation() {
        AppSession.currentStation()?.let {
            it.play()
        }
    }
}
