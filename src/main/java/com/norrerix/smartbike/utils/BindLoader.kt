/*
 * Supplies an IntentDelegate for the given key to each property it is bound to.
 */
package com.norrerix.smartbike.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BindLoader<U, T>(private val key: String) {

    operator fun provideDelegate(thisRef: U, prop: KProperty<*>)
            : ReadOnlyProperty<U, T> =
            IntentDelegate<U, T>(key)
}
