/*
 * Stand-in for the station's feed server. A small JDK-only HTTP server: it serves the station's
 * JSON files from data/, with "{server}" in them replaced by its own address and "{date+N}" by
 * the date N days from today, so that the weekly schedule falls on the current days, and
 * "{ago:N}" by the time N minutes ago. A search
 * ("?q=") of a list, written one item a line, answers the items that contain the query. Other
 * files (audio, pages) are served as they are.
 */
package feedserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

class FeedServer(private val dataDir: File, port: Int) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val file = File(dataDir, exchange.requestURI.path.removePrefix("/"))
        if (!file.isFile || !file.canonicalPath.startsWith(dataDir.canonicalPath)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        if (file.extension != "json") {
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
            return
        }
        var text = file.readText()
        val query = exchange.requestURI.rawQuery?.split("&")?.firstOrNull { it.startsWith("q=") }
            ?.let { URLDecoder.decode(it.removePrefix("q="), Charsets.UTF_8) }
        if (query != null) {
            text = text.lines().map { it.trim().removeSuffix(",") }
                .filter { it.startsWith("{") && it.replace(Regex("\"\\w+\":"), "").contains(query, ignoreCase = true) }
                .joinToString(",\n", "[\n", "\n]")
        }
        val body = text.replace("{server}", baseUrl)
            .replace(Regex("\\{date([+-]\\d+)\\}")) { LocalDate.now(ZoneOffset.UTC).plusDays(it.groupValues[1].toLong()).toString() }
            .replace(Regex("\\{ago:(\\d+)\\}")) { Instant.now().minusSeconds(it.groupValues[1].toLong() * 60).truncatedTo(ChronoUnit.SECONDS).toString() }
            .toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            FeedServer(File(args.getOrElse(0) { "stubs/feedserver/data" }), args.getOrElse(1) { "8765" }.toInt()).start()
        }
    }
}
