// Stand-in for the Google Maps SDK's map object (com.google.android.gms.maps): keeps markers, polylines, camera, settings and listeners; camera moves apply at once.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val view: View) {
    private val markerList = mutableListOf<Marker>()
    private val polylineList = mutableListOf<Polyline>()
    private var nextId = 0
    private var mapClickListener: OnMapClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapLoadedCallback: OnMapLoadedCallback? = null
    private var cameraMoveStartedListener: OnCameraMoveStartedListener? = null
    private var cameraMoveListener: OnCameraMoveListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private var padding = IntArray(4)

    var loaded = false
        private set
    var isIndoorEnabled = true
    var isMyLocationEnabled = false
    var isTrafficEnabled = false
    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var infoWindowAdapter: InfoWindowAdapter? = null
        private set
    val markers: List<Marker>
        get() = markerList.filter { !it.removed }
    val polylines: List<Polyline>
        get() = polylineList.filter { !it.removed }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    /** Called when the map has loaded, at once if it already has. */
    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        mapLoadedCallback = callback
        if (loaded) callback?.onMapLoaded()
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        cameraMoveStartedListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    fun addMarker(options: MarkerOptions): Marker = options.toMarker("m${nextId++}").also { markerList.add(it) }

    fun addPolyline(options: PolylineOptions?): Polyline = Polyline(options ?: PolylineOptions()).also { polylineList.add(it) }

    fun clear() {
        markerList.forEach { it.remove() }
        polylineList.forEach { it.remove() }
        markerList.clear()
        polylineList.clear()
    }

    fun moveCamera(update: CameraUpdate) = changeCamera(update)

    fun animateCamera(update: CameraUpdate) = changeCamera(update)

    /**
     * durationMs is ignored and onFinish runs before this call returns, while the SDK animates
     * over that many milliseconds and calls onFinish only when the animation ends.
     */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        changeCamera(update)
        callback?.onFinish()
    }

    /** A tap on the map where a test or the start puts it. */
    fun click(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }

    /** A tap on one of this map's markers. */
    fun click(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    internal fun load() {
        if (loaded) return
        loaded = true
        mapLoadedCallback?.onMapLoaded()
    }

    /**
     * The listeners run synchronously inside the call. Before layout the view is 0 by 0, so
     * newLatLngBounds with padding 20 gets a -40 by -40 area. It then moves to the bounds' centre
     * and keeps the old zoom, where the SDK throws IllegalStateException for a map that has not
     * been laid out.
     */
    private fun changeCamera(update: CameraUpdate) {
        cameraMoveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        cameraPosition = update.apply(cameraPosition,
                view.width - padding[0] - padding[2], view.height - padding[1] - padding[3])
        cameraMoveListener?.onCameraMove()
        cameraIdleListener?.onCameraIdle()
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    interface CancelableCallback {
        fun onFinish()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class UiSettings {
    var isCompassEnabled = true
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var isMyLocationButtonEnabled = true
}

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap?)
}
