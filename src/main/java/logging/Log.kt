/*
 * Log extensions on any object, tagging each line with the receiver's class name.
 */
package logging

import android.util.Log

private val Any.tag: String
    get() = javaClass.simpleName.ifEmpty { "templateapp" }

fun Any.logD(message: String) {
    Log.d(tag, message)
}

fun Any.logI(message: String) {
    Log.i(tag, message)
}

fun Any.logW(message: String) {
    Log.w(tag, message)
}

fun Any.logE(throwable: Throwable?, message: String) {
    Log.e(tag, message, throwable)
}

fun Any.logThrowable(throwable: Throwable, message: String) {
    // Logs at warning level, unlike logE.
    Log.w(tag, message, throwable)
}
