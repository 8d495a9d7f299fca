package com.norrerix.smartbike.map.base

/**
 * Gesture and compass switches of a map. "Overlooking" is the tilt gesture.
 */
interface IUiSettings {
    fun isCompassEnabled(): Boolean
    fun isRotateGesturesEnabled(): Boolean
    fun isScrollGesturesEnabled(): Boolean
    fun isOverlookingGesturesEnabled(): Boolean
    fun isZoomGesturesEnabled(): Boolean
    fun setAllGesturesEnabled(enable: Boolean)
    fun setCompassEnabled(enable: Boolean)
    fun setRotateGesturesEnabled(enable: Boolean)
    fun setScrollGesturesEnabled(enable: Boolean)
    fun setOverlookingGesturesEnabled(enable: Boolean)
    fun setZoomGesturesEnabled(enable: Boolean)
}
