/*
 * Tracks device location with a reference count of lifecycle starts. The first ON_START subscribes
 * to the map client's location stream. The ON_STOP that brings the count to zero disposes it. Each
 * received location goes into lastLocation, which emits LOCATION_UPDATE through Apollo only when
 * the value changes. requestLocation offers a separate one-shot request that also updates
 * lastLocation.
 */
package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.ContextUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.atomic.AtomicInteger

object LocationModel : LifecycleObserver {
    private var disposable: Disposable? = null
    private val startCount = AtomicInteger(0)
    private var apolloObserver = ApolloLifecycleObserver(this)

    init {
        apolloObserver.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        startCount.incrementAndGet()
        // Runs on every start but subscribes only when no subscription exists, so a second start
        // reuses the first.
        realStartLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Two starts and one stop leave the count at 1, so tracking continues.
        if (startCount.decrementAndGet() == 0) {
            realStopLocation()
        }
    }


    private fun realStartLocation() {
        // The count check stops a subscription from being created when no start is outstanding.
        if (disposable == null && startCount.get() != 0) {
            disposable = FlavorConfig.mapFactory.createClient(ContextUtil.getContext())
                .requestDisposableLocation()
                // After a failure the next start requests the location again.
                .subscribeBy(onError = { disposable = null }) { lastLocation = it }
        }
    }

    private fun realStopLocation() {
        disposable?.takeIf { !it.isDisposed }?.dispose()
        disposable = null
    }

    var lastLocation: Location? = null
        private set(value) {
            // Skipping equal values keeps repeated identical locations from emitting duplicate
            // events.
            if (value != field) {
                field = value
                Apollo.emit(Constant.Event.LOCATION_UPDATE)
            }
        }

    /**
     * doOnNext sits before take(1), so the single delivered location also updates lastLocation.
     */
    fun requestLocation(): Observable<Location> {
        return FlavorConfig.mapFactory.createClient(ContextUtil.getContext())
            .requestDisposableLocation()
            .doOnNext { lastLocation = it }
            .take(1)
    }
}
