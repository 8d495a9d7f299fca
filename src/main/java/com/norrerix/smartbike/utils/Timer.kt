/*
 * Runs a callback repeatedly on the main thread through an RxJava interval, but only while enable
 * is true and at least one start is still unmatched by a stop. Lifecycle start and stop events
 * adjust the shared start count, and both enable and the count gate startInternal. setPeriod
 * restarts a running interval and counts the time since the last tick against the first delay.
 */
package com.norrerix.smartbike.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.os.SystemClock
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

class Timer(
        private val initialDelay: Long,
        private var period: Long,
        private val timeUnit: TimeUnit,
        private val execute: (Long) -> Unit
) : LifecycleObserver {
    private var disposable: Disposable? = null
    /**
     * Counts start calls not yet matched by a stop, so several lifecycle owners can share one
     * timer.
     */
    private val startCount = AtomicInteger(0)
    /**
     * Elapsed-realtime milliseconds of the last tick, which setPeriod uses to shorten the next
     * delay.
     */
    private var executeTime: Long = 0
    var enable: Boolean = true
    set(value) {
        field = value
        if (value) {
            startInternal()
        } else {
            stopInternal()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        startCount.incrementAndGet()
        startInternal()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Only the stop that brings the count back to zero halts the interval.
        if (startCount.decrementAndGet() == 0) {
            stopInternal()
        }
    }

    fun setPeriod(period: Long) {
        this.period = period
        disposable?.also {
            // With a period of 10 seconds and the last tick 4000 ms ago, the delay is 6. If more
            // than a period has passed, max clamps the delay to 0.
            val delay = max(0L, period - timeUnit.convert(SystemClock.elapsedRealtime() - executeTime, TimeUnit.MILLISECONDS))
            stopInternal()
            startInternal(delay)
        }
    }

    @Suppress("NAME_SHADOWING")
    private fun startInternal(initialDelay: Long = this.initialDelay) {
        // Returns early while a subscription exists, so repeated starts never stack intervals.
        if (disposable == null) {
            if (enableStart()) {
                // takeWhile ends the stream once enable or the count drops, and onComplete then
                // clears the subscription. execute gets the tick index, which restarts at 0 after
                // each restart.
                disposable = Observable.interval(initialDelay, period, timeUnit)
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeWhile { enableStart() }
                        .subscribeBy(onError = {
                            stopInternal()
                        }, onComplete = {
                            stopInternal()
                        }, onNext = {
                            executeTime = SystemClock.elapsedRealtime()
                            execute(it)
                        })
            }
        }
    }

    private fun enableStart() = enable && startCount.get() > 0

    private fun stopInternal() {
        // Disposes only when not already disposed, and the field is always cleared so a later
        // start can subscribe again.
        disposable?.apply {
            if (isDisposed) {
                null
            } else {
                this
            }
        }?.apply {
            dispose()
        }
        disposable = null
    }
}
