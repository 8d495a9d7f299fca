/*
 * Builds Google Maps polyline options behind the app's own PolylineOptionWrapper interface. It
 * converts the app's LatLng and Int width and z-index into Google's types. Each setter changes the
 * wrapped PolylineOptions and returns this, so calls can be chained. provide() hands back the
 * underlying options for the map to draw, and the getters convert the values back.
 */
package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.PolylineOptions
import com.norrerix.smartbike.map.base.PolylineOptionWrapper
import com.norrerix.smartbike.map.bean.LatLng

class GPolylineOptionWrapper(private val polylineOptions: PolylineOptions) : PolylineOptionWrapper {
    override fun color(color: Int): PolylineOptionWrapper {
        polylineOptions.color(color)
        return this
    }

    override fun points(list: List<LatLng>): PolylineOptionWrapper {
        val googleLatLng = list.map { com.google.android.gms.maps.model.LatLng(it.lat, it.lng) }
        // addAll appends, so calling points() twice keeps both lists in one line and does not
        // replace the first.
        polylineOptions.addAll(googleLatLng)
        return this
    }

    override fun width(width: Int): PolylineOptionWrapper {
        polylineOptions.width(width.toFloat())
        return this
    }

    override fun zIndex(zIndex: Int): PolylineOptionWrapper {
        polylineOptions.zIndex(zIndex.toFloat())
        return this
    }

    override fun visible(visible: Boolean): PolylineOptionWrapper {
        polylineOptions.visible(visible)
        return this
    }

    override fun provide(): Any {
        return polylineOptions
    }

    override fun isVisible(): Boolean
        = polylineOptions.isVisible
    override fun getZIndex(): Int
        = polylineOptions.zIndex.toInt()
    /**
     * toInt() truncates, so a width of 2.5 set directly on the options reads back as 2.
     */
    override fun getWidth(): Int
        = polylineOptions.width.toInt()
    override fun getPoints(): List<LatLng>
        = polylineOptions.points.map { LatLng(it.latitude, it.longitude) }

    override fun getColor(): Int
        = polylineOptions.color
}
