/*
 * Wraps a mutable Google MarkerOptions behind the app's MarkerOptionWrapper interface. Each setter
 * changes the wrapped options and returns this, so calls can be chained. The getters read the
 * current values back, converting the position and icon to the app's types. provide() exposes the
 * same MarkerOptions object, which GMap.createMarker casts and passes to addMarker, so later
 * changes through the wrapper alter that same object.
 */
package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.MarkerOptions
import com.norrerix.smartbike.map.base.IBitmapDescriptor
import com.norrerix.smartbike.map.base.MarkerOptionWrapper
import com.norrerix.smartbike.map.bean.LatLng

class GMarkerOptionWrapper(private val markerOptions: MarkerOptions) : MarkerOptionWrapper {

    override val alpha: Float get() = markerOptions.alpha

    override val anchorU: Float get() = markerOptions.anchorU

    override val anchorV: Float get() = markerOptions.anchorV

    /**
     * Wraps the current descriptor in a new GBitmapDescriptor on every read.
     */
    override val icon: IBitmapDescriptor get() = GBitmapDescriptor(markerOptions.icon)

    /**
     * Requires position() to have been called first; reading an unset position fails with a null
     * error.
     */
    override val position: LatLng get() = LatLng(markerOptions.position.latitude, markerOptions.position.longitude)

    override val isVisible: Boolean get() = markerOptions.isVisible

    override val isDraggable: Boolean get() = markerOptions.isDraggable

    override val isFlat: Boolean get() = markerOptions.isFlat

    override val rotation: Float get() = markerOptions.rotation

    override val zIndex: Float get() = markerOptions.zIndex

    /**
     * Declared non-null, so reading it before snippet() has set a value fails at the call.
     */
    override val snippet: String get() = markerOptions.snippet

    /**
     * The same rule holds: title() must be called before this is read.
     */
    override val title: String get() = markerOptions.title

    /**
     * u and v are fractions of the icon's width and height; for example, (0.5, 1) pins the
     * bottom-center to the position.
     */
    override fun anchor(u: Float, v: Float): MarkerOptionWrapper {
        markerOptions.anchor(u, v)
        return this
    }

    override fun draggable(draggable: Boolean): MarkerOptionWrapper {
        markerOptions.draggable(draggable)
        return this
    }

    override fun flat(flat: Boolean): MarkerOptionWrapper {
        markerOptions.flat(flat)
        return this
    }

    override fun alpha(alpha: Float): MarkerOptionWrapper {
        markerOptions.alpha(alpha)
        return this
    }

    override fun position(latLng: LatLng): MarkerOptionWrapper {
        // Converts the app's LatLng into Google's LatLng type.
        markerOptions.position(com.google.android.gms.maps.model.LatLng(latLng.lat, latLng.lng))
        return this
    }

    override fun visible(visible: Boolean): MarkerOptionWrapper {
        markerOptions.visible(visible)
        return this
    }

    override fun title(title: String): MarkerOptionWrapper {
        markerOptions.title(title)
        return this
    }

    override fun snippet(snippet: String): MarkerOptionWrapper {
        markerOptions.snippet(snippet)
        return this
    }

    override fun zIndex(zIndex: Float): MarkerOptionWrapper {
        markerOptions.zIndex(zIndex)
        return this
    }

    override fun icon(icon: IBitmapDescriptor): MarkerOptionWrapper {
        // The descriptor's provide() must return a Google BitmapDescriptor, or the cast throws
        // ClassCastException.
        markerOptions.icon(icon.provide() as BitmapDescriptor)
        return this
    }

    override fun rotation(rotation: Float): MarkerOptionWrapper {
        markerOptions.rotation(rotation)
        return this
    }

    /**
     * Returns the wrapped instance itself, so GMap's cast to MarkerOptions succeeds.
     */
    override fun provide(): Any = markerOptions
}
