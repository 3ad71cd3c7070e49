package com.renvolia.templateapp.core.cmp

import cmp.CmpProvider
import cmp.InitStatus

/** The consent-management platform the configuration names, through its provider. */
class TACMPRepo {
    val initialised: Boolean
        get() = CmpProvider.state() == InitStatus.State.INITIALISED
}
