package com.norrerix.smartbike.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

/**
 * Runs events at once while started. Until then it keeps the latest action per key and runs them,
 * in the order their keys were first put, on start. Observe a lifecycle, or call onStart by hand.
 */
class LifecycleEventDispatcher : LifecycleObserver {

    private var started = false
    private val pending = LinkedHashMap<Int, Runnable>()

    fun putEvent(key: Int, action: Runnable) {
        if (started) {
            action.run()
        } else {
            pending[key] = action
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        started = true
        val actions = pending.values.toList()
        pending.clear()
        actions.forEach { it.run() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        started = false
    }
}
