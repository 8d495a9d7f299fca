/*
 * Map contract that does not depend on a provider, covering camera moves, location display,
 * listeners, and creating markers and polylines. Markers and polylines are created from option
 * wrappers and returned as wrapper handles, so callers never touch SDK types. As a
 * LifecycleObserver, the annotated onPause, onResume and onDestroy are called from the matching
 * Lifecycle events once an implementation is added to a lifecycle. Camera methods default the
 * duration to 300.
 */
package com.norrerix.smartbike.map.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.norrerix.smartbike.map.bean.InfoWindowOption
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.map.listener.OnMapClickListener
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.map.listener.OnMapStatusChangeListener
import com.norrerix.smartbike.map.listener.OnMarkerClickListener

interface IBaseMap : LifecycleObserver {
    var mapType: Int

    val targetLocation: LatLng

    fun showCurrentLocate(location: Location)

    fun updateCurrentLocate(location: Location)

    var isTrafficEnabled: Boolean

    val uiSettings: IUiSettings

    fun setMyLocationEnabled(enable: Boolean)

    fun setOnMapClickListener(listener: OnMapClickListener)

    fun setOnMapStatusChangeListener(listener: OnMapStatusChangeListener)

    fun setOnMarkerClickListener(listener: OnMarkerClickListener)

    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback)

    fun zoom(zoom: Float, duration : Int = 300)

    fun moveTo(latLng: LatLng, duration: Int = 300)

    fun moveToWithZoom(latLng: LatLng, zoom: Float, duration: Int = 300)

    /**
     * Each padding side can be left null on its own.
     */
    fun fitMapView(points: List<LatLng>,
                   paddingLeft: Int? = null,
                   paddingTop: Int? = null,
                   paddingRight: Int? = null,
                   paddingBottom: Int? = null)

    /**
     * The option wrapper is filled by chaining and then turned into a live marker handle.
     */
    fun createMarker(option: MarkerOptionWrapper): MarkerWrapper

    fun createPolyline(option: PolylineOptionWrapper): PolylineWrapper

    fun showInfoWindow(config : InfoWindowOption)

    fun hideInfoWindow()

    fun clear()

    /**
     * These annotations tie the map's pause, resume and destroy to the owner's lifecycle, so
     * callers need not forward them by hand.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
}
