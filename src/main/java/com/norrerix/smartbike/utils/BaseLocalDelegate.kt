/*
 * Property delegate that loads a locally stored value once, caches it in an AtomicReference and
 * writes changes back, with subclasses providing the actual load and save. Reads return null when
 * nothing is stored.
 */
package com.norrerix.smartbike.utils

import java.util.concurrent.atomic.AtomicReference

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseLocalDelegate<U, T : Any> : ReadWriteProperty<U, T?> {

    private val atomicValue = AtomicReference<Any?>(UNINITIALIZED_VALUE)

    override fun getValue(thisRef: U, property: KProperty<*>): T? {
        // Load from local storage on first access only
        if (atomicValue.get() == UNINITIALIZED_VALUE) {
            // compareAndSet keeps one loaded value when reads race, though the loader may run more
            // than once.
            atomicValue.compareAndSet(UNINITIALIZED_VALUE, getValueFromLocal())
        }

        @Suppress("UNCHECKED_CAST")
        return atomicValue.get() as? T
    }

    override fun setValue(thisRef: U, property: KProperty<*>, value: T?) {
        val oldValue = atomicValue.get()

        // Before any read, the cache still holds the sentinel, so a first write always saves.
        if (oldValue == value) {
            return
        }
        saveToLocal(value)
        // If another thread changed the cache in between, the cache is reloaded from storage
        // instead of being overwritten.
        if (!atomicValue.compareAndSet(oldValue, value)) {
            atomicValue.set(getValueFromLocal())
        }
    }

    protected abstract fun getValueFromLocal(): T?

    protected abstract fun saveToLocal(value: T?)
}
