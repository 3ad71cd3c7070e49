/*
 * Stores items' audio in a downloads folder under the app's files directory, one file per item id.
 * A LiveData lists the current items that have such a file. download copies the audio url into
 * that file on an IO thread and then refreshes the list on the main thread. downloaded turns a
 * service into a copy whose audio url points at the stored file.
 */
package downloads

import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.od.ODItem
import app.ContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.logThrowable
import player.Service
import java.io.File
import java.io.IOException
import java.net.URL

/** Fetches items' audio from the server into the app's storage, and plays the stored copies. */
object DownloadManager {

    /** The current station's items that are stored on the device */
    val downloads = MutableLiveData<List<ODItem>>(emptyList())

    fun refresh() {
        // Sets value directly, so it must run on the main thread.
        downloads.value = ODFeedRepo.getODItems().filter { fileOf(it.id)?.isFile == true }
    }

    private fun fileOf(id: String?): File? =
        ContextHolder.current()?.application()?.filesDir?.let { File(File(it, "downloads"), "$id.audio") }

    fun download(request: DownloadRequest) {
        val url = request.item.audioUrl ?: return
        val file = fileOf(request.item.id) ?: return
        // Runs in a main-thread scope so refresh can set the LiveData; only the copy moves to IO.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    file.parentFile?.mkdirs()
                    // use closes both streams even when the copy throws.
                    URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                }
                refresh()
            } catch (e: IOException) {
                logThrowable(e, "Could not download ${request.title}")
            }
        }
    }

    /** The stored copy of [service], when it was downloaded. */
    fun downloaded(service: Service): Service? {
        val item = service as? ODItem ?: return null
        val file = fileOf(item.id)?.takeIf { it.isFile } ?: return null
        // A new item is built, so the local file url does not overwrite the original item's remote
        // url.
        return ODItem().apply {
            id = item.id
            title = item.title
            // A file URI lets a player read the stored copy.
            audioUrl = file.toURI().toString()
            feed = item.feed
            feature = item.feature
        }
    }
}
