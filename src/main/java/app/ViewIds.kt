package app

import templateapp.R

/** Ids of the views the activities share */
object ViewIds {
    val fragmentContainer = R.id.fragment_container
}
