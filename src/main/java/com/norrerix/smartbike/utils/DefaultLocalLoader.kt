/*
 * Builds a persisted property with a default and an optional change callback by chaining
 * SpDelegate, DefaultDelegate and ObservableDelegate. Here type tells SpDelegate how to parse the
 * stored value.
 */
package com.norrerix.smartbike.utils

import java.lang.reflect.Type

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class DefaultLocalLoader<U, T : Any>(private val key: String,
                                     private val defaultValue: T,
                                     private val type: Type,
                                     private val onChange: ((KProperty<*>, T, T) -> Unit)? = null) {
    /**
     * Lazy, so the chain is built once and every provideDelegate call on this loader gets the same
     * instance.
     */
    private val delegate by lazy {
            ObservableDelegate(DefaultDelegate(SpDelegate(key, type), defaultValue), onChange)
    }

    operator fun provideDelegate(thisRef: U, prop: KProperty<*>): ReadWriteProperty<U, T> = delegate
}
