/*
 * Names the layout resources of the intro, news and on-demand activities.
 */
package app

import templateapp.R

/** The activities' layouts */
object Layouts {
    val activityIntro = R.layout.activity_intro
    val activityNews = R.layout.activity_news
    val activityOnDemand = R.layout.activity_on_demand
}
