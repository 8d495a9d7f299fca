// Stand-in for the Baidu Map SDK's overlays, their options and icons (com.baidu.mapapi.map): kept by the BaiduMap, not drawn.
package com.baidu.mapapi.map

import android.graphics.Bitmap
import com.baidu.mapapi.model.LatLng

abstract class Overlay {
    /** Null once removed or cleared. */
    var map: BaiduMap? = null
        internal set
    var isVisible = true
    var zIndex = 0f
    var extraInfo: Any? = null

    fun remove() {
        map?.remove(this)
    }
}

class Marker internal constructor(val id: String, var position: LatLng) : Overlay() {
    var title: String? = null
    var snippet: String? = null
    var icon: BitmapDescriptor? = null
    var anchorX = 0.5f
    var anchorY = 1f
    var rotate = 0f
    var alpha = 1f
    var isFlat = false
    var isDraggable = false

    fun setAnchor(x: Float, y: Float) {
        anchorX = x
        anchorY = y
    }
}

class Polyline internal constructor(var points: List<LatLng>) : Overlay() {
    var width = 5
    var color = 0xAA0000FF.toInt()
}

abstract class OverlayOptions {
    internal abstract fun create(id: String): Overlay
}

class MarkerOptions : OverlayOptions() {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var alpha = 1f
        private set
    var anchorX = 0.5f
        private set
    var anchorY = 1f
        private set
    var rotate = 0f
        private set
    var isDraggable = false
        private set
    var isVisible = true
        private set
    var isFlat = false
        private set
    var zIndex = 0f
        private set

    fun position(position: LatLng) = apply { this.position = position }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun title(title: String) = apply { this.title = title }
    fun snippet(snippet: String) = apply { this.snippet = snippet }
    fun alpha(alpha: Float) = apply { this.alpha = alpha }
    fun anchor(x: Float, y: Float) = apply { anchorX = x; anchorY = y }
    fun rotate(rotate: Float) = apply { this.rotate = rotate }
    fun draggable(draggable: Boolean) = apply { isDraggable = draggable }
    fun visible(visible: Boolean) = apply { isVisible = visible }
    fun flat(flat: Boolean) = apply { isFlat = flat }
    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }

    /** A marker needs a position. */
    override fun create(id: String) = Marker(id, checkNotNull(position) { "marker without position" }).also {
        it.icon = icon
        it.title = title
        it.snippet = snippet
        it.alpha = alpha
        it.setAnchor(anchorX, anchorY)
        it.rotate = rotate
        it.isDraggable = isDraggable
        it.isVisible = isVisible
        it.isFlat = isFlat
        it.zIndex = zIndex
    }
}

class PolylineOptions : OverlayOptions() {
    var points: List<LatLng> = emptyList()
        private set
    var width = 5
        private set
    var color = 0xAA0000FF.toInt()
        private set
    var isVisible = true
        private set
    var zIndex = 0
        private set

    fun points(points: List<LatLng>) = apply { this.points = points }
    fun width(width: Int) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }
    fun visible(visible: Boolean) = apply { isVisible = visible }
    fun zIndex(zIndex: Int) = apply { this.zIndex = zIndex }

    override fun create(id: String) = Polyline(points).also {
        it.width = width
        it.color = color
        it.isVisible = isVisible
        it.zIndex = zIndex.toFloat()
    }
}

/** An icon, kept as what it was made from (an asset name, a resource id, a file name, a path or a bitmap). */
class BitmapDescriptor internal constructor(val source: Any)

/**
 * Each factory only wraps its argument and never opens or decodes it, so a missing asset,
 * resource, file or path still gives a descriptor here, unlike the SDK, whose descriptors hold a
 * decoded bitmap.
 */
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
