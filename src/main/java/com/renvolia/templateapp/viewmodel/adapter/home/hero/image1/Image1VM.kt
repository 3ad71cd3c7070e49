/*
 * Holds a hero slide and exposes its url for binding; url stays null until setSlide is called, and
 * the slide itself is kept privately.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.image1

import com.renvolia.templateapp.core.startup.Startup
import base.BaseViewModel

class Image1VM : BaseViewModel<Any>() {

    var url: String? = null
        private set

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null

    fun setSlide(slide: Startup.Station.Feature.HeroSlide) {
        heroSlide = slide
        url = slide.url
    }

    public override fun onCleared() {
        super.onCleared()
    }
}
