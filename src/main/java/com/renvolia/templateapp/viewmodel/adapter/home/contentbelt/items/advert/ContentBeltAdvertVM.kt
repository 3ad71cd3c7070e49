/*
 * Owns a nested MPU advert view model and binds an advert and its position into it. The view
 * reaches the nested model through getMPUAdvertVM.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.items.advert

import common.ViewModelDelegate
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.view.advert.MPUAdvertVM
import base.BaseViewModel

class ContentBeltAdvertVM : BaseViewModel<Any>() {
    private val mpuAdvertVM by ViewModelDelegate(this, MPUAdvertVM::class)

    fun bindAdvert(advert: Startup.Advert, position: Int) {
        mpuAdvertVM.bind(advert, position)
    }

    fun getMPUAdvertVM(): MPUAdvertVM {
        return mpuAdvertVM
    }
}
