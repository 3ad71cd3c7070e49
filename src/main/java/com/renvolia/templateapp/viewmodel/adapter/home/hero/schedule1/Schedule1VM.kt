/*
 * Drives a home hero card for the schedule's current on-air episode, falling back to the hero
 * slide image when there is none. bind records the slide, paints ScheduleFeedRepo's current show
 * at once and then observes both the current episode and its progress; onCleared stops both
 * observers. Each episode change runs through updateEpisode into the LiveData fields, which the
 * view and getCardState read. strings must be set before bind, since an episode present at that
 * time reads its on-air text from it.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.schedule1

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.schedule.getTime
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import base.BaseViewModel
import hero.BaseHeroViewModel
import theme.HeroIconColor
import theme.PrimaryColor
import hero.HeroCardState
import ui.NavigationEvent

class Schedule1VM : BaseHeroViewModel<Schedule1VM.ScheduleActionListener>() {

    interface ScheduleActionListener : BaseViewModel.BaseView<Schedule1VM> {
        fun onAction(action: NavigationEvent)
    }

    /*
     * Starter
     */

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null
    fun bind(slide: Startup.Station.Feature.HeroSlide) {
        // Stored before updateEpisode runs, because that reads the slide URL for the link or the
        // fallback image.
        heroSlide = slide
        ScheduleFeedRepo.apply {
            // The current show is applied directly, so the card is filled even before any observer
            // callback.
            updateEpisode(currentShow)
            startObservingCurrentEpisode(episodeObserver)
            startObservingCurrentEpisodeProgress(progressObserver)
        }
    }

    override fun onCleared() {
        super.onCleared()
        ScheduleFeedRepo.apply {
            stopObservingCurrentEpisode(episodeObserver)
            stopObservingCurrentEpisodeProgress(progressObserver)
        }
    }

    /*
     * Init
     */

    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style

    lateinit var primaryColor: PrimaryColor
    lateinit var heroIconColor: HeroIconColor

    val onAirText = MutableLiveData<String>()
    val title = MutableLiveData<String>()
    val time = MutableLiveData<String>()
    val imageUrl = MutableLiveData<String>()
    val link = MutableLiveData<String>()
    val visible = MutableLiveData<Boolean>()
    val progress = MutableLiveData<Int>()

    private fun updateEpisode(episode: Episode?) {
        // The slide URL has two roles: it is the link while an episode is on air, and the image
        // when none is.
        val href: String? = heroSlide?.url

        if (episode != null) {

            visible.value = true

            onAirText.value = strings.schedule_programme_onair
            title.value = episode.episodeTitle
            time.value = episode.getTime()
            imageUrl.value = episode.widescreenImage
            link.value = href

        } else {

            // With no episode the card is hidden, the title and time are blanked, and the on-air
            // label and link are dropped.
            visible.value = false

            onAirText.value = null
            title.value = ""
            time.value = ""

            imageUrl.value = heroSlide?.url
            link.value = null
        }
    }

    /**
     * The on-air text becomes the card label and the episode time its subtitle; a missing title or
     * time becomes an empty string, and progress is always passed as null even though it is
     * observed into the progress field.
     */
    override fun getCardState(): HeroCardState {
        return HeroCardState(
            imageUrl = imageUrl.value,
            label = onAirText.value,
            progress = null,
            title = title.value ?: "",
            subtitle = time.value ?: ""        // ← time goes in subtitle
        )
    }

    /**
     * Both observers are property initialisers, so they exist before bind registers them and are
     * the same instances onCleared unregisters.
     */
    private val episodeObserver = Observer<Episode?> { updateEpisode(it) }
    private val progressObserver = Observer<Int?> { progress.value = it }

    fun onMoreInfoClicked() {
        view?.onAction(NavigationEvent.MORE_INFO)
    }

    fun onMoreClicked() {
        view?.onAction(NavigationEvent.MORE)
    }
}
