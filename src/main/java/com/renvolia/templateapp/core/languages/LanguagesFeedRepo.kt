package com.renvolia.templateapp.core.languages

import app.TemplateAppCore
import com.renvolia.framework.feed.GsonFeed
import logging.logE

/** Keeps the strings of the app's language, loaded from the languages feed. */
object LanguagesFeedRepo {

    var strings = Languages.Language.Strings()
        private set

    /** Loads the languages from [url] and keeps the strings of the app's language, else the first. */
    suspend fun load(url: String) {
        val result = GsonFeed<Languages>("languages", url, Languages::class.java).load()
        val languages = result.data?.languages ?: return logE(result.exception, "Problem loading languages")
        val language = languages.firstOrNull { it.code == TemplateAppCore.getLanguageCode() } ?: languages.firstOrNull()
        language?.strings?.let { strings = it }
    }
}
