/*
 * Builds one Baidu map camera update from a position and zoom that may each be set or left out,
 * then applies it at once or as an animation and resets the pending values. Callers chain latLng
 * and/or zoom, then call move or animate. For animate, this handler has to be registered as the
 * map's status-change listener, because it passes every callback to AnimateTrack. AnimateTrack
 * decides when the animation has ended and then calls back into clear. It relies on TimeChecker, a
 * repeating timer on the main looper, to notice when the status updates stall.
 */
package com.norrerix.smartbike.map.baidu

import android.os.Handler
import android.os.Looper

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.model.LatLng

class BLatLngZoomHandler (private val baiduMap: BaiduMap,
                             private val animateTrack: AnimateTrack = AnimateTrack()) : BaiduMap.OnMapStatusChangeListener {
    private var latLng: LatLng? = null
    private var zoom: Float? = null

    init {
        // Wired here so that when the end of an animation is detected, the pending values are
        // cleared and tracking is stopped.
        animateTrack.onAnimateFinish = {onAnimateFinish()}
    }

    /**
     * Setters only store the value. It stays pending until move runs or an animation is seen to
     * finish, so a later move can still pick it up.
     */
    fun zoom(zoom: Float): BLatLngZoomHandler {
        this.zoom = zoom
        return this
    }

    fun latLng(latLng: LatLng): BLatLngZoomHandler {
        this.latLng = latLng
        return this
    }

    /**
     * Applies the update at once and clears straight away. If nothing was set, the map is left
     * untouched but the clear still runs.
     */
    fun move() {
        createCameraUpdate()?.let {
            baiduMap.setMapStatus(it)
        }
        clear()
    }

    fun animate(duration : Int) {
        // Tracking is armed before the animation is issued, so that this animation's change-start
        // callback is counted as the first. If neither value is set, no animation is issued and
        // the values stay pending.
        animateTrack.start()
        createCameraUpdate()?.let {
            baiduMap.animateMapStatus(it, duration)
        }
    }

    private fun createCameraUpdate(): MapStatusUpdate? {
        // Copied into locals so Kotlin can smart-cast the mutable properties. For example, latLng
        // set and zoom null gives newLatLng, which keeps the current zoom; both null gives null
        // and the caller skips the update.
        val latLng = latLng
        val zoom = zoom
        return when {
            latLng != null && zoom != null -> MapStatusUpdateFactory.newLatLngZoom(latLng, zoom)
            latLng == null && zoom != null -> MapStatusUpdateFactory.zoomTo(zoom)
            latLng != null && zoom == null -> MapStatusUpdateFactory.newLatLng(latLng)
            else -> null
        }
    }

    private fun onAnimateFinish() {
        clear()
    }

    private fun clear() {
        latLng = null
        zoom = null

        // Stopping the tracker also cancels any pending timer callback, so a stale check cannot
        // fire after the reset.
        animateTrack.stop()
    }

    override fun onMapStatusChange(mapStatus: MapStatus?) {
        animateTrack.onMapStatusChange(mapStatus)
    }

    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
        animateTrack.onMapStatusChangeFinish(mapStatus)
    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus?) {
        animateTrack.onMapStatusChangeStart(mapStatus)
    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {
        animateTrack.onMapStatusChangeStart(mapStatus, reason)
    }

    /**
     * Ignores every callback unless start is true, so status changes caused by the user or by move
     * are not counted.
     */
    class AnimateTrack : BaiduMap.OnMapStatusChangeListener {
        private var start = false

        private var animateCount = 0

        var onAnimateFinish: () -> Unit = {}

        // Treats the animation as finished when no status change arrives within 100 ms
        private val timeChecker = TimeChecker(100L) { onAnimateFinish() }

        fun start() {
            // Cancels any timer left from an earlier animation before resetting the count for the
            // new one.
            stop()
            animateCount = 0
            start = true
        }

        fun stop() {
            start = false
            timeChecker.stop()
        }

        override fun onMapStatusChangeStart(p0: MapStatus?) {

        }
        override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {
            if (!start) {
                return
            }
            // The first counted start begins the stall timer. After a finish, clear turns start
            // off, so later calls return early.
            ++animateCount
            // A second change start means the tracked animation was interrupted
            when(animateCount) {
                1 -> timeChecker.start()
                2 -> onAnimateFinish()
                else -> {}
            }
        }

        override fun onMapStatusChange(p0: MapStatus?) {
            if (!start) {
                return
            }
            // Marks the current timer period as active, so that period's check does not report a
            // stall.
            timeChecker.pass()
        }
        override fun onMapStatusChangeFinish(p0: MapStatus?) {
            if (!start) {
                return
            }
            // The map itself reported the end, so this counts as the animation finishing.
            onAnimateFinish()
        }
    }

    /**
     * Runs a check every time ms on the main thread. Each period must see at least one pass call,
     * or onCheckFailed runs.
     */
    private class TimeChecker(val time: Long, val onCheckFailed: () -> Unit) {
        private var start = false
        private var pass = true
        private val handler = Handler(Looper.getMainLooper())
        private val runnable = Runnable {
            if (!pass) {
                onCheckFailed()
            }
            // Reschedules only while started; stop, reached through onCheckFailed, ends the loop.
            if (start) {
                nextLoop()
            }
        }

        fun start() {
            // Repeated start calls are ignored, so only one loop is ever scheduled.
            if (start) {
                return
            }
            start = true
            nextLoop()
        }

        private fun nextLoop() {
            // Resets the flag, so each new period needs a fresh pass to count as active.
            pass = false
            handler.postDelayed(runnable, time)
        }

        fun stop() {
            if (!start) {
                return
            }
            start = false
            handler.removeCallbacks(runnable)
        }

        fun pass() {
            pass = true
        }
    }
}
