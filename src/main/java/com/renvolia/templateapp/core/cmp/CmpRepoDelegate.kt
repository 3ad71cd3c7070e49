/*
 * Hands every property using this delegate the same repository, which a private companion object
 * holds.
 */
package com.renvolia.templateapp.core.cmp

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Gives the app's one consent-management repository. */
class CmpRepoDelegate : ReadOnlyProperty<Any, TACMPRepo> {
    override fun getValue(thisRef: Any, property: KProperty<*>): TACMPRepo = repo

    private companion object {
        val repo = TACMPRepo()
    }
}
