/*
 * Callbacks through which the hero cards pass user actions upward, such as play, download,
 * contact, link, options and share taps. onDisposerCreated hands over a Disposer the card created.
 */
package ui

import com.renvolia.templateapp.core.od.ODItem
import disposal.Disposer
import downloads.DownloadRequest
import hero.HeroCardState

/** What the hero cards ask of the home page. */
interface HeroCardListener {
    fun onODItemClicked(odItem: ODItem)
    fun onEvent(code: Int, subcode: Int)
    fun onDownloadRequested(downloadRequest: DownloadRequest)
    fun onPlayRequested(idMsg: String?, volumePoint: String?, id: String?, premium: Boolean)
    fun onEmailClicked()
    fun onCallClicked()
    fun onWhatsAppClicked()
    fun onSmsClicked()
    fun onLinkClicked(link: String, station: String?)
    fun onOptionsClicked(metadata: HeroCardState)
    fun onDisposerCreated(disposer: Disposer)
    fun onShareClicked()
    fun onRecordMessageClicked()
}
