package com.norrerix.smartbike.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

/**
 * Shows dialogs only while the owner is started; a dialog shown meanwhile waits for the next
 * start, and is dropped when the owner is destroyed.
 */
class LifecycleDialogHelper(private val fm: FragmentManager) : LifecycleObserver {

    private var started = false
    private val pending = mutableListOf<DialogFragment>()

    fun show(dialog: DialogFragment) {
        if (started && !fm.isStateSaved) {
            dialog.show(fm, dialog.javaClass.simpleName)
        } else {
            pending.add(dialog)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        started = true
        val dialogs = pending.toList()
        pending.clear()
        dialogs.forEach { show(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        started = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        pending.clear()
    }
}
