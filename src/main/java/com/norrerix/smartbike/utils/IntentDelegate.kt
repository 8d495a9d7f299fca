package com.norrerix.smartbike.utils

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Reads key from the Activity's intent extras or from the Fragment's arguments.
 */
class IntentDelegate<U, T>(private val key: String) : ReadOnlyProperty<U, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: U, property: KProperty<*>): T = when (thisRef) {
        is Activity -> thisRef.intent.extras?.get(key)
        is android.support.v4.app.Fragment -> thisRef.arguments?.get(key)
        is android.app.Fragment -> thisRef.arguments?.get(key)
        else -> null
    } as T
}
