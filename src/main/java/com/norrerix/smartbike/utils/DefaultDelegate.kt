/*
 * Wraps a delegate that may return null and substitutes defaultValue on reads, while writes pass
 * straight through. For example, with nothing stored and a default of false, a read returns false.
 */
package com.norrerix.smartbike.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class DefaultDelegate<U, T : Any>(private val readWriteProperty: ReadWriteProperty<U, T?>,
                                  private val defaultValue: T) : ReadWriteProperty<U, T> {

    override fun getValue(thisRef: U, property: KProperty<*>): T {
        return readWriteProperty.getValue(thisRef, property) ?: defaultValue
    }

    override fun setValue(thisRef: U, property: KProperty<*>, value: T) {
        // Setting the default value stores it explicitly.
        readWriteProperty.setValue(thisRef, property, value)
    }
}
