package downloads

/** The screen that shows the downloads page. */
interface DownloadsHost {
    fun showDownloads()
}
