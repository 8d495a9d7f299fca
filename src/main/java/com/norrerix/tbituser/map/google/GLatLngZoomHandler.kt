package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * Fluent builder for a camera change: set latLng and/or zoom, then call move or animate. The values
 * apply only to that one change.
 */
class GLatLngZoomHandler(private val googleMap: GoogleMap) {
    private var latLng: LatLng? = null
    private var zoom: Float? = null

    fun zoom(zoom: Float): GLatLngZoomHandler {
        this.zoom = zoom
        return this
    }

    fun latLng(latLng: LatLng): GLatLngZoomHandler {
        this.latLng = latLng
        return this
    }

    /**
     * With neither value set, the camera is not changed.
     */
    fun move() {
        createCameraUpdate()?.let { googleMap.moveCamera(it) }
        clear()
    }

    fun animate(duration: Int) {
        createCameraUpdate()?.let { googleMap.animateCamera(it, duration, null) }
        clear()
    }

    private fun createCameraUpdate(): CameraUpdate? {
        val latLng = latLng
        val zoom = zoom
        return when {
            latLng != null && zoom != null -> CameraUpdateFactory.newLatLngZoom(latLng, zoom)
            latLng == null && zoom != null -> CameraUpdateFactory.zoomTo(zoom)
            latLng != null && zoom == null -> CameraUpdateFactory.newLatLng(latLng)
            else -> null
        }
    }

    private fun clear() {
        latLng = null
        zoom = null
    }
}
