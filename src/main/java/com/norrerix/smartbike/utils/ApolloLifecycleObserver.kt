/*
 * Binds target to Apollo when the observed lifecycle is created and unbinds it on destroy, holding
 * at most one binder at a time.
 */
package com.norrerix.smartbike.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.contract.ApolloBinder

class ApolloLifecycleObserver(private val target: Any?) : LifecycleObserver {

    var bind: ApolloBinder? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // A repeated ON_CREATE while a binder is held does nothing.
        bind?.run {
            return
        }
        bind = Apollo.bind(target)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Unbinding is skipped if the binder is already unbound, and the field is cleared either
        // way so a later ON_CREATE binds again.
        bind?.run {
            if (this.isUnbind) {
                return@run
            }
            this.unbind()
        }
        bind = null
    }
}
