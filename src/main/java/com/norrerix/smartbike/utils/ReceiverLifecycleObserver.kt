package com.norrerix.smartbike.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Ties a broadcast receiver's registration to a lifecycle: it is registered for the given actions
 * on ON_CREATE and unregistered on ON_DESTROY.
 */
class ReceiverLifecycleObserver(private val context: Context, private val receiver: BroadcastReceiver, vararg action: String): LifecycleObserver {
    private val filter = IntentFilter()
    /**
     * Guards against registering twice or unregistering a receiver that is not registered, which
     * Context rejects with an exception.
     */
    private var isRegistered = false
    init {
        for (s in action) {
            filter.addAction(s)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        if (!isRegistered) {
            context.registerReceiver(receiver, filter)
            isRegistered = true
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        if (isRegistered) {
            context.unregisterReceiver(receiver)
            isRegistered = false
        }
    }
}
