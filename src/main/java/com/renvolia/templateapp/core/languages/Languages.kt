/*
 * Describes the data Gson fills from the languages feed: a list of languages, each with a code and
 * a bundle of interface strings. Every field is nullable and starts as null, so any key missing
 * from the JSON stays null rather than failing the parse.
 */
package com.renvolia.templateapp.core.languages

/** The app's strings in each language the configuration offers. */
class Languages {
    var languages: List<Language>? = null

    class Language {
        /**
         * The loader compares this with the app's language code to choose which language's strings
         * to keep.
         */
        var code: String? = null
        var strings: Strings? = null

        /**
         * The field names mirror the feed's snake_case keys, which Gson matches by name, and the
         * suppression silences the naming lint for them.
         */
        @Suppress("PropertyName")
        class Strings {
            var day_yesterday: String? = null
            var day_today: String? = null
            var day_tomorrow: String? = null
            var time_abbrev_day: String? = null
            var time_abbrev_hour: String? = null
            var time_abbrev_minute: String? = null
            var time_abbrev_second: String? = null
            var settings_menu_option_privacy: String? = null
            var settings_menu_option_terms: String? = null
            var menu_other_stations: String? = null
            var settings_menu_change_default_station: String? = null
            var rss_search_result_suffix: String? = null
            var rss_search_results_suffix: String? = null
            var podcasts_channel_list_episodes: String? = null
            var share_track_text: String? = null
            var share_station_text: String? = null
            var sleep_timer_minutes: String? = null
            var sleep_timer_hour: String? = null
            var schedule_programme_onair: String? = null
            var schedule_programme_nowplaying: String? = null
            var options_menu_share: String? = null
            var options_menu_call_studio: String? = null
            var options_menu_whatsapp: String? = null
            var options_menu_sms: String? = null
            var options_menu_email: String? = null
            var options_menu_record_message: String? = null
            var set_default_station: String? = null
        }
    }
}
