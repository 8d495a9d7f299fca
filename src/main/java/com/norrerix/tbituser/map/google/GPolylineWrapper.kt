/*
 * Exposes a polyline already drawn on a Google map through the app's PolylineWrapper interface.
 * Each property reads and writes the live Polyline, so a change shows on the map at once. Values
 * are converted between the app's and Google's LatLng, and between Int and Float for width and
 * z-index. Extra info is kept in the polyline's tag.
 */
package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.Polyline
import com.norrerix.smartbike.map.base.PolylineWrapper
import com.norrerix.smartbike.map.bean.LatLng

class GPolylineWrapper(private val polyline: Polyline) : PolylineWrapper {
    override var color: Int get() {
        return polyline.color
    }
        set(color) { polyline.color = color }

    /**
     * Returns a newly mapped list, so editing it does not change the line.
     *
     * Replaces the whole point list, unlike the options wrapper's points(), which appends.
     */
    override var points: List<LatLng> get() {
        return polyline.points.map { LatLng(it.latitude, it.longitude) }
    }
        set(points) { polyline.points = points.map { com.google.android.gms.maps.model.LatLng(it.lat, it.lng) } }

    override fun getExtraInfo(): Any? {
        return polyline.tag
    }

    override var width: Int get() {
        // Truncates toward zero, so a width of 3.9 reads back as 3.
        return polyline.width.toInt()
    }
        set(width) { polyline.width = width.toFloat() }

    override var zIndex: Int get() {
        return polyline.zIndex.toInt()
    }
        set(zIndex) { polyline.zIndex = zIndex.toFloat() }

    override var isVisible: Boolean get() {
        return polyline.isVisible
    }
        set(visible) { polyline.isVisible = visible }

    override fun remove() {
        polyline.remove()
    }

    override fun setExtraInfo(info: Any) {
        polyline.tag = info
    }

    override fun provide(): Any {
        return polyline
    }
}
