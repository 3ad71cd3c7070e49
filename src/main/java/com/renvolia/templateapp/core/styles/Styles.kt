/*
 * Describes the data Gson fills from the styles feed: a list of styles, each with an id, a light
 * or dark type, colour strings, an overlay opacity and font names. All of these are nullable.
 */
package com.renvolia.templateapp.core.styles

/** The stations' styles: colours and whether a style is light or dark. */
class Styles {
    var styles: List<Style>? = null

    enum class StyleType { LIGHT, DARK }

    class Style {
        var id: String? = null
        var type: StyleType? = null
        var primaryBackgroundColor: String? = null
        var primaryColor: String? = null
        var secondaryBackgroundColor: String? = null
        var cardThemeBackgroundColor: String? = null
        var accentColor: String? = null
        var primaryTextColor: String? = null
        var secondaryTextColor: String? = null
        var menuIconColor: String? = null
        var nowPlayingOverlayOpacity: Float? = null
        var fontFamily: String? = null
        var fontName: String? = null
    }
}
