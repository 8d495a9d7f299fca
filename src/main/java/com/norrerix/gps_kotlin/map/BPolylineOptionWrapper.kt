package com.norrerix.gps_kotlin.map

import com.baidu.mapapi.map.PolylineOptions
import com.norrerix.smartbike.map.base.PolylineOptionWrapper
import com.norrerix.smartbike.map.bean.LatLng

/**
 * Mutable builder over one Baidu PolylineOptions; provide() returns it for BMap.createPolyline.
 */
class BPolylineOptionWrapper(private val polylineOptions: PolylineOptions) : PolylineOptionWrapper {
    override fun width(w: Int): PolylineOptionWrapper {
        polylineOptions.width(w)
        return this
    }

    override fun getWidth(): Int = polylineOptions.width

    override fun zIndex(index: Int): PolylineOptionWrapper {
        polylineOptions.zIndex(index)
        return this
    }

    override fun getZIndex(): Int = polylineOptions.zIndex

    override fun visible(visible: Boolean): PolylineOptionWrapper {
        polylineOptions.visible(visible)
        return this
    }

    override fun isVisible(): Boolean = polylineOptions.isVisible

    override fun color(color: Int): PolylineOptionWrapper {
        polylineOptions.color(color)
        return this
    }

    override fun getColor(): Int = polylineOptions.color

    /**
     * Replaces any points set before.
     */
    override fun points(list: List<LatLng>): PolylineOptionWrapper {
        polylineOptions.points(list.map { com.baidu.mapapi.model.LatLng(it.lat, it.lng) })
        return this
    }

    override fun getPoints(): List<LatLng> = polylineOptions.points.map { LatLng(it.latitude, it.longitude) }

    override fun provide(): Any = polylineOptions
}
