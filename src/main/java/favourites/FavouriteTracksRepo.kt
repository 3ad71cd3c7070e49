/*
 * Keeps the liked tracks as a JSON list in the current context's preferences and mirrors them in
 * one LiveData. getFavourites reloads from storage whenever the context holder differs from the
 * one last loaded for, and every read and toggle goes through it first. toggleFavourite writes the
 * new list to storage, then to the LiveData.
 */
package favourites

import android.app.Activity
import android.widget.Toast
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvolia.templateapp.core.tracks.TrackType
import app.ContextHolder

/** The liked tracks, kept on the device; a track is the same when its title and artist are. */
object FavouriteTracksRepo {

    private const val KEY = "favourite_tracks"
    private val favourites = MutableLiveData<List<FavouriteTrack>>()
    /**
     * The holder the list was last read for, compared by identity.
     */
    private var loadedFor: ContextHolder? = null

    fun getFavourites(): MutableLiveData<List<FavouriteTrack>> {
        if (loadedFor !== ContextHolder.current()) {
            loadedFor = ContextHolder.current()
            favourites.value = load()
        }
        return favourites
    }

    /**
     * No holder, no preferences or no saved entry gives an empty list.
     */
    private fun load(): List<FavouriteTrack> = ContextHolder.current()?.preferences()?.getString(KEY, null)
        ?.let { Gson().fromJson<List<FavouriteTrack>>(it, object : TypeToken<List<FavouriteTrack>>() {}.type) }.orEmpty()

    fun isFavourite(track: TrackType): Boolean = getFavourites().value.orEmpty().any { it.title == track.title && it.artist == track.artist }

    /** Likes the track, or unlikes it when liked, and tells the user in [activity]; [done] is told it worked. */
    fun toggleFavourite(activity: Activity, track: TrackType, done: (Boolean) -> Unit = {}) {
        val liked = isFavourite(track)
        // Drops any matching entry and appends a fresh one only when it was not liked, so a like
        // goes to the end and makes no duplicate.
        val list = getFavourites().value.orEmpty().filterNot { it.title == track.title && it.artist == track.artist } +
            listOfNotNull(FavouriteTrack(track.title, track.artist, track.imageUrl, track.previewUrl).takeIf { !liked })
        ContextHolder.current()?.preferences()?.edit { putString(KEY, Gson().toJson(list)) }
        favourites.value = list
        Toast.makeText(activity, if (liked) "Removed from favourites" else "Added to favourites", Toast.LENGTH_SHORT).show()
        // done always gets true.
        done(true)
    }

    fun observeFavourites(observer: Observer<in List<FavouriteTrack>>) = getFavourites().observeForever(observer)

    fun removeFavouritesObserver(observer: Observer<in List<FavouriteTrack>>) = favourites.removeObserver(observer)
}
