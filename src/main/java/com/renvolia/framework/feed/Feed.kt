package com.renvolia.framework.feed

import feedmodel.FeedConfig
import feedmodel.FeedResult
import feedmodel.ProviderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A feed: fetches its data through the config's handler, parses it in [onParseData] and sends
 * each result to every open subscription.
 */
abstract class Feed<T>(val feedConfig: FeedConfig) {

    private val subscriptions = mutableListOf<Channel<FeedResult<T>>>()

    abstract fun onParseData(providerResult: ProviderResult, handlerResult: FeedResult<T>): FeedResult<T>

    /** Fetches and parses the feed once. */
    suspend fun load(): FeedResult<T> = withContext(Dispatchers.IO) {
        try {
            val providerResult = feedConfig.handlers.fetch()
            providerResult.inputStream.use { onParseData(providerResult, FeedResult()).apply { success = true } }
        } catch (e: Exception) {
            FeedResult<T>().apply {
                success = false
                exception = e
            }
        }
    }

    /** Loads the feed again; every open subscription receives the result. */
    fun refresh(): Job =
        CoroutineScope(Dispatchers.Main).launch {
            val result = load()
            synchronized(subscriptions) { subscriptions.toList() }.forEach { it.trySend(result) }
        }

    /** Opens a subscription to this feed's results and loads it. */
    fun openSubscription(): ReceiveChannel<FeedResult<T>> {
        val channel = Channel<FeedResult<T>>(Channel.UNLIMITED)
        channel.invokeOnClose { synchronized(subscriptions) { subscriptions.remove(channel) } }
        synchronized(subscriptions) { subscriptions.add(channel) }
        refresh()
        return channel
    }
}
