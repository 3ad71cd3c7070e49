/*
 * Opens a link, with a title where one is known.
 */
package listeners

fun interface LinkCallback {
    fun open(link: String, title: String?)
}
