package com.norrerix.gps_kotlin.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

/**
 * The presenter side of an MVP contract. Added as an observer of its view's lifecycle, it gets
 * onCreate and onDestroy from there.
 */
interface BasePresenter<V> : LifecycleObserver {
    val view: V

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
}
