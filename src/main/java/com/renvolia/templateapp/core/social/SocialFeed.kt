/*
 * Turns a provider's raw response into a list of social items. The framework's Feed hands
 * onParseData the provider stream, and the parsed list is stored on the result passed in, which is
 * then returned.
 */
package com.renvolia.templateapp.core.social

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvolia.framework.feed.Feed

import feedmodel.FeedConfig
import feedmodel.FeedResult
import feedmodel.ProviderResult

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * A feed which parses a list of [SocialItem] from the provider's JSON data.
 */
class SocialFeed(feedConfig: FeedConfig) : Feed<List<SocialItem>>(feedConfig) {

    override fun onParseData(providerResult: ProviderResult, handlerResult: FeedResult<List<SocialItem>>): FeedResult<List<SocialItem>> {
        // The TypeToken keeps the list's element type that erasure would lose. An empty stream
        // gives null data.
        handlerResult.data =
                Gson().fromJson<ArrayList<SocialItem>>(
                        BufferedReader(InputStreamReader(providerResult.inputStream)),
                        object : TypeToken<ArrayList<SocialItem>>() {}.type
                )
        return handlerResult
    }
}
