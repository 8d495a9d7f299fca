/*
 * Adapts a Baidu MapView, found inside a given view, to the app's IBaseMap abstraction. On
 * construction it creates a BLatLngZoomHandler over the map and configures the map and the view.
 * It registers itself as the map's click, marker, loaded and status listener; status events go
 * through a MultiOnMapStatusChangeListener together with the handler. Each Baidu callback is
 * converted from SDK types into the app's LatLng, MapStatus or marker wrapper and passed to at
 * most one app listener per kind. Events that arrive before a listener is set are dropped. Camera
 * moves are built on the handler, then applied instantly or animated.
 */
package com.norrerix.smartbike.map

import android.view.View
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.model.LatLngBounds
import com.norrerix.gps_kotlin.map.BMarkerWrapper
import com.norrerix.gps_kotlin.map.BPolylineWrapper
import com.norrerix.smartbike.map.baidu.BLatLngZoomHandler
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.IUiSettings
import com.norrerix.smartbike.map.base.MarkerOptionWrapper
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.base.PolylineOptionWrapper
import com.norrerix.smartbike.map.base.PolylineWrapper
import com.norrerix.smartbike.map.bean.InfoWindowOption
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.map.listener.MultiOnMapStatusChangeListener
import com.norrerix.smartbike.map.listener.OnMapClickListener
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.map.listener.OnMapStatusChangeListener
import com.norrerix.smartbike.map.listener.OnMarkerClickListener

class BMap(contentView: View, resId: Int): IBaseMap, BaiduMap.OnMapClickListener,
BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback {
    private var baiduMap: BaiduMap
    private var mapView: MapView

    /**
     * Each setOn... call replaces the earlier listener of its kind; only one app listener per
     * event kind is kept.
     */
    private var mapClickListener: OnMapClickListener? = null
    private var mapLoadedCallback: OnMapLoadedCallback? = null
    private var mapStatusChangeListener: OnMapStatusChangeListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    private val bLatLngZoomHandler: BLatLngZoomHandler

    init {
        // resId must identify a MapView inside contentView, otherwise the assignment fails at
        // runtime.
        mapView = contentView.findViewById(resId)
        baiduMap = mapView.map
        // The handler must exist before setUpBaiduMap, because that method hands it to the
        // status-change listener.
        bLatLngZoomHandler = BLatLngZoomHandler(baiduMap)
        setUpMapView(mapView)
        setUpBaiduMap(baiduMap)
    }

    private fun setUpBaiduMap(baiduMap: BaiduMap) {
        baiduMap.isIndoorEnable = true
        baiduMap.uiSettings.apply {
            isCompassEnabled = false
        }
        baiduMap.uiSettings.isOverlookingGesturesEnabled = false
        baiduMap.isMyLocationEnabled = true
        baiduMap.setOnMapClickListener(this)
        // Status changes are delivered both to this object and to the zoom handler through one
        // combined listener.
        baiduMap.setOnMapStatusChangeListener(MultiOnMapStatusChangeListener(this, bLatLngZoomHandler))
        baiduMap.setOnMarkerClickListener(this)
        baiduMap.setOnMapLoadedCallback(this)

        // NORMAL mode leaves the camera alone as location data updates; true turns on the
        // direction arrow and null keeps the default location icon.
        baiduMap.setMyLocationConfiguration(MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null))

    }

    private fun setUpMapView(mapView: MapView) {
        mapView.showZoomControls(false)
        mapView.showScaleControl(false)
    }

    /**
     * The host screen must forward its lifecycle to these methods, because the MapView needs them.
     */
    override fun onResume() =
            mapView.onResume()

    override fun onPause() =
            mapView.onPause()

    override fun onDestroy() =
            mapView.onDestroy()

    /**
     * A new wrapper is made on each read, but it wraps the map's own UiSettings, so changes made
     * through it take effect on the map.
     */
    override val uiSettings: IUiSettings get() =
            BUiSettings(baiduMap.uiSettings)

    override fun moveTo(latLng: LatLng, duration: Int) {
        applyHandler(bLatLngZoomHandler.latLng(com.baidu.mapapi.model.LatLng(latLng.lat, latLng.lng)), duration)
    }

    override fun zoom(zoom: Float, duration: Int) {
        applyHandler(bLatLngZoomHandler.zoom(zoom), duration)
    }

    override fun moveToWithZoom(latLng: LatLng, zoom: Float, duration: Int) {
        // latLng returns the handler, so the zoom is chained onto it and both are applied in a
        // single move or animation.
        applyHandler(bLatLngZoomHandler.latLng(com.baidu.mapapi.model.LatLng(latLng.lat, latLng.lng)).zoom(zoom), duration)
    }

    private fun applyHandler(handler: BLatLngZoomHandler, duration: Int) {
        // A duration of 0 or less jumps straight to the target; any positive value animates over
        // that many milliseconds.
        if(duration <= 0) handler.move() else handler.animate(duration)
    }


    override fun clear() {
        baiduMap.clear()
    }

    /**
     * This reads the current camera centre, not the device location.
     */
    override val targetLocation: LatLng get() {
        val latLng = baiduMap.mapStatus.target
        return LatLng(latLng.latitude, latLng.longitude)
    }

    override var mapType: Int get() =
            baiduMap.mapType
        set(type) { baiduMap.mapType = type }

    override var isTrafficEnabled: Boolean get() =
            baiduMap.isTrafficEnabled
        set(enable) { baiduMap.isTrafficEnabled = enable }

    override fun hideInfoWindow() {
        baiduMap.hideInfoWindow()
    }

    override fun showInfoWindow(config: InfoWindowOption) {
        // When the option is not visible, any shown window is hidden instead, and no window is
        // built.
        if(!config.visable) {
            hideInfoWindow()
            return
        }
        val position = config.marker.position
        val latLng = com.baidu.mapapi.model.LatLng(position.lat, position.lng)

        // yOffset shifts the window vertically from the marker position, so it can sit above the
        // marker icon.
        val infoWindow = InfoWindow(config.view, latLng, config.yOffset)
        baiduMap.showInfoWindow(infoWindow)
    }

    override fun showCurrentLocate(location: Location) {
        updateCurrentLocate(location)
        // Zoom level 16 is used for the move; the duration comes from the interface's default.
        moveToWithZoom(LatLng(location.latitude, location.longitude), 16F)
    }

    override fun updateCurrentLocate(location: Location) {
        // The fix radius is passed as accuracy, which sets the size of the accuracy circle drawn
        // around the location dot.
        val data = MyLocationData.Builder().accuracy(location.radius)
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude).build()
        baiduMap.setMyLocationData(data)
    }

    override fun onMapClick(p0: com.baidu.mapapi.model.LatLng?) {
        mapClickListener?.let {
            // A null position from the SDK is dropped rather than forwarded.
            if (p0 == null) return
            it.onMapClick(LatLng(p0.latitude, p0.longitude))
        }
    }

    /**
     * Returning false leaves point-of-interest clicks unconsumed, and they are not forwarded.
     */
    override fun onMapPoiClick(p0: MapPoi?): Boolean =
            false


    /**
     * This older single-argument callback is deliberately empty; the overload with a reason does
     * the forwarding.
     */
    override fun onMapStatusChangeStart(p0: MapStatus?) {

    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {
        mapStatusChangeListener?.let {
            // The !! throws if the SDK ever passes a null status while a listener is set.
            it.onMapStatusChangeStart(com.norrerix.smartbike.map.bean.MapStatus(mapStatus!!.rotate,
                    LatLng(mapStatus.target.latitude, mapStatus.target.longitude), mapStatus.zoom), reason)
        }
    }

    override fun onMapStatusChange(mapStatus: MapStatus?) {
        mapStatusChangeListener?.let {
            // In-progress changes reach the app listener through onMapStatusChangeFinish, the same
            // method used for final changes.
            it.onMapStatusChangeFinish(com.norrerix.smartbike.map.bean.MapStatus(mapStatus!!.rotate,
                    LatLng(mapStatus.target.latitude, mapStatus.target.longitude), mapStatus.zoom))
        }
    }

    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
        mapStatusChangeListener?.let {
            it.onMapStatusChangeFinish(com.norrerix.smartbike.map.bean.MapStatus(mapStatus!!.rotate,
                    LatLng(mapStatus.target.latitude, mapStatus.target.longitude), mapStatus.zoom))
        }
    }

    /**
     * The click is consumed whether or not a listener is set; false is returned only when a
     * listener exists and the SDK passes a null marker.
     */
    override fun onMarkerClick(p0: Marker?): Boolean {
        markerClickListener?.let {
            if (p0 == null) return false
            it.onMarkerClick(BMarkerWrapper(p0))
        }
        return true
    }

    override fun onMapLoaded() {
        mapLoadedCallback?.let {
            it.onMapLoaded()
        }
    }

    override fun setOnMapClickListener(listener: OnMapClickListener) {
       mapClickListener = listener
    }

    override fun setOnMapLoadedCallback(callback: OnMapLoadedCallback) {
        mapLoadedCallback = callback
    }

    override fun setOnMapStatusChangeListener(listener: OnMapStatusChangeListener) {
        mapStatusChangeListener = listener
    }

    override fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    override fun createMarker(option: MarkerOptionWrapper): MarkerWrapper {
        // option.provide() must return Baidu OverlayOptions that produce a Marker, otherwise
        // either cast throws ClassCastException.
        val marker = baiduMap.addOverlay(option.provide() as OverlayOptions) as Marker
        return BMarkerWrapper(marker)
    }

    override fun createPolyline(option: PolylineOptionWrapper): PolylineWrapper {
        // Same requirement as createMarker: the options must produce a Polyline.
        val polyline = baiduMap.addOverlay(option.provide() as OverlayOptions) as Polyline
        return BPolylineWrapper(polyline)
    }

    override fun fitMapView(points: List<LatLng>, paddingLeft: Int?, paddingTop: Int?, paddingRight: Int?, paddingBottom: Int?) {
        var builder = LatLngBounds.Builder()
        for(latLng in points) {
            builder.include(com.baidu.mapapi.model.LatLng(latLng.lat, latLng.lng))
        }
        // With no padding at all, the bounds are fitted into 85% of the view, so a 1000x800 view
        // fits them into 850x680, animated over 30 ms. If any padding is given, the missing sides
        // count as 0.
        if(paddingLeft == null && paddingTop == null && paddingRight == null && paddingBottom == null) {
            val latLngBounds = builder.build()
            val newLatLngBounds = MapStatusUpdateFactory.newLatLngBounds(latLngBounds,
                    (mapView.width * 0.85).toInt(),
                    (mapView.height * 0.85).toInt())
            baiduMap.animateMapStatus(newLatLngBounds, 30)
        }
        else {
            val latLngBounds = builder.build()
            val newLatLngBounds = MapStatusUpdateFactory.newLatLngBounds(latLngBounds,
                    paddingLeft ?: 0, paddingTop ?: 0, paddingRight ?: 0, paddingBottom ?: 0)
            baiduMap.animateMapStatus(newLatLngBounds)
        }
    }

    override fun setMyLocationEnabled(enable: Boolean) {
        baiduMap.isMyLocationEnabled = enable
    }

}
