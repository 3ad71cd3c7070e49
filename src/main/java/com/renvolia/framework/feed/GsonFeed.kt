/*
 * Turns a feed's JSON body into a value of the runtime type given at construction, by way of Gson.
 * The second constructor builds a feed config with one handler from a name and a URL.
 */
package com.renvolia.framework.feed

import com.google.gson.Gson
import feedmodel.FeedConfig
import feedmodel.FeedResult
import feedmodel.ProviderResult
import provider.FeedHandler
import provider.ProviderConfig
import java.io.InputStreamReader
import java.lang.reflect.Type

/** A feed whose JSON data Gson parses into [type]. */
class GsonFeed<T>(feedConfig: FeedConfig, private val type: Type) : Feed<T>(feedConfig) {

    constructor(name: String, url: String, type: Type) : this(FeedConfig(handlers = FeedHandler(ProviderConfig(name, url))), type)

    override fun onParseData(providerResult: ProviderResult, handlerResult: FeedResult<T>): FeedResult<T> {
        // Gson reads the stream against [type], so a generic list type keeps its element class,
        // and the same result object is handed back.
        handlerResult.data = Gson().fromJson<T>(InputStreamReader(providerResult.inputStream), type)
        return handlerResult
    }
}
