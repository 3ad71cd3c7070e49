/*
 * The kinds of location request; only the current location exists.
 */
package geo

enum class LocationRequestType { CURRENT_LOCATION }
