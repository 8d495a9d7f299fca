// Stand-in for the Baidu Location SDK's client (com.baidu.location): reports the location that the system properties
// smartbike.location.lat / smartbike.location.lng give (or a default), on the main looper.
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class LocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private val report = Runnable { deliver() }

    var locOption = LocationClientOption()
    var isStarted = false
        private set
    var lastKnownLocation: BDLocation? = null
        private set

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun unRegisterLocationListener(listener: BDAbstractLocationListener) {
        listeners.remove(listener)
    }

    /** Reports now and then every scan span (when it is 1000 ms or more) until stop. */
    fun start() {
        if (isStarted) return
        isStarted = true
        handler.post(report)
    }

    fun stop() {
        isStarted = false
        handler.removeCallbacks(report)
    }

    /** One more report while started. */
    fun requestLocation() {
        if (isStarted) handler.post { deliver(false) }
    }

    private fun deliver(repeat: Boolean = true) {
        if (!isStarted) return
        val location = BDLocation(10f, 0f,
                System.getProperty("smartbike.location.lat", DEFAULT_LAT).toDouble(),
                System.getProperty("smartbike.location.lng", DEFAULT_LNG).toDouble(), TYPE_GPS_LOCATION)
        lastKnownLocation = location
        listeners.toList().forEach { it.onReceiveLocation(location) }
        if (repeat && isStarted && locOption.scanSpanMs >= 1000) handler.postDelayed(report, locOption.scanSpanMs.toLong())
    }

    private companion object {
        const val DEFAULT_LAT = "22.5431"
        const val DEFAULT_LNG = "114.0579"
        const val TYPE_GPS_LOCATION = 61
    }
}

class LocationClientOption {
    var locationMode = LocationMode.Hight_Accuracy
    /** ms between reports; below 1000 the client reports once per request. */
    internal var scanSpanMs = 0

    fun setScanSpan(scanSpan: Int) {
        scanSpanMs = scanSpan
    }

    // The settings below concern a real positioning engine (coordinates are reported as given); the stand-in has no use for them.
    fun setCoorType(coorType: String) {}
    fun setOpenGps(open: Boolean) {}
    fun setLocationNotify(notify: Boolean) {}
    fun setIgnoreKillProcess(ignore: Boolean) {}
    fun SetIgnoreCacheException(ignore: Boolean) {}
    fun setWifiCacheTimeOut(timeOut: Int) {}
    fun setEnableSimulateGps(enable: Boolean) {}

    enum class LocationMode { Hight_Accuracy }
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation)
}

class BDLocation(val radius: Float, val direction: Float, val latitude: Double, val longitude: Double, val locType: Int)
