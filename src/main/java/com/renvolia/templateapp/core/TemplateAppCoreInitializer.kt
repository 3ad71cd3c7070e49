/*
 * An App Startup initializer that sets up AppSession and returns it as the component. It declares
 * no dependencies on other initializers.
 */
package com.renvolia.templateapp.core

import android.content.Context
import androidx.startup.Initializer
import session.AppSession

class TemplateAppCoreInitializer : Initializer<AppSession> {
    override fun create(context: Context): AppSession {
        // The application context is passed rather than the given context, so AppSession holds no
        // shorter-lived context.
        AppSession.init(context.applicationContext)
        return AppSession
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
