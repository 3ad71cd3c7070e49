/*
 * Receives each location event of a request: fixes, failures and permission answers.
 */
package geo

fun interface LocationListener {
    fun onLocationEvent(evt: LocationEvent)
}
