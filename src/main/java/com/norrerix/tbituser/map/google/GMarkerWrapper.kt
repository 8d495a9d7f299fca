/*
 * Adapts a Google Maps Marker to the app's MarkerWrapper, so map code works with the app's LatLng
 * and IBitmapDescriptor instead of Google types. Conversions happen on each access, and the
 * wrapper holds no state but the marker.
 */
package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.norrerix.smartbike.map.base.IBitmapDescriptor
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.bean.LatLng

/**
 * Every property reads and writes the wrapped Marker, so several wrappers of one marker agree. The
 * extra info is kept in the marker's tag.
 */
class GMarkerWrapper(private val marker: Marker) : MarkerWrapper {
    override val id: String
        get() = marker.id

    /**
     * Each read builds a new app LatLng from the marker's Google LatLng, so changing the returned
     * object does not move the marker; assign position instead.
     */
    override var position: LatLng
        get() = LatLng(marker.position.latitude, marker.position.longitude)
        set(value) {
            marker.position = com.google.android.gms.maps.model.LatLng(value.lat, value.lng)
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
        get() = marker.rotation
        set(value) {
            marker.rotation = value
        }

    /**
     * Only descriptors whose provide() returns a Google BitmapDescriptor are accepted.
     */
    override fun setIcon(iconDescriptor: IBitmapDescriptor) {
        // Any other descriptor fails this cast with a ClassCastException.
        marker.icon = iconDescriptor.provide() as BitmapDescriptor
    }

    /**
     * u and v are fractions of the icon's width and height from its top left, so (0.5f, 1f) pins
     * the icon's bottom centre to the position.
     */
    override fun setAncho(u: Float, v: Float) {
        marker.setAnchor(u, v)
    }

    override fun remove() {
        marker.remove()
    }

    override val isInfoWindowShown: Boolean
        get() = marker.isInfoWindowShown

    override fun showInfoWindow() {
        marker.showInfoWindow()
    }

    override fun hideInfoWindow() {
        marker.hideInfoWindow()
    }

    override fun setExtraInfo(info: Any) {
        // Replaces whatever tag the marker had; extraInfo reads it back and is null until set.
        marker.tag = info
    }

    override val extraInfo: Any?
        get() = marker.tag

    /**
     * Returns the Google Marker itself, for Google-specific code that casts it.
     */
    override fun provide(): Any = marker
}
