/*
 * Loads one schedule feed per station into a map keyed by station id and gives the current
 * station's episodes. A single tick on the main looper picks the episode on air and publishes it
 * with its percentage progress. It reposts itself every ten seconds while either LiveData has an
 * observer. Loads and new observers also call tick, which first cancels any pending run, so only
 * one chain continues.
 */
package com.renvolia.templateapp.core.schedule

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.reflect.TypeToken
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.templateapp.core.startup.Startup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE
import session.AppSession
import java.util.Calendar

/** The stations' schedules from the schedule feeds: episodes by day, the show on air and its progress. */
object ScheduleFeedRepo {

    private val episodesByStationId = HashMap<String, List<Episode>>()
    private val currentEpisode = MutableLiveData<Episode?>()
    private val currentEpisodeProgress = MutableLiveData<Int>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * This is read against the session's current station each time, so switching station changes
     * every query without a reload.
     */
    private val episodes: List<Episode>
        get() = episodesByStationId[AppSession.currentStation()?.stationId].orEmpty()

    val currentShow: Episode?
        get() = episodes.firstOrNull { it.isOnAir }

    /** Loads the schedule feature's feed of each station. */
    fun init(startup: Startup) {
        episodesByStationId.clear()
        startup.stations?.forEach { station ->
            val stationId = station.stationId ?: return@forEach
            // Only the first schedule feature's url is used, and a station lacking an id or that
            // url is skipped.
            val url = station.features?.firstOrNull { it.type == Startup.FeatureType.SCHEDULE }?.url ?: return@forEach
            CoroutineScope(Dispatchers.Main).launch {
                val result = GsonFeed<List<Episode>>("schedule", url, object : TypeToken<List<Episode>>() {}.type).load()
                result.data?.let { episodesByStationId[stationId] = it } ?: logE(result.exception, "Problem loading the schedule")
                tick()
            }
        }
    }

    fun getEpisodesForDay(dayOfTheYear: Int): List<Episode> = episodes.filter {
        Calendar.getInstance().apply { timeInMillis = it.startTimeMs ?: 0 }.get(Calendar.DAY_OF_YEAR) == dayOfTheYear
    }

    /** The episodes of a series, oldest first. */
    fun getCatchupForSeries(seriesId: String): List<Episode> = episodes.filter { it.seriesId == seriesId }

    fun startObservingCurrentEpisode(observer: Observer<Episode?>) {
        currentEpisode.observeForever(observer)
        tick()
    }

    fun stopObservingCurrentEpisode(observer: Observer<Episode?>) = currentEpisode.removeObserver(observer)

    /** The observer gets how far the show on air is, in percent, every ten seconds. */
    fun startObservingCurrentEpisodeProgress(observer: Observer<in Int>) {
        currentEpisodeProgress.observeForever(observer)
        tick()
    }

    fun stopObservingCurrentEpisodeProgress(observer: Observer<in Int>) = currentEpisodeProgress.removeObserver(observer)

    private fun tick() {
        // Clearing pending posts stops repeated tick calls from stacking several ten-second loops.
        handler.removeCallbacksAndMessages(null)
        val show = currentShow
        // Comparing first avoids waking observers with the same episode on every tick.
        if (currentEpisode.value != show) currentEpisode.value = show
        val start = show?.startTimeMs
        val end = show?.endTimeMs
        // For example, start 0, end 3_600_000 and now 900_000 give 900_000*100/3_600_000 = 25. No
        // show, a missing time, or an end not after the start gives 0.
        currentEpisodeProgress.value = if (start != null && end != null && end > start)
            ((System.currentTimeMillis() - start) * 100 / (end - start)).toInt() else 0
        if (currentEpisode.hasObservers() || currentEpisodeProgress.hasObservers()) handler.postDelayed(::tick, 10_000)
    }
}
