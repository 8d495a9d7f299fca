/*
 * Shows the bound vehicle on a map with its looked-up address, or falls back to the user's last
 * location or a fixed default view when there is no vehicle state. Apollo broadcasts for
 * vehicle-state and location changes queue runnables into a LifecycleEventDispatcher under fixed
 * event ids. The dispatcher is started only from the map-loaded callback. The map, presenter and
 * both models are registered as lifecycle observers in onCreate. The lazyShowMyLocation flag lets
 * a later location broadcast replace the default view once a location exists.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.widget.Toast

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.mvp.contract.AddressContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.LocationModel
import com.norrerix.smartbike.mvp.model.MachineStatusModel
import com.norrerix.smartbike.mvp.presenter.AddressPresenter
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import kotlinx.android.synthetic.main.activity_location.*

import org.jetbrains.anko.startActivity

class LocationActivity : BaseActivity(), AddressContract.View {

    private lateinit var map: IBaseMap
    private val presenter: AddressPresenter = AddressPresenter(this)
    private val eventDispatcher = LifecycleEventDispatcher()
    /**
     * Set only when there is neither a vehicle nor a last location; the next location update that
     * finds a location clears it, and moveToVehicle clears it so a late location cannot override
     * the vehicle view.
     */
    private var lazyShowMyLocation = false
    private var bikeMarker: MarkerWrapper? = null

    /**
     * Ids passed to putEvent with their runnables, keeping the two kinds of update apart in the
     * dispatcher.
     */
    private val vehicleStateUpdateEvent = 1
    private val locationUpdateEvent = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        toolbar_title.text = BindInfoModel.getBindName(Glob.curMachineNo)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        val mapFactory = FlavorConfig.mapFactory
        val map = mapFactory.createMap(fl_map, savedInstanceState)
        this.map = map
        lifecycle.addObserver(map)
        lifecycle.addObserver(presenter)
        lifecycle.addObserver(MachineStatusModel)
        lifecycle.addObserver(LocationModel)
        // Queued updates are not started before the map reports it has loaded.
        map.setOnMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                eventDispatcher.onStart()
            }
        })
        image_mapType.setOnClickListener {
            // Toggle between map types 1 and 2
            val mapType = when (map.mapType) {
                // Map types other than 1 or 2 return from the listener and leave the map
                // unchanged.
                1 -> 2
                2 -> 1
                else -> return@setOnClickListener
            }
            map.mapType = mapType
        }
        image_track.setOnClickListener {
            startActivity<PlayBackActivity>()
        }
        // Queues an update at creation so the screen reflects the current Glob.vehicleState
        // without waiting for the first broadcast.
        onVehicleStateUpdate()
    }

    @Receive("VEHICLE_STATE_UPDATE")
    fun onVehicleStateUpdate() {
        eventDispatcher.putEvent(vehicleStateUpdateEvent, vehicleStateUpdateRunnable)
    }

    private fun onVehicleStateUpdateImpl() {
        val vehicleState = Glob.vehicleState
        // The title is refreshed even when the state is null, in which case getBindName receives
        // null.
        toolbar_title.text = BindInfoModel.getBindName(vehicleState?.machineNO)
        if (vehicleState != null) {
            drawToMap(vehicleState)
        } else {
            tv_address.text = ""
            resetMap()
        }
    }

    private fun drawToMap(state: VehicleState) {
        // A position of exactly 0.0, 0.0 counts as no fix, so the map and the address text stay as
        // they were.
        if (state.latC == 0.0 && state.lonC == 0.0) return
        moveToVehicle(state)
        getAddress(state)
    }

    private fun moveToVehicle(state: VehicleState) {
        val latlng = LatLng(state.latC, state.lonC)
        map.moveToWithZoom(latlng, 16f)
        // The vehicle view takes over: a pending own-location display is cancelled and the
        // own-location layer is turned off.
        lazyShowMyLocation = false
        map.setMyLocationEnabled(false)
        getBikeMarker().isVisible = true
        getBikeMarker().position = latlng
    }

    private fun resetMap() {
        val location = LocationModel.lastLocation
        if (location == null) {
            lazyShowMyLocation = true
            showBeijingLocation()
        } else {
            showMyLocation(location)
        }
    }

    @Receive("LOCATION_UPDATE")
    fun onLocationUpdate() {
        eventDispatcher.putEvent(locationUpdateEvent, locationUpdateRunnable)
    }

    private fun onLocationUpdateImpl() {
        val location = LocationModel.lastLocation
        // 延迟显示位置
        if (lazyShowMyLocation) {
            // A null location leaves the flag set, so a later update can try again.
            if (location != null) {
                lazyShowMyLocation = false
                showMyLocation(location)
            }
        }
    }

    private fun showBeijingLocation() {
        val latLng = LatLng(39.914884096217335, 116.40388321804957)
        // The default view uses zoom 12, against 16 for the vehicle and own-location views.
        map.moveToWithZoom(latLng, 12f, 0)
        getBikeMarker().isVisible = false
    }

    private fun showMyLocation(location: Location) {
        map.setMyLocationEnabled(true)
        map.showCurrentLocate(location)
        val latlng = LatLng(location.latitude, location.longitude)
        map.moveToWithZoom(latlng, 16f, 0)
        getBikeMarker().isVisible = false
    }

    private fun getBikeMarker(): MarkerWrapper {
        // The marker is built on first use at 0.0, 0.0 with a centred anchor and reused
        // afterwards, so the activity holds one bike marker.
        if (bikeMarker == null) {
            val markerOption = FlavorConfig.mapFactory.createMarkerOption()
                .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_map_bike))
                .position(LatLng(0.0, 0.0))
                .anchor(0.5f, 0.5f)
            bikeMarker = map.createMarker(markerOption)
        }
        return bikeMarker!!
    }

    private fun getAddress(state: VehicleState) {
        tv_address.text = getString(R.string.loading_address)
        // The lookup uses lat/lon rather than the latC/lonC drawn on the map, and passes the state
        // itself as the tag.
        presenter.getAddress(state.lat, state.lon, state)
    }

    override fun onGetAddressSuccess(address: String, tag: Any?) {
        when (tag) {
            // The result is shown only if its tag still equals the current Glob.vehicleState, so a
            // reply for an older state is dropped.
            Glob.vehicleState -> tv_address.text = address
        }
    }

    override fun onGetAddressFailed(desc: String) {
        // Shows the same message whichever request failed.
        tv_address.text = getString(R.string.load_address_failed)
    }

    /**
     * A single runnable instance is kept, so every putEvent for this id passes the same object.
     */
    private val vehicleStateUpdateRunnable = object : Runnable {
        override fun run() {
            onVehicleStateUpdateImpl()
        }
    }

    private val locationUpdateRunnable = object : Runnable {
        override fun run() {
            onLocationUpdateImpl()
        }
    }

    override fun showErrMsg(message: String) {
        // Dismisses the base activity's loading dialog before showing the error.
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
