package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.Polyline
import com.norrerix.smartbike.map.base.PolylineWrapper
import com.norrerix.smartbike.map.bean.LatLng

class GPolylineWrapper(private val polyline: Polyline) : PolylineWrapper {
    override fun getColor(): Int {
        return polyline.color
    }

    /**
     * Returns a newly mapped list, so editing it does not change the line.
     */
    override fun getPoints(): List<LatLng> {
        return polyline.points.map { LatLng(it.latitude, it.longitude) }
    }

    /**
     * Returns the polyline's tag, so null if no tag has been set.
     */
    override fun getExtraInfo(): Any? {
        return polyline.tag
    }

    /**
     * The float width is truncated, so 12.6f gives 12.
     */
    override fun getWidth(): Int {
        return polyline.width.toInt()
    }

    override fun getZIndex(): Int {
        return polyline.zIndex.toInt()
    }

    override fun isVisible(): Boolean {
        return polyline.isVisible
    }

    override fun remove() {
        polyline.remove()
    }

    override fun setColor(color: Int) {
        polyline.color = color
    }

    /**
     * Replaces the whole point list, unlike the options wrapper's points(), which appends.
     */
    override fun setPoints(points: List<LatLng>) {
        polyline.points =
            points.map { com.google.android.gms.maps.model.LatLng(it.lat, it.lng) }
    }

    override fun setExtraInfo(info: Any) {
        polyline.tag = info
    }

    override fun setVisible(visible: Boolean) {
        polyline.isVisible = visible
    }

    override fun setWidth(width: Int) {
        polyline.width = width.toFloat()
    }

    override fun setZIndex(zIndex: Int) {
        polyline.zIndex = zIndex.toFloat()
    }

    override fun provide(): Any {
        return polyline
    }
}
