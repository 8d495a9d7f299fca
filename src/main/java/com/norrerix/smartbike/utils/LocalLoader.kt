package com.norrerix.smartbike.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The nullable twin of DefaultLocalLoader: reads key from the SharedPreferences, null when absent,
 * and reports changes to onChange.
 */
class LocalLoader<U, T : Any>(private val key: String,
                              private val type: Class<T>,
                              private val onChange: ((KProperty<*>, T?, T?) -> Unit)? = null) {

    private val delegate by lazy {
        ObservableDelegate(SpDelegate<Any?, T>(key, type), onChange)
    }

    operator fun provideDelegate(thisRef: U, prop: KProperty<*>): ReadWriteProperty<U, T?> = delegate
}
