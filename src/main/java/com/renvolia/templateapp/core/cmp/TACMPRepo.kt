package com.renvolia.templateapp.core.cmp

import wf.CmpProvider

/** The consent-management platform the configuration names, through its provider. */
class TACMPRepo {
    val initialised: Boolean
        get() = CmpProvider.state() == te.InitStatus.State.INITIALISED
}
