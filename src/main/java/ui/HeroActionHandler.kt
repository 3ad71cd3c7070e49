/*
 * Single-method callback, usable as a lambda, for a chosen hero action.
 */
package ui

fun interface HeroActionHandler {
    fun onAction(type: NavigationEvent)
}
