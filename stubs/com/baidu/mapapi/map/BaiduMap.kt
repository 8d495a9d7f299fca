// Stand-in for the Baidu Map SDK's map object (com.baidu.mapapi.map): keeps overlays, status, settings and listeners; moves apply at once.
package com.baidu.mapapi.map

import android.view.View
import com.baidu.mapapi.model.LatLng

class BaiduMap internal constructor(private val mapView: MapView) {
    private val overlayList = mutableListOf<Overlay>()
    private var nextId = 0
    private var mapClickListener: OnMapClickListener? = null
    private var mapStatusChangeListener: OnMapStatusChangeListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapLoadedCallback: OnMapLoadedCallback? = null

    var loaded = false
        private set
    var isIndoorEnable = false
    var isMyLocationEnabled = false
    var isTrafficEnabled = false
    var mapType = 1
    val uiSettings = UiSettings()
    var mapStatus = MapStatus(0f, LatLng(39.915, 116.404), 12f)
        private set
    var locationConfiguration: MyLocationConfiguration? = null
        private set
    var locationData: MyLocationData? = null
        private set
    var infoWindow: InfoWindow? = null
        private set
    val overlays: List<Overlay>
        get() = overlayList.toList()

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMapStatusChangeListener(listener: OnMapStatusChangeListener?) {
        mapStatusChangeListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    /** Called when the map has loaded, at once if it already has. */
    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        mapLoadedCallback = callback
        if (loaded) callback?.onMapLoaded()
    }

    fun setMyLocationConfiguration(configuration: MyLocationConfiguration) {
        locationConfiguration = configuration
    }

    fun setMyLocationData(data: MyLocationData) {
        locationData = data
    }

    fun addOverlay(options: OverlayOptions): Overlay =
            options.create("overlay${nextId++}").also {
                it.map = this
                overlayList.add(it)
            }

    fun clear() {
        overlayList.forEach { it.map = null }
        overlayList.clear()
        infoWindow = null
    }

    fun showInfoWindow(infoWindow: InfoWindow) {
        this.infoWindow = infoWindow
    }

    fun hideInfoWindow() {
        infoWindow = null
    }

    fun setMapStatus(update: MapStatusUpdate) = changeStatus(update)

    fun animateMapStatus(update: MapStatusUpdate) = changeStatus(update)

    /**
     * durationMs is ignored here, whereas the Baidu SDK animates the change over that many
     * milliseconds.
     */
    fun animateMapStatus(update: MapStatusUpdate, durationMs: Int) = changeStatus(update)

    /** A tap on the map where a test or the start puts it. */
    fun click(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }

    /** A tap on one of this map's markers. */
    fun click(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    internal fun remove(overlay: Overlay) {
        overlay.map = null
        overlayList.remove(overlay)
    }

    internal fun load() {
        if (loaded) return
        loaded = true
        mapLoadedCallback?.onMapLoaded()
    }

    /**
     * Each change fires every listener callback exactly once, always with reason 3, whereas the
     * SDK calls onMapStatusChange repeatedly while an animation runs.
     */
    private fun changeStatus(update: MapStatusUpdate) {
        val listener = mapStatusChangeListener
        listener?.onMapStatusChangeStart(mapStatus)
        listener?.onMapStatusChangeStart(mapStatus, REASON_DEVELOPER_ANIMATION)
        mapStatus = update.apply(mapStatus, mapView.width, mapView.height)
        listener?.onMapStatusChange(mapStatus)
        listener?.onMapStatusChangeFinish(mapStatus)
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
        fun onMapPoiClick(poi: MapPoi?): Boolean
    }

    interface OnMapStatusChangeListener {
        fun onMapStatusChangeStart(status: MapStatus?)
        fun onMapStatusChangeStart(status: MapStatus?, reason: Int)
        fun onMapStatusChange(status: MapStatus?)
        fun onMapStatusChangeFinish(status: MapStatus?)
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    private companion object {
        const val REASON_DEVELOPER_ANIMATION = 3
    }
}

class UiSettings {
    var isCompassEnabled = true
    var isOverlookingGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
}

class InfoWindow(val view: View, val position: LatLng, val yOffset: Int)

/** A point of interest on the base map; this stand-in has none. */
class MapPoi
