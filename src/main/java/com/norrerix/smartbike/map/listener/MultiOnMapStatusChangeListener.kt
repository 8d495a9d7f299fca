/*
 * Forwards Baidu map status callbacks to several listeners. Each callback goes unchanged to every
 * wrapped listener, in the order they were passed to the constructor.
 */
package com.norrerix.smartbike.map.listener

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus

/**
 * The vararg array is fixed at construction. If no listeners are passed, every callback does
 * nothing.
 */
class MultiOnMapStatusChangeListener(vararg val onMapStatusChangeListener: BaiduMap.OnMapStatusChangeListener) : BaiduMap.OnMapStatusChangeListener {


    override fun onMapStatusChangeStart(mapStatus: MapStatus?) {
        onMapStatusChangeListener.forEach { it.onMapStatusChangeStart(mapStatus) }
    }

    /**
     * The overload with an int reason is forwarded on its own, so each wrapped listener receives
     * whichever overload Baidu calls.
     */
    override fun onMapStatusChangeStart(mapStatus: MapStatus?, i: Int) {
        onMapStatusChangeListener.forEach { it.onMapStatusChangeStart(mapStatus, i) }
    }

    override fun onMapStatusChange(mapStatus: MapStatus?) {
        onMapStatusChangeListener.forEach { it.onMapStatusChange(mapStatus) }
    }

    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
        onMapStatusChangeListener.forEach { it.onMapStatusChangeFinish(mapStatus) }
    }


}
