/*
 * Shows the vehicle's last position and address on a map with gestures disabled, or falls back to
 * the phone's location or a fixed default view when there is no vehicle state. Vehicle and
 * location broadcasts are handed to a LifecycleEventDispatcher under fixed ids, and that
 * dispatcher is started only once the map reports it has loaded. The lazyShowMyLocation flag links
 * resetMap with later location updates, so the phone position replaces the default view as soon as
 * one is known.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.LocationActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.mvp.contract.AddressContract
import com.norrerix.smartbike.mvp.model.LocationModel
import com.norrerix.smartbike.mvp.presenter.AddressPresenter
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import com.norrerix.smartbike.utils.TimeFormatUtil

import java.util.Date

import kotlinx.android.synthetic.main.fragment_monitor_map.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

class MonitorMapFragment : BaseFragment(), AddressContract.View {

    private lateinit var map: IBaseMap

    private var _bikeMarker: MarkerWrapper? = null
    private val presenter = AddressPresenter(this)

    /**
     * Set only when resetMap had no phone location. moveToVehicle clears it so that a later
     * location update cannot pull the view away from the bike.
     */
    private var lazyShowMyLocation = false

    /**
     * Holds the vehicle update under id 1 and the location update under id 2. Its onStart is
     * called from the map-loaded callback.
     */
    private val eventDispatcher = LifecycleEventDispatcher()
    private val vehicleStateUpdateRunnable = Runnable {
        onVehicleStateUpdateImpl()
    }
    private val vehicleStateUpdateEvent = 1

    private val locationUpdateRunnable = Runnable {
        onLocationUpdateImpl()
    }
    private val locationUpdateEvent = 2

    companion object {
        fun newInstance(): MonitorMapFragment {
            return MonitorMapFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monitor_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        map = FlavorConfig.mapFactory.createMap(fl_map, savedInstanceState)

        lifecycle.addObserver(map)
        lifecycle.addObserver(presenter)
        lifecycle.addObserver(LocationModel)

        map.setOnMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                map.uiSettings.setAllGesturesEnabled(false)

                // Starting the dispatcher only here ties the handling of updates that are already
                // pending to the map having finished loading.
                eventDispatcher.onStart()
            }
        })

        // Pauses and resumes the map as the view leaves or rejoins the window.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View?) {
                map.onPause()
            }

            override fun onViewAttachedToWindow(v: View?) {
                map.onResume()
            }
        })

        iv_mask.setOnClickListener {
            startActivity<LocationActivity>()
        }

        //在地图加载完成前就可能已经获取到了车辆定位，需要更新
        //用新数据更新，会触发获取地址
        onVehicleStateUpdate()
    }

    @Receive("VEHICLE_STATE_UPDATE")
    fun onVehicleStateUpdate() {
        // This only hands the runnable over. The runnable reads Glob.vehicleState when it runs, so
        // it uses the latest state.
        eventDispatcher.putEvent(vehicleStateUpdateEvent, vehicleStateUpdateRunnable)
    }

    private fun onVehicleStateUpdateImpl() {
        val vehicleState = Glob.vehicleState
        if (vehicleState != null) {
            drawToMap(vehicleState)
        } else {
            tv_address.text = ""
            tv_location_time.text = ""

            resetMap()
        }
    }


    /**
     * 更改车辆定位和加载地址
     */
    private fun drawToMap(state: VehicleState) {
        // A position of exactly 0.0, 0.0 is treated as no fix. In that case the marker, address
        // and time are all left unchanged.
        if (state.latC == 0.0 && state.lonC == 0.0) {
            return
        }

        moveToVehicle(state)
        // The map uses latC/lonC, but the address lookup is sent state.lat/state.lon.
        loadAddress(state)

        // A null batStamp gives a null text, so the time label shows nothing.
        tv_location_time.text = state.batStamp?.run {
            TimeFormatUtil.formatDateTime(Date(this))
        }
    }

    private fun moveToVehicle(state: VehicleState) {
        val latLng = LatLng(state.latC, state.lonC)

        map.moveToWithZoom(latLng, 16f)

        //隐藏我的位置
        lazyShowMyLocation = false
        map.setMyLocationEnabled(false)

        bikeMarker.isVisible = true
        bikeMarker.position = latLng
    }

    private fun resetMap() {
        val lastLocation = LocationModel.lastLocation

        // With no phone location, the default view is shown and the flag asks onLocationUpdateImpl
        // to switch views later. Otherwise the phone location is shown at once.
        if (lastLocation == null) {
            lazyShowMyLocation = true
            showBeijingLocation()
        } else {
            showMyLocation(lastLocation)
        }
    }

    @Receive("LOCATION_UPDATE")
    fun onLocationUpdate() {
        eventDispatcher.putEvent(locationUpdateEvent, locationUpdateRunnable)
    }

    private fun onLocationUpdateImpl() {
        val lastLocation = LocationModel.lastLocation

        // This acts only once, because the flag is cleared first. Later location updates no longer
        // move the map.
        if (lazyShowMyLocation && lastLocation != null) {
            lazyShowMyLocation = false

            showMyLocation(lastLocation)
        }
    }

    private fun showBeijingLocation() {
        val latLng = LatLng(39.914884096217335, 116.40388321804957)
        map.moveToWithZoom(latLng, 12f, 0)
        bikeMarker.isVisible = false
    }

    private fun showMyLocation(location: Location) {
        map.setMyLocationEnabled(true)
        map.showCurrentLocate(location)
        map.moveToWithZoom(LatLng(location.latitude, location.longitude), 16f, 0)
        bikeMarker.isVisible = false
    }


    /**
     * The marker is created on first access with the bike icon, a centred anchor and a 0,0
     * position that moveToVehicle overwrites. The same marker is reused after that.
     */
    private val bikeMarker: MarkerWrapper
        get() {
            if (_bikeMarker == null) {
                _bikeMarker = map.createMarker(FlavorConfig.mapFactory.createMarkerOption()
                        .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_map_bike))
                        .position(LatLng(0.0, 0.0))
                        .anchor(0.5f, 0.5f))
            }

            return _bikeMarker!!
        }

    private fun loadAddress(state: VehicleState) {
        tv_address.text = getString(R.string.current_address, getString(R.string.loading_address))
        // The state itself is the request tag, which lets onGetAddressSuccess match the reply to
        // the state it was asked for.
        presenter.getAddress(state.lat, state.lon, state)
    }

    override fun onGetAddressSuccess(address: String, tag: Any?) {
        // A reply whose tag no longer equals Glob.vehicleState is dropped, so a slow lookup cannot
        // overwrite the address of a newer state.
        if (tag == Glob.vehicleState) {
            tv_address.text = getString(R.string.current_address, address)
        }
    }

    override fun onGetAddressFailed(desc: String) {
        tv_address.text = getString(R.string.current_address, getString(R.string.load_address_failed))
    }


    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()
        activity?.toast(message)

    }
}
