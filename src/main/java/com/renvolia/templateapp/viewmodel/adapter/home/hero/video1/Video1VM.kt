/*
 * Holds one hero video slide for a view: setSlide stores the slide and pushes its url into
 * urlLiveData for observers, and openSlide hands the stored slide back to the attached navigator.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.video1

import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup.Station.Feature.HeroSlide
import base.BaseViewModel
import base.BaseViewModel.BaseView

class Video1VM : BaseViewModel<Video1VM.Video1Navigator>() {

    interface Video1Navigator : BaseView<Video1VM> {

        fun onSlideSelected(slide: HeroSlide)

    }

    private var slide: HeroSlide? = null

    val urlLiveData: MutableLiveData<String> = MutableLiveData()

    lateinit var strings: Languages.Language.Strings

    fun setSlide(slide: HeroSlide) {
        this.slide = slide
        this.urlLiveData.value = slide.url
    }

    /**
     * Does nothing until setSlide has run, or when no view is attached.
     */
    fun openSlide() {
        slide?.let { view?.onSlideSelected(it) }
    }

    override fun onCleared() {
        super.onCleared()
    }

}
