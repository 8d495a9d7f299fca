package com.norrerix.gps_kotlin.map

import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.MarkerOptions
import com.norrerix.smartbike.map.base.IBitmapDescriptor
import com.norrerix.smartbike.map.base.MarkerOptionWrapper
import com.norrerix.smartbike.map.bean.LatLng

/**
 * Mutable builder over one Baidu MarkerOptions; provide() returns it for BMap.createMarker. Reading
 * an icon or position that was never set fails; an unset title or snippet reads as "".
 */
class BMarkerOptionWrapper(private val markerOptions: MarkerOptions) : MarkerOptionWrapper {

    override fun icon(icon: IBitmapDescriptor): MarkerOptionWrapper {
        markerOptions.icon(icon.provide() as BitmapDescriptor)
        return this
    }

    override val icon: IBitmapDescriptor
        get() = BBitmapDescriptor(markerOptions.icon!!)

    override fun title(title: String): MarkerOptionWrapper {
        markerOptions.title(title)
        return this
    }

    override val title: String
        get() = markerOptions.title ?: ""

    override fun snippet(snippet: String): MarkerOptionWrapper {
        markerOptions.snippet(snippet)
        return this
    }

    override val snippet: String
        get() = markerOptions.snippet ?: ""

    override fun position(latLng: LatLng): MarkerOptionWrapper {
        markerOptions.position(com.baidu.mapapi.model.LatLng(latLng.lat, latLng.lng))
        return this
    }

    override val position: LatLng
        get() = markerOptions.position!!.let { LatLng(it.latitude, it.longitude) }

    override fun alpha(alpha: Float): MarkerOptionWrapper {
        markerOptions.alpha(alpha)
        return this
    }

    override val alpha: Float
        get() = markerOptions.alpha

    override fun anchor(u: Float, v: Float): MarkerOptionWrapper {
        markerOptions.anchor(u, v)
        return this
    }

    override val anchorU: Float
        get() = markerOptions.anchorX

    override val anchorV: Float
        get() = markerOptions.anchorY

    override fun rotation(rotation: Float): MarkerOptionWrapper {
        markerOptions.rotate(rotation)
        return this
    }

    override val rotation: Float
        get() = markerOptions.rotate

    override fun draggable(draggable: Boolean): MarkerOptionWrapper {
        markerOptions.draggable(draggable)
        return this
    }

    override val isDraggable: Boolean
        get() = markerOptions.isDraggable

    override fun visible(visible: Boolean): MarkerOptionWrapper {
        markerOptions.visible(visible)
        return this
    }

    override val isVisible: Boolean
        get() = markerOptions.isVisible

    override fun flat(flat: Boolean): MarkerOptionWrapper {
        markerOptions.flat(flat)
        return this
    }

    override val isFlat: Boolean
        get() = markerOptions.isFlat

    override fun zIndex(zIndex: Float): MarkerOptionWrapper {
        markerOptions.zIndex(zIndex)
        return this
    }

    override val zIndex: Float
        get() = markerOptions.zIndex

    override fun provide(): Any = markerOptions
}
