package ondemand

/** The screen that shows the on-demand pages: it opens a search of the items. */
interface OnDemandHost {
    fun openSearch(query: String, search: String?)
}
