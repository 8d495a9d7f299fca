// Stand-in for the Google Maps SDK's camera and its updates (com.google.android.gms.maps).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** Turns the current camera, with the usable width and height of the view, into the new one. */
class CameraUpdate internal constructor(internal val apply: (CameraPosition, Int, Int) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { c, _, _ -> CameraPosition(latLng, c.zoom) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { _, _, _ -> CameraPosition(latLng, zoom) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { c, _, _ -> CameraPosition(c.target, zoom) }

    /** Centres the bounds and zooms so that they fit into the view less padding on each side. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) =
            CameraUpdate { c, w, h -> fit(c, bounds, w - 2 * padding, h - 2 * padding) }

    /** The same within width x height pixels. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) =
            CameraUpdate { c, _, _ -> fit(c, bounds, width - 2 * padding, height - 2 * padding) }

    // At zoom z the world is 256 * 2^z pixels wide.
    private fun fit(camera: CameraPosition, bounds: LatLngBounds, width: Int, height: Int): CameraPosition {
        val span = max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude)
        val size = min(width, height)
        val zoom = if (span <= 0 || size <= 0) camera.zoom
        else (ln(size * 360.0 / (256 * span)) / ln(2.0)).toFloat().coerceIn(2f, 21f)
        return CameraPosition(bounds.center, zoom)
    }
}
