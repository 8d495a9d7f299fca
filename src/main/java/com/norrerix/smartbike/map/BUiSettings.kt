/*
 * Forwards IUiSettings calls directly to a Baidu UiSettings object. The wrapper keeps no state of
 * its own, so every read shows the map's current setting. Several wrappers over the same
 * UiSettings therefore see and change the same values.
 */
package com.norrerix.smartbike.map

import com.baidu.mapapi.map.UiSettings
import com.norrerix.smartbike.map.base.IUiSettings

class BUiSettings(private val uiSettings: UiSettings): IUiSettings {
    override fun isCompassEnabled(): Boolean =
            uiSettings.isCompassEnabled


    override fun isRotateGesturesEnabled(): Boolean =
            uiSettings.isRotateGesturesEnabled

    override fun isScrollGesturesEnabled(): Boolean =
            uiSettings.isScrollGesturesEnabled

    override fun isOverlookingGesturesEnabled(): Boolean =
            uiSettings.isOverlookingGesturesEnabled

    override fun isZoomGesturesEnabled(): Boolean =
            uiSettings.isZoomGesturesEnabled



    /**
     * The compass is switched along with the four gestures, so setAllGesturesEnabled(false) also
     * hides it. Each setter writes straight to the map settings.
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
        uiSettings.isOverlookingGesturesEnabled = enable
    }

    override fun setZoomGesturesEnabled(enable: Boolean) {
        uiSettings.isZoomGesturesEnabled = enable
    }

}
