// Stand-in for the Google Maps SDK's model classes (com.google.android.gms.maps.model): markers and polylines kept by the GoogleMap, not drawn.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Values are stored as given, where the SDK's LatLng clamps latitude to -90..90 and wraps
 * longitude into -180..180: (95, 190) stays as it is here but becomes (90, -170) there.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val northeast: LatLng, val southwest: LatLng) {
    /**
     * The centre is a plain average, so bounds that cross the 180th meridian get the far side of
     * the globe: a southwest longitude of 170 and a northeast longitude of -170 give 0 here, while
     * the SDK wraps the centre to 180.
     */
    val center: LatLng
        get() = LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        /** At least one point must have been included. */
        fun build(): LatLngBounds = LatLngBounds(
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }))
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** An icon, kept as what it was made from (an asset name, a resource id, a file name, a path or a bitmap). */
class BitmapDescriptor internal constructor(val source: Any)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromAsset(assetName: String) = BitmapDescriptor(assetName)

    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(resId)

    @JvmStatic
    fun fromFile(fileName: String) = BitmapDescriptor(fileName)

    @JvmStatic
    fun fromPath(absolutePath: String) = BitmapDescriptor(absolutePath)

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}

/** Reading a position, icon, title or snippet that was never set fails, as the SDK's null does in the app's non-null reads. */
class MarkerOptions {
    private var positionValue: LatLng? = null
    private var iconValue: BitmapDescriptor? = null
    private var titleValue: String? = null
    private var snippetValue: String? = null
    val position: LatLng
        get() = positionValue!!
    val icon: BitmapDescriptor
        get() = iconValue!!
    val title: String
        get() = titleValue!!
    val snippet: String
        get() = snippetValue!!
    var alpha = 1f
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var rotation = 0f
        private set
    var isDraggable = false
        private set
    var isVisible = true
        private set
    var isFlat = false
        private set
    var zIndex = 0f
        private set

    fun position(position: LatLng) = apply { positionValue = position }
    fun icon(icon: BitmapDescriptor) = apply { iconValue = icon }
    fun title(title: String) = apply { titleValue = title }
    fun snippet(snippet: String) = apply { snippetValue = snippet }
    fun alpha(alpha: Float) = apply { this.alpha = alpha }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun rotation(rotation: Float) = apply { this.rotation = rotation }
    fun draggable(draggable: Boolean) = apply { isDraggable = draggable }
    fun visible(visible: Boolean) = apply { isVisible = visible }
    fun flat(flat: Boolean) = apply { isFlat = flat }
    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }

    internal fun toMarker(id: String) = Marker(id, position).also {
        it.icon = iconValue
        it.title = titleValue
        it.snippet = snippetValue
        it.alpha = alpha
        it.setAnchor(anchorU, anchorV)
        it.rotation = rotation
        it.isDraggable = isDraggable
        it.isVisible = isVisible
        it.isFlat = isFlat
        it.zIndex = zIndex
    }
}

class Marker internal constructor(val id: String, var position: LatLng) {
    internal var removed = false
    var title: String? = null
    var snippet: String? = null
    var icon: BitmapDescriptor? = null
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var alpha = 1f
    var rotation = 0f
    var isDraggable = false
    var isVisible = true
    var isFlat = false
    var zIndex = 0f
    var tag: Any? = null
    var isInfoWindowShown = false
        private set

    fun setAnchor(u: Float, v: Float) {
        anchorU = u
        anchorV = v
    }

    /**
     * Only the flag changes; the map's InfoWindowAdapter is never asked for a view, unlike the
     * SDK, which builds the window from it.
     */
    fun showInfoWindow() {
        isInfoWindowShown = true
    }

    fun hideInfoWindow() {
        isInfoWindowShown = false
    }

    fun remove() {
        removed = true
    }
}

class PolylineOptions {
    private val pointList = mutableListOf<LatLng>()
    val points: List<LatLng>
        get() = pointList.toList()
    var color = 0xFF000000.toInt()
        private set
    var width = 10f
        private set
    var zIndex = 0f
        private set
    var isVisible = true
        private set

    fun addAll(points: Iterable<LatLng>) = apply { pointList.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }
    fun visible(visible: Boolean) = apply { isVisible = visible }
}

class Polyline internal constructor(options: PolylineOptions) {
    internal var removed = false
    var points = options.points
    var color = options.color
    var width = options.width
    var zIndex = options.zIndex
    var isVisible = options.isVisible
    var tag: Any? = null

    fun remove() {
        removed = true
    }
}
