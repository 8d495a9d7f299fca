/*
 * Adapts a Google Maps SupportMapFragment to the app's IBaseMap interface. The constructor finds
 * the fragment and requests the map asynchronously. onMapReady then stores the GoogleMap and
 * registers this object as its click, marker, load and camera listener, so Google events are
 * converted to the app's LatLng and MapStatus types and passed to whichever app listener is set
 * when the event fires. Before the map is ready, most calls check googleMap and do nothing, but
 * uiSettings, createMarker and createPolyline use !! and throw.
 */
package com.norrerix.tbituser.map.google

import android.annotation.SuppressLint
import android.support.v4.app.FragmentManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.IUiSettings
import com.norrerix.smartbike.map.base.MarkerOptionWrapper
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.base.PolylineOptionWrapper
import com.norrerix.smartbike.map.base.PolylineWrapper
import com.norrerix.smartbike.map.bean.InfoWindowOption
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.map.bean.MapStatus
import com.norrerix.smartbike.map.google.GUiSettings
import com.norrerix.smartbike.map.google.ViewInfoWindowAdapter
import com.norrerix.smartbike.map.listener.OnMapClickListener
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.map.listener.OnMapStatusChangeListener
import com.norrerix.smartbike.map.listener.OnMarkerClickListener

class GMap(fm: FragmentManager, resId: Int) : IBaseMap,
		OnMapReadyCallback,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnCameraMoveStartedListener,
		GoogleMap.OnCameraMoveListener,
		GoogleMap.OnCameraIdleListener {
	private var googleMap: GoogleMap? = null
	//地图点击
	private var mapClickListener: OnMapClickListener? = null
	//地图加载完成
	private var mapLoadedCallback: OnMapLoadedCallback? = null
	//地图状态改变
	private var mapStatusChangeListener: OnMapStatusChangeListener? = null
	//Marker点击
	private var markerClickListener: OnMarkerClickListener? = null
	/**
	 * Null until onMapReady; moveTo, zoom and moveToWithZoom do nothing before then.
	 */
	private val gLatLngZoomHandler
		get() = googleMap?.run { GLatLngZoomHandler(this) }
	private val infoWindowAdapter = ViewInfoWindowAdapter()
	private var mapFragment: SupportMapFragment? = null

	init {
		// The safe cast gives null if the id is missing or is not a SupportMapFragment; then
		// getMapAsync is never called, googleMap stays null and every null-guarded operation stays
		// a no-op.
		mapFragment = fm.findFragmentById(resId) as? SupportMapFragment
		mapFragment?.getMapAsync(this)
	}

	@SuppressLint("MissingPermission")
	override fun onMapReady(map: GoogleMap?) {
		// A null map leaves googleMap unset. None of the callbacks below can fire until these
		// listeners are registered here.
		map?.also {
			this.googleMap = map
			map.isIndoorEnabled = true
			map.isMyLocationEnabled = true
			// The blue location dot stays on while the built-in recenter button is hidden.
			map.uiSettings.isMyLocationButtonEnabled = false
			map.setOnMapClickListener(this)
			map.setOnMarkerClickListener(this)
			map.setOnMapLoadedCallback(this)
			map.setOnCameraMoveStartedListener(this)
			map.setOnCameraMoveListener(this)
			map.setOnCameraIdleListener(this)
			// One adapter instance serves every marker; showInfoWindow replaces its view before
			// each show.
			map.setInfoWindowAdapter(infoWindowAdapter)
		}
	}

	/**
	 * Load events that arrive before a callback is set are dropped, not queued.
	 */
	override fun onMapLoaded() {
		if (mapLoadedCallback != null)
			mapLoadedCallback?.onMapLoaded()
	}

	/**
	 * A null position is dropped; otherwise it is copied into the app's own LatLng type before
	 * forwarding.
	 */
	override fun onMapClick(latLng: LatLng?) {
		if (mapClickListener != null) {
			latLng ?: return
			mapClickListener?.onMapClick(com.norrerix.smartbike.map.bean.LatLng(latLng.latitude, latLng.longitude))
		}
	}

	/**
	 * Returning true tells Google Maps the click is consumed, so its default centering and info
	 * window are suppressed even when no app listener is set; only a null marker with a listener
	 * set returns false.
	 */
	override fun onMarkerClick(marker: Marker?): Boolean {
		if (markerClickListener != null) {
			marker ?: return false
			markerClickListener?.onMarkerClick(GMarkerWrapper(marker))
		}
		return true
	}

	override fun onDestroy() {
	}

	/**
	 * Builds a new wrapper on every read and throws NullPointerException before onMapReady.
	 */
	override val uiSettings: IUiSettings get() = GUiSettings(googleMap!!.uiSettings)

	/**
	 * 移动到某个点
	 */
	override fun moveTo(latLng: com.norrerix.smartbike.map.bean.LatLng, duration: Int) {
		// latLng() returns the handler, which applyHandler then runs; a null handler (map not
		// ready) skips the whole chain.
		gLatLngZoomHandler
				?.run { latLng(LatLng(latLng.lat, latLng.lng)) }
				?.let { applyHandler(it, duration) }
	}

	/**
	 * 修改缩放比
	 */
	override fun zoom(zoom: Float, duration: Int) {
		gLatLngZoomHandler?.run { zoom(zoom) }?.let { applyHandler(it, duration) }
	}

	/**
	 * 同时修改中心点和缩放
	 */
	override fun moveToWithZoom(latLng: com.norrerix.smartbike.map.bean.LatLng, zoom: Float, duration: Int) {
		gLatLngZoomHandler
				?.run { latLng(LatLng(latLng.lat, latLng.lng)).zoom(zoom) }
				?.let { applyHandler(it, duration) }
	}

	/**
	 * A duration of zero or below jumps at once, for example 0 calls move(); any positive value,
	 * such as 300, animates over that duration.
	 */
	private fun applyHandler(handler: GLatLngZoomHandler, duration: Int) {
		if (duration <= 0) handler.move() else handler.animate(duration)
	}

	override fun clear() {
		googleMap?.clear()
	}

	/**
	 * 获取目标点,指可视区域中心点
	 */
	override val targetLocation: com.norrerix.smartbike.map.bean.LatLng get() {
		googleMap?.also {
			val target = it.cameraPosition.target
			return com.norrerix.smartbike.map.bean.LatLng(target.latitude, target.longitude)
		}
		return com.norrerix.smartbike.map.bean.LatLng(0.0, 0.0)
	}

	/**
	 * The getter reports MAP_TYPE_NORMAL before the map is ready; the setter drops the value then
	 * and does not apply it later.
	 */
	override var mapType: Int get() = googleMap?.mapType ?: GoogleMap.MAP_TYPE_NORMAL
		set(type) { googleMap?.mapType = type }
	override var isTrafficEnabled: Boolean get() = googleMap?.isTrafficEnabled ?: false
		set(enable) { googleMap?.isTrafficEnabled = enable }
	override fun updateCurrentLocate(location: Location) {
	}

	/**
	 * The view is stored on the shared adapter, so the last config shown replaces the view for
	 * every marker.
	 */
	override fun showInfoWindow(config: InfoWindowOption) {
		infoWindowAdapter.view = config.view
		if (config.visable)
			config.marker.showInfoWindow()
		else
			config.marker.hideInfoWindow()
	}

	override fun showCurrentLocate(location: Location) {
		// Always zooms to 16 and uses moveToWithZoom's default duration.
		moveToWithZoom(com.norrerix.smartbike.map.bean.LatLng(location.latitude, location.longitude), 16f)
	}

	override fun onResume() {
	}

	override fun onPause() {
	}

	/**
	 * reason is Google's move-start reason code, passed through unchanged. The first MapStatus
	 * argument is always 0f rather than read from the camera.
	 */
	override fun onCameraMoveStarted(reason: Int) {
		if (googleMap != null) {
			if (mapStatusChangeListener != null) {
				val mapStatus = MapStatus(
						0f,
						com.norrerix.smartbike.map.bean.LatLng(googleMap!!.cameraPosition.target.latitude, googleMap!!.cameraPosition.target.longitude),
						googleMap!!.cameraPosition.zoom
				)
				mapStatusChangeListener?.onMapStatusChangeStart(mapStatus, reason)
			}
		}
	}

	/**
	 * Fires repeatedly during a move, building a fresh MapStatus from the live camera each time.
	 */
	override fun onCameraMove() {
		if (googleMap != null) {
			if (mapStatusChangeListener != null) {
				val mapStatus = MapStatus(
						0f,
						com.norrerix.smartbike.map.bean.LatLng(googleMap!!.cameraPosition.target.latitude, googleMap!!.cameraPosition.target.longitude),
						googleMap!!.cameraPosition.zoom
				)
				mapStatusChangeListener?.onMapStatusChange(mapStatus)
			}
		}
	}

	/**
	 * Marks the end of a move; the status carries the final target and zoom.
	 */
	override fun onCameraIdle() {
		if (googleMap != null) {
			if (mapStatusChangeListener != null) {
				val mapStatus = MapStatus(
						0f,
						com.norrerix.smartbike.map.bean.LatLng(googleMap!!.cameraPosition.target.latitude, googleMap!!.cameraPosition.target.longitude),
						googleMap!!.cameraPosition.zoom
				)
				mapStatusChangeListener?.onMapStatusChangeFinish(mapStatus)
			}
		}
	}

	override fun setOnMapClickListener(listener: OnMapClickListener) {
		this.mapClickListener = listener
	}

	override fun setOnMapLoadedCallback(callback: OnMapLoadedCallback) {
		this.mapLoadedCallback = callback
	}

	override fun setOnMapStatusChangeListener(listener: OnMapStatusChangeListener) {
		this.mapStatusChangeListener = listener
	}

	override fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
		this.markerClickListener = listener
	}

	/**
	 * option.provide() must return a Google MarkerOptions, as GMarkerOptionWrapper does; anything
	 * else throws ClassCastException, and a map that is not ready throws NullPointerException.
	 */
	override fun createMarker(option: MarkerOptionWrapper): MarkerWrapper {
		return GMarkerWrapper(googleMap!!.addMarker(option.provide() as MarkerOptions))
	}

	override fun hideInfoWindow() {
	}

	/**
	 * The same preconditions apply: provide() must return PolylineOptions and the map must be
	 * ready.
	 */
	override fun createPolyline(option: PolylineOptionWrapper): PolylineWrapper {
		return GPolylineWrapper(googleMap!!.addPolyline(option.provide() as PolylineOptions))
	}

	override fun fitMapView(points: List<com.norrerix.smartbike.map.bean.LatLng>, paddingLeft: Int?,
							paddingTop: Int?, paddingRight: Int?, paddingBottom: Int?) {
		// The whole fit is skipped before the map is ready. An empty points list leaves the
		// builder with nothing included, and build() then throws IllegalStateException.
		googleMap ?: return
		val builder = LatLngBounds.builder()

		points.forEach { builder.include(LatLng(it.lat, it.lng)) }

		val view = mapFragment?.view

		// With no padding given, the bounds fit an area 85% of the view size with a 30-pixel
		// inset; for example, a 1080x1920 view gives 918x1632. Without a view, the single-size
		// overload relies on the map already being laid out.
		if (paddingLeft == null && paddingTop == null && paddingRight == null && paddingBottom == null) {
			if (view == null)
				googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30))
			else {
				googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (0.85 * view.width).toInt(), (0.85 * view.height).toInt(), 30))
			}
		} else {
			// Missing paddings become 0. For example, only paddingTop = 200 gives (0, 200, 0, 0).
			// The padding is set just for this camera update and is reset to zero right after the
			// animation is requested.
			googleMap!!.setPadding(paddingLeft ?: 0, paddingTop ?: 0, paddingRight ?: 0, paddingBottom ?: 0)
			googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0))
			googleMap!!.setPadding(0, 0, 0, 0)
		}
	}

	@SuppressLint("MissingPermission")
	override fun setMyLocationEnabled(enable: Boolean) {
		// onMapReady turns this on, so this call is the way to switch the dot off.
		googleMap?.run { isMyLocationEnabled = enable }
	}
}
