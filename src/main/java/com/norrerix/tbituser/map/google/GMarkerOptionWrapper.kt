package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.MarkerOptions
import com.norrerix.smartbike.map.base.IBitmapDescriptor
import com.norrerix.smartbike.map.base.MarkerOptionWrapper
import com.norrerix.smartbike.map.bean.LatLng

/**
 * Mutable builder over one MarkerOptions. Every setter changes it in place and returns this for
 * chaining.
 */
class GMarkerOptionWrapper(private val markerOptions: MarkerOptions) : MarkerOptionWrapper {

    override fun getAlpha(): Float = markerOptions.alpha

    override fun getAnchorU(): Float = markerOptions.anchorU

    override fun getAnchorV(): Float = markerOptions.anchorV

    override fun getIcon(): IBitmapDescriptor = GBitmapDescriptor(markerOptions.icon)

    /**
     * An unset position is null, so set position() before reading it.
     */
    override fun getPosition(): LatLng = LatLng(markerOptions.position.latitude, markerOptions.position.longitude)

    override fun isVisible(): Boolean = markerOptions.isVisible

    override fun isDraggable(): Boolean = markerOptions.isDraggable

    override fun isFlat(): Boolean = markerOptions.isFlat

    override fun getRotation(): Float = markerOptions.rotation

    override fun getZIndex(): Float = markerOptions.zIndex

    /**
     * An unset snippet is null and fails this non-null return, so set snippet() before reading it.
     */
    override fun getSnippet(): String = markerOptions.snippet

    /**
     * An unset title is null and fails this non-null return, so set title() before reading it.
     */
    override fun getTitle(): String = markerOptions.title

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
        // Only descriptors whose provide() returns a Google BitmapDescriptor are accepted. Any
        // other type throws ClassCastException.
        markerOptions.icon(icon.provide() as BitmapDescriptor)
        return this
    }

    override fun rotation(rotation: Float): MarkerOptionWrapper {
        markerOptions.rotation(rotation)
        return this
    }

    /**
     * Returns the raw MarkerOptions that GMap.createMarker casts and passes to addMarker.
     */
    override fun provide(): Any = markerOptions
}
