/*
 * A single-method callback, usable as a lambda, that is asked for more items.
 */
package paging

fun interface LoadMoreListener {
    fun onLoadMore()
}
