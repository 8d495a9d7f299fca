package com.norrerix.smartbike.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Hands reads and writes to delegate and, after each write, calls onChange with the old and new
 * values. It serves a property of any owner.
 */
class ObservableDelegate<T>(private val delegate: ReadWriteProperty<Any?, T>,
                            private val onChange: ((KProperty<*>, T, T) -> Unit)?) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = delegate.getValue(thisRef, property)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val oldValue = delegate.getValue(thisRef, property)
        delegate.setValue(thisRef, property, value)
        onChange?.invoke(property, oldValue, value)
    }
}
