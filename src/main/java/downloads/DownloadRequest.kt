package downloads

import com.renvolia.templateapp.core.od.ODItem

/** A request to download an item's audio, stored under [title]. */
class DownloadRequest(val title: String? = null, val item: ODItem)
