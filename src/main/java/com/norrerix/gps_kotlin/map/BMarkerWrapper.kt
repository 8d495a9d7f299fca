package com.norrerix.gps_kotlin.map

import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.Marker
import com.norrerix.smartbike.map.base.IBitmapDescriptor
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.bean.LatLng

/**
 * Every property reads and writes the wrapped Marker, so the new wrapper BMap makes on each click
 * sees what an earlier one set, extra info included.
 */
class BMarkerWrapper(private val marker: Marker) : MarkerWrapper {
    override val id: String
        get() = marker.id

    override var position: LatLng
        get() = LatLng(marker.position.latitude, marker.position.longitude)
        set(value) {
            marker.position = com.baidu.mapapi.model.LatLng(value.lat, value.lng)
        }

    /**
     * An unset title or snippet reads as "".
     */
    override var title: String
        get() = marker.title ?: ""
        set(value) {
            marker.title = value
        }

    override var snippet: String
        get() = marker.snippet ?: ""
        set(value) {
            marker.snippet = value
        }

    override var isVisible: Boolean
        get() = marker.isVisible
        set(value) {
            marker.isVisible = value
        }

    override var isFlat: Boolean
        get() = marker.isFlat
        set(value) {
            marker.isFlat = value
        }

    override var isDraggable: Boolean
        get() = marker.isDraggable
        set(value) {
            marker.isDraggable = value
        }

    override var alpha: Float
        get() = marker.alpha
        set(value) {
            marker.alpha = value
        }

    override var zIndex: Float
        get() = marker.zIndex
        set(value) {
            marker.zIndex = value
        }

    override var rotation: Float
        get() = marker.rotate
        set(value) {
            marker.rotate = value
        }

    /**
     * Only descriptors whose provide() returns a Baidu BitmapDescriptor are accepted.
     */
    override fun setIcon(iconDescriptor: IBitmapDescriptor) {
        marker.icon = iconDescriptor.provide() as BitmapDescriptor
    }

    override fun setAncho(u: Float, v: Float) {
        marker.setAnchor(u, v)
    }

    override fun remove() {
        marker.remove()
    }

    /**
     * A Baidu info window belongs to the map (BMap.showInfoWindow); it counts as this marker's when
     * it stands at the marker's position.
     */
    override val isInfoWindowShown: Boolean
        get() = marker.map?.infoWindow?.position == marker.position

    /**
     * A Baidu window needs its view, which only BMap.showInfoWindow has, so a marker cannot open one.
     */
    override fun showInfoWindow() {
    }

    override fun hideInfoWindow() {
        if (isInfoWindowShown) marker.map?.hideInfoWindow()
    }

    override fun setExtraInfo(info: Any) {
        marker.extraInfo = info
    }

    override val extraInfo: Any?
        get() = marker.extraInfo

    override fun provide(): Any = marker
}
