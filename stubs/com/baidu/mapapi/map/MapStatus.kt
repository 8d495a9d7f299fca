// Stand-in for the Baidu Map SDK's map status and its updates (com.baidu.mapapi.map).
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

class MapStatus(@JvmField val rotate: Float, @JvmField val target: LatLng, @JvmField val zoom: Float)

/** Turns the current status, with the view's width and height, into the new one. */
class MapStatusUpdate internal constructor(internal val apply: (MapStatus, Int, Int) -> MapStatus)

object MapStatusUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = MapStatusUpdate { s, _, _ -> MapStatus(s.rotate, latLng, s.zoom) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = MapStatusUpdate { s, _, _ -> MapStatus(s.rotate, latLng, zoom) }

    @JvmStatic
    fun zoomTo(zoom: Float) = MapStatusUpdate { s, _, _ -> MapStatus(s.rotate, s.target, zoom) }

    /** Centres the bounds and zooms so that they fit into width x height pixels. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int) =
            MapStatusUpdate { s, _, _ -> fit(s, bounds, width, height) }

    /** The same within the view less the paddings. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, left: Int, top: Int, right: Int, bottom: Int) =
            MapStatusUpdate { s, w, h -> fit(s, bounds, w - left - right, h - top - bottom) }

    // At zoom z the world is 256 * 2^z pixels wide.
    private fun fit(status: MapStatus, bounds: LatLngBounds, width: Int, height: Int): MapStatus {
        val span = max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude)
        val size = min(width, height)
        val zoom = if (span <= 0 || size <= 0) status.zoom
        else (ln(size * 360.0 / (256 * span)) / ln(2.0)).toFloat().coerceIn(4f, 21f)
        return MapStatus(status.rotate, bounds.center, zoom)
    }
}
