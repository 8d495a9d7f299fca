// Stand-in for the Baidu Map SDK's view (com.baidu.mapapi.map): draws nothing, holds a BaiduMap that loads once the view is attached.
package com.baidu.mapapi.map

import android.content.Context
import android.widget.FrameLayout
import com.baidu.mapapi.SDKInitializer

class MapView(context: Context) : FrameLayout(context) {
    val map = BaiduMap(this)
    var zoomControlsShown = true
        private set
    var scaleControlShown = true
        private set
    var resumed = false
        private set

    init {
        checkNotNull(SDKInitializer.context) { "SDKInitializer.initialize must be called before a MapView is made" }
        // Runs once the view is attached.
        post { map.load() }
    }

    fun showZoomControls(show: Boolean) {
        zoomControlsShown = show
    }

    fun showScaleControl(show: Boolean) {
        scaleControlShown = show
    }

    fun onResume() {
        resumed = true
    }

    fun onPause() {
        resumed = false
    }

    fun onDestroy() {
        resumed = false
        map.clear()
    }
}
