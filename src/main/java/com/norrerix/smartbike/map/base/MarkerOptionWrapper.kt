/*
 * Marker options builder that does not depend on a provider. Each setter returns the wrapper for
 * chaining, and a matching property reads the value back. The filled wrapper is passed to
 * IBaseMap.createMarker, and provide from IProvider exposes the underlying options object.
 */
package com.norrerix.smartbike.map.base

import com.norrerix.smartbike.map.bean.LatLng

interface MarkerOptionWrapper : IProvider {
    fun icon(icon: IBitmapDescriptor): MarkerOptionWrapper

    val icon: IBitmapDescriptor

    fun title(title: String): MarkerOptionWrapper

    val title: String

    fun snippet(snippet: String): MarkerOptionWrapper

    val snippet: String

    fun position(latLng: LatLng): MarkerOptionWrapper

    val position: LatLng

    fun alpha(alpha: Float): MarkerOptionWrapper

    val alpha: Float

    /**
     * Sets both anchor coordinates at once; they are read back separately through anchorU and
     * anchorV.
     */
    fun anchor(u: Float, v: Float): MarkerOptionWrapper

    val anchorU: Float

    val anchorV: Float

    fun rotation(rotation: Float): MarkerOptionWrapper

    val rotation: Float

    fun draggable(draggable: Boolean): MarkerOptionWrapper

    val isDraggable: Boolean

    fun visible(visible: Boolean): MarkerOptionWrapper

    val isVisible: Boolean

    fun flat(flat: Boolean): MarkerOptionWrapper

    val isFlat: Boolean

    fun zIndex(zIndex: Float): MarkerOptionWrapper

    val zIndex: Float
}
