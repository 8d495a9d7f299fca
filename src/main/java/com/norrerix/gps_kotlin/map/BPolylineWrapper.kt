package com.norrerix.gps_kotlin.map

import com.baidu.mapapi.map.Polyline
import com.norrerix.smartbike.map.base.PolylineWrapper
import com.norrerix.smartbike.map.bean.LatLng

class BPolylineWrapper(private val polyline: Polyline) : PolylineWrapper {
    override var width: Int
        get() = polyline.width
        set(value) {
            polyline.width = value
        }

    override var zIndex: Int
        get() = polyline.zIndex.toInt()
        set(value) {
            polyline.zIndex = value.toFloat()
        }

    override var isVisible: Boolean
        get() = polyline.isVisible
        set(value) {
            polyline.isVisible = value
        }

    override var color: Int
        get() = polyline.color
        set(value) {
            polyline.color = value
        }

    /**
     * Setting replaces the whole line.
     */
    override var points: List<LatLng>
        get() = polyline.points.map { LatLng(it.latitude, it.longitude) }
        set(value) {
            polyline.points = value.map { com.baidu.mapapi.model.LatLng(it.lat, it.lng) }
        }

    override fun setExtraInfo(info: Any) {
        polyline.extraInfo = info
    }

    override fun getExtraInfo(): Any? = polyline.extraInfo

    override fun remove() {
        polyline.remove()
    }

    override fun provide(): Any = polyline
}
