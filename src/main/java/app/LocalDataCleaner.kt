package app

/** Deletes the files the app keeps on the device (downloads and caches). */
class LocalDataCleaner {
    fun run() {
        val app = ContextHolder.current()?.application() ?: return
        app.filesDir.listFiles()?.forEach { it.deleteRecursively() }
        app.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
