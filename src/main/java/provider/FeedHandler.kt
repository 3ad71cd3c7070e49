/*
 * Opens an HTTP connection to the provider's url and hands the response body to a ProviderResult.
 * Any status other than 200 becomes an IOException.
 */
package provider

import feedmodel.ProviderResult
import java.net.HttpURLConnection
import java.net.URL

/** Fetches a feed's data from its provider's url over HTTP. */
class FeedHandler(val providerConfig: ProviderConfig) {

    fun fetch(): ProviderResult {
        val connection = URL(providerConfig.url).openConnection() as HttpURLConnection
        // Connecting and reading may each wait up to 10 seconds.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        // For example, a 404 from a provider named "news" throws "news: HTTP 404".
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw java.io.IOException("${providerConfig.name}: HTTP ${connection.responseCode}")
        }
        return ProviderResult(connection.inputStream)
    }
}
