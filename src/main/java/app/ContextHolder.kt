package app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/** Holds the application for code that runs outside an activity; the app's data is kept in [preferences]. */
class ContextHolder private constructor(private val application: Application) {

    fun application(): Application = application

    fun preferences(): SharedPreferences = application.getSharedPreferences("app", Context.MODE_PRIVATE)

    companion object {
        private var holder: ContextHolder? = null

        fun init(application: Application) {
            holder = ContextHolder(application)
        }

        fun current(): ContextHolder? = holder
    }
}
