package newsfeed

/** The screen that hosts the news pages: it shows their progress. */
interface NewsDetailHost {
    fun setProgressVisible(visible: Boolean)
}
