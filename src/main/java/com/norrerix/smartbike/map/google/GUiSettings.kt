/*
 * Adapts the Google Maps UiSettings to the app's IUiSettings interface, so holders of an
 * IUiSettings can read and toggle the compass and gestures. Every getter and setter forwards
 * directly to the wrapped object, with no state of its own. The interface's overlooking gestures
 * map to Google's tilt gestures.
 */
package com.norrerix.smartbike.map.google

import com.google.android.gms.maps.UiSettings
import com.norrerix.smartbike.map.base.IUiSettings

class GUiSettings(private val uiSettings: UiSettings) : IUiSettings {
    override fun isCompassEnabled(): Boolean {
        return uiSettings.isCompassEnabled
    }

    override fun isRotateGesturesEnabled(): Boolean {
        return uiSettings.isRotateGesturesEnabled
    }

    override fun isScrollGesturesEnabled(): Boolean {
        return uiSettings.isScrollGesturesEnabled
    }

    /**
     * Overlooking has no Google counterpart by that name, so both this getter and its setter use
     * the tilt flag.
     */
    override fun isOverlookingGesturesEnabled(): Boolean {
        return uiSettings.isTiltGesturesEnabled
    }

    override fun isZoomGesturesEnabled(): Boolean {
        return uiSettings.isZoomGesturesEnabled
    }

    /**
     * Applies one flag to all five settings, including the compass, which is not a gesture.
     * Calling a single setter afterwards overrides the flag for that item only.
     */
    override fun setAllGesturesEnabled(enable: Boolean) {
        setCompassEnabled(enable)
        setRotateGesturesEnabled(enable)
        setScrollGesturesEnabled(enable)
        setOverlookingGesturesEnabled(enable)
        setZoomGesturesEnabled(enable)
    }

    override fun setCompassEnabled(enable: Boolean) {
        uiSettings.isCompassEnabled = enable
    }

    override fun setRotateGesturesEnabled(enable: Boolean) {
        uiSettings.isRotateGesturesEnabled = enable
    }

    override fun setScrollGesturesEnabled(enable: Boolean) {
        uiSettings.isScrollGesturesEnabled = enable
    }

    override fun setOverlookingGesturesEnabled(enable: Boolean) {
        uiSettings.isTiltGesturesEnabled = enable
    }

    override fun setZoomGesturesEnabled(enable: Boolean) {
        uiSettings.isZoomGesturesEnabled = enable
    }

}
