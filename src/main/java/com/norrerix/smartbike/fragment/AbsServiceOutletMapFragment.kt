/*
 * Shows a list of service outlets as map markers, with a bottom sheet for the outlet in focus. The
 * map comes from the flavor's map factory in onViewCreated, and this class listens for the map's
 * load, click and marker-click callbacks. setServiceOutlets and centerFocusServiceOutlet do not
 * touch the map directly. They hand drawImpl and centerImpl to a lifecycle event dispatcher, and
 * onMapLoaded starts that dispatcher. The focused outlet is the one whose netId matches the
 * clicked marker, a map click clears it, and the sheet's three buttons act on it.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.WebActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.INavigation
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.listener.OnMapClickListener
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.map.listener.OnMarkerClickListener
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import com.norrerix.smartbike.utils.PhoneUtil

import org.jetbrains.anko.support.v4.startActivity

abstract class AbsServiceOutletMapFragment : BaseFragment(), OnMapLoadedCallback, OnMapClickListener, OnMarkerClickListener {

    /**
     * Receives the draw and center work under the keys drawEvent and centerEvent; onMapLoaded
     * calls its onStart.
     */
    private val eventDispatcher = LifecycleEventDispatcher()
    private val drawRunnable = Runnable {
        drawImpl()
    }
    private val centerRunnable = Runnable {
        centerImpl()
    }
    private val drawEvent = 1
    private val centerEvent = 2

    /**
     * Set only in onViewCreated; being lateinit, any use before that throws.
     */
    protected lateinit var map: IBaseMap
    private var behavior: BottomSheetBehavior<NestedScrollView>? = null
    /**
     * Lookup list for setFocusServiceOutlet and the source for drawImpl; setServiceOutlets
     * replaces it whole.
     */
    private var serviceOutlets: List<ServiceOutlet> = listOf()
    /**
     * Null means no outlet is selected, and the three sheet buttons then do nothing.
     */
    private var focusServiceOutlet: ServiceOutlet? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_outlet_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map = FlavorConfig.mapFactory.createMap(view.findViewById<FrameLayout>(R.id.fl_map), savedInstanceState)
        map.setOnMapLoadedCallback(this)
        map.setOnMapClickListener(this)
        map.setOnMarkerClickListener(this)
        behavior = BottomSheetBehavior.from(view.findViewById<NestedScrollView>(R.id.sheet_info))
        view.findViewById<TextView>(R.id.text_call_phone).setOnClickListener {
            callPhone()
        }
        view.findViewById<TextView>(R.id.text_navi).setOnClickListener {
            navigation()
        }
        view.findViewById<TextView>(R.id.text_detail).setOnClickListener {
            showDetail()
        }
    }

    private fun callPhone() {
        // Does nothing when no outlet is focused or the outlet has no phone number.
        focusServiceOutlet?.let { serviceOutlet ->
            val phone = serviceOutlet.phone ?: return
            PhoneUtil.call(phone)
        }
    }

    private fun navigation() {
        // Asks for a walking route to the focused outlet's la/lo; a null name is passed as an
        // empty string.
        focusServiceOutlet?.let { serviceOutlet ->
            val iNavigation = FlavorConfig.mapFactory.createNavigation()
            iNavigation.navigationTo(serviceOutlet.name ?: "", serviceOutlet.la, serviceOutlet.lo, INavigation.NavigationType.WALKING)
        }
    }

    private fun showDetail() {
        // Opens WebActivity only when the focused outlet has a url; the title falls back to an
        // empty string.
        focusServiceOutlet?.let { serviceOutlet ->
            val url = serviceOutlet.url ?: return
            startActivity<WebActivity>(WebActivity.TITLE to (focusServiceOutlet?.name ?: ""), WebActivity.URL to url)
        }
    }

    override fun onMapLoaded() {
        eventDispatcher.onStart()
    }

    override fun onMarkerClick(marker: MarkerWrapper): Boolean {
        // extraInfo holds the netId set in drawImpl; an extra that is not an Int leaves the focus
        // unchanged.
        val serviceOutletId = marker.extraInfo as? Int
        if (serviceOutletId != null) {
            setFocusServiceOutlet(serviceOutletId)
        }
        return false
    }

    override fun onMapClick(latLng: LatLng) {
        setFocusServiceOutlet(null)
    }

    fun setFocusServiceOutlet(serviceOutletId: Int?) {
        // A null or unknown id matches nothing, so the focus is cleared and the sheet is hidden;
        // if netIds repeat, the first outlet in the list wins.
        focusServiceOutlet = serviceOutlets.find { serviceOutletId != null && it.netId == serviceOutletId }
        updateServiceOutletUI(focusServiceOutlet)
    }

    fun centerFocusServiceOutlet() {
        eventDispatcher.putEvent(centerEvent, centerRunnable)
    }

    private fun centerImpl() {
        focusServiceOutlet?.let {
            map.moveToWithZoom(LatLng(it.la, it.lo), 16f)
        }
    }

    private fun updateServiceOutletUI(serviceOutlet: ServiceOutlet?) {
        if (serviceOutlet != null) {
            // Uses view!!, so this must only run while the fragment's view exists.
            view!!.findViewById<TextView>(R.id.text_name).text = serviceOutlet.name
            view!!.findViewById<TextView>(R.id.text_address).text = getString(R.string.address_with_title, serviceOutlet.address)
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    fun setServiceOutlets(serviceOutlets: List<ServiceOutlet>) {
        this.serviceOutlets = serviceOutlets
        eventDispatcher.putEvent(drawEvent, drawRunnable)
    }

    private fun drawImpl() {
        // Markers of an earlier list are removed before the new list is drawn.
        map.clear()
        // Pairs each outlet with its position, so one list supplies both the markers and the
        // points to fit.
        val targetPoints = serviceOutlets.map {
            it to LatLng(it.la, it.lo)
        }
        targetPoints.forEach { servicePointWithPos ->
            val markerOption = FlavorConfig.mapFactory.createMarkerOption().position(servicePointWithPos.second)
            // vertical anchor comes from resources so it can differ per map flavor
            val anchor = getString(R.string.service_outlet_anchor_v).toFloat()
            // A horizontal anchor of 0.5 centers the icon on the point.
            map.createMarker(markerOption.anchor(0.5f, anchor)
                    .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_service_outlet_point))).apply {
                // Tags the marker with netId so onMarkerClick can find the outlet again.
                setExtraInfo(servicePointWithPos.first.netId)
            }
        }
        fitPoints(targetPoints.map { it.second })
    }

    private fun fitPoints(points: List<LatLng>) {
        // Each padding is 7.5% of the map size, using width for the first and third and height for
        // the second and fourth. The fourth also adds the map height below the sheet's top, which
        // the sheet covers. For example, a 1000x2000 map with the sheet top at 1600 gives 75, 150,
        // 75 and 150 + 400 = 550.
        if (points.size > 1) {
            map.fitMapView(points,
                    (view!!.findViewById<FrameLayout>(R.id.fl_map).width * 0.075).toInt(),
                    (view!!.findViewById<FrameLayout>(R.id.fl_map).height * 0.075).toInt(),
                    (view!!.findViewById<FrameLayout>(R.id.fl_map).width * 0.075).toInt(),
                    (view!!.findViewById<FrameLayout>(R.id.fl_map).height * 0.075).toInt() +
                            (view!!.findViewById<FrameLayout>(R.id.fl_map).height - view!!.findViewById<NestedScrollView>(R.id.sheet_info).top))

        } else if (points.size == 1) {
            // A single outlet is centered at zoom 16, the same as centerImpl; an empty list leaves
            // the map just cleared.
            map.moveToWithZoom(points.first(), 16f)
        }
    }

}
