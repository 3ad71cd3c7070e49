/*
 * Gives the favourite-tracks screen its data and handles the actions of its track items. start()
 * must run first: it takes the first FAVOURITES feature, registers that destination with the
 * navigator, and wraps the repo's favourites in a new ItemsData. Only after that does it tell the
 * view the model is ready. trackListener sends share and metadata requests to the view. It also
 * passes each disposer it receives to the model, which disposes the disposer it is holding when
 * the view is destroyed.
 */
package com.renvolia.templateapp.viewmodel.fragment.favouritetracks

import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.TrackType
import disposal.Disposer
import base.BaseViewModel
import base.ItemsData
import hero.HeroCardState
import hero.ItemAction
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import navigation.Navigator
import navigation.ShareUtils
import listeners.TrackItemListener
import intents.ShareData

// view model
class FavouriteTracksFragmentVM : BaseViewModel<FavouriteTracksFragmentVM.FavouriteTracksView>() {

    /**
     * Holds only the disposer most recently passed in through trackListener. onViewDestroyed
     * disposes it and then sets the field to null.
     */
    private var disposable: Disposer? = null

    /**
     * Stays null until start() runs, then holds the FAVOURITES feature that was sent to the
     * navigator.
     */
    var feature: Startup.Station.Feature? = null
        private set

    lateinit var style: Styles.Style
    /**
     * Must be assigned before a track is shared. onShareTrack reads it, and reading it unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var strings: Languages.Language.Strings

    /**
     * Null before start(). Each call to start() replaces it with a new ItemsData.
     */
    var tracks: ItemsData<List<FavouriteTrack>>? = null
        private set

    val trackListener = object : TrackItemListener {
        override fun onShareTrack(track: TrackType) {
            // A missing image URL is sent on as an empty string, and so is missing share text.
            val imageUrl = AppSession.getShareImageUrl()
            this@FavouriteTracksFragmentVM.view?.share(
                ShareUtils.createTrackShare(
                    shareTrackText = this@FavouriteTracksFragmentVM.strings.share_track_text ?: "",
                    songTitle = track.title,
                    songArtist = track.artist,
                    stationName = AppSession.currentStation()?.name,
                    shareLink = AppSession.getShareLink(),
                    imageUrl = imageUrl ?: ""
                )
            )
        }

        override fun onShowMetadata(metadata: HeroCardState, actions: List<ItemAction>) {
            view?.showMetadata(metadata = metadata, actions = actions)
        }

        // The disposer is stored rather than disposed here, so it lives until the view is
        // destroyed.
        override fun onDisposerCreated(disposer: Disposer) {
            this@FavouriteTracksFragmentVM.setDisposable(disposer)
        }
    }

    fun start(navigator: Navigator?) {
        // first() throws NoSuchElementException when the session has no FAVOURITES feature.
        val feature = AppSession.getFeatures(Startup.FeatureType.FAVOURITES).first()
        navigator?.setDestination(
            Navigator.Destination.FAVOURITE_TRACKS, feature
        )
        this.feature = feature

        tracks = ItemsData<List<FavouriteTrack>>().also {
            it.setSource(FavouriteTracksRepo.getFavourites())
        }

        // Called last, so the view already sees feature and tracks set.
        view?.onViewModelReady(this)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // After this the field is null, so a second destroy does nothing.
        disposable?.dispose()
        disposable = null
    }

    private fun setDisposable(disposer: Disposer?) {
        this.disposable = disposer
    }

    // region --- view model stuff --- //

    interface FavouriteTracksView : BaseViewModel.BaseView<FavouriteTracksFragmentVM> {
        fun share(shareData: ShareData)
        fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>)
    }

    override fun release() {
        super.release()
    }
// end region
}
