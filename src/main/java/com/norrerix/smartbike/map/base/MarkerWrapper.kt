/*
 * Handle to a marker already placed on the map. Its mutable properties change it, remove takes it
 * off the map, and extra data can be attached and read back.
 */
package com.norrerix.smartbike.map.base

import com.norrerix.smartbike.map.bean.LatLng

interface MarkerWrapper : IProvider {
    val id: String

    var position: LatLng

    var title: String

    var snippet: String


    var isVisible: Boolean

    var isFlat: Boolean

    var isDraggable: Boolean

    var alpha: Float

    var zIndex: Float

    var rotation: Float

    fun setIcon(iconDescriptor: IBitmapDescriptor)

    /**
     * Sets the anchor as the pair u, v in one call.
     */
    fun setAncho(u: Float, v: Float)

    fun remove()

    val isInfoWindowShown: Boolean

    fun showInfoWindow()

    fun hideInfoWindow()

    fun setExtraInfo(info: Any)

    val extraInfo: Any?
}
