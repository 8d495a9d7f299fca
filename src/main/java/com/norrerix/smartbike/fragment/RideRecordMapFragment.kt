/*
 * Shows one ride: its date, times, addresses, duration, distance and speed as text, and its GPS
 * track drawn on a map built by FlavorConfig.mapFactory. A caller passes a RideRecord to
 * setRideRecord once the view exists. The text is filled at once, while HistoryPresenter fetches
 * the track points for that machine and time range. The success callback stores the points and
 * queues drawPathImpl in a LifecycleEventDispatcher, whose onStart the map's loaded callback
 * fires. drawPathImpl then replaces the map contents with start and end markers, a polyline and a
 * fitted camera.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.RideRecord
import com.norrerix.smartbike.bean.TrackPoint
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.mvp.contract.HistoryContract
import com.norrerix.smartbike.mvp.presenter.HistoryPresenter
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import com.norrerix.smartbike.utils.TimeFormatUtil
import kotlinx.android.synthetic.main.fragment_ride_record_map.view.*

import java.util.Date

class RideRecordMapFragment : BaseFragment(), HistoryContract.View {

    /**
     * Assigned in onViewCreated; any use before that throws.
     */
    private lateinit var map: IBaseMap

    private val eventDispatcher = LifecycleEventDispatcher()

    private val presenter = HistoryPresenter(this)

    private val drawPathRunnable = Runnable { drawPathImpl() }
    /**
     * The id under which drawPathRunnable is queued; every history result uses this same id.
     */
    private val drawPathEvent = 1

    private var trackPoints = emptyList<TrackPoint>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ride_record_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        map = FlavorConfig.mapFactory.createMap(requireView().fl_map, savedInstanceState)
        // Queued drawing runs only after the map has finished loading
        map.setOnMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                eventDispatcher.onStart()
            }
        })

        lifecycle.addObserver(presenter)
    }

    /**
     * Needs the view to exist, since updateRideRecordUI reads its views through requireView.
     */
    fun setRideRecord(rideRecord: RideRecord) {
        getHistory(rideRecord)
        updateRideRecordUI(rideRecord)
    }

    private fun getHistory(rideRecord: RideRecord) {
        getLoadingDialogHelper()?.show(false)
        presenter.getHistory(rideRecord.machineNo, rideRecord.startTime, rideRecord.endTime)
    }

    private fun updateRideRecordUI(rideRecord: RideRecord) {
        val start = rideRecord.startTime?.let { TimeFormatUtil.formatShortTime(Date(it)) }
        val end = rideRecord.endTime?.let { TimeFormatUtil.formatShortTime(Date(it)) }
        requireView().text_date.text = rideRecord.startTime?.let { TimeFormatUtil.formatDateWeekName(Date(it)) }
        requireView().text_start_end_time.text = "$start-$end"
        requireView().text_start_address.text = rideRecord.startAddress
        requireView().text_end_address.text = rideRecord.endAddress
        requireView().text_time.text = rideRecord.rideTime
        requireView().text_distance.text = getString(R.string.distance_with_unit, rideRecord.mile)
        requireView().text_speed.text = getString(R.string.speed_with_unit, rideRecord.speed)
    }

    /**
     * Only stores the points and queues drawing, so a result that arrives before the map loads is
     * drawn later instead of being lost.
     */
    override fun onGetHistorySuccess(trackPoints: List<TrackPoint>) {
        getLoadingDialogHelper()?.dismiss()
        this.trackPoints = trackPoints
        eventDispatcher.putEvent(drawPathEvent, drawPathRunnable)
    }

    private fun drawPathImpl() {
        val points = trackPoints.map { LatLng(it.latC, it.lonC) }

        // With zero or one point there is no line to draw, so the map is not cleared and a toast
        // is shown instead.
        if(points.size < 2){
            val msg = getString(R.string.playback_no_track)
            activity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
            return
        }

        map.clear()

        val startOption = FlavorConfig.mapFactory.createMarkerOption()
            .position(points.first())
            .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_trace_start))
        // The anchor is centred horizontally, and its vertical value is parsed from a string
        // resource, so that string must hold a number.
        map.createMarker(startOption.anchor(0.5f, getString(R.string.trace_start_end_anchor_v).toFloat()).zIndex(1f))

        val endOption = FlavorConfig.mapFactory.createMarkerOption()
            .position(points.last())
            .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_trace_end))
        map.createMarker(endOption.anchor(0.5f, getString(R.string.trace_start_end_anchor_v).toFloat()).zIndex(1f))

        val polylineOption = FlavorConfig.mapFactory.createPolylineOption()
            .color(resources.getColor(R.color.colorAccent))
            .width(10)
            .points(points)
        map.createPolyline(polylineOption)

        // Left, right and top padding are 7.5% of the map's size, e.g. 75 px for a map 1000 px
        // wide.
        val left = (requireView().fl_map.width * 0.075).toInt()
        val right = (requireView().fl_map.width * 0.075).toInt()
        val top = (requireView().fl_map.height * 0.075).toInt()
        // Keep the track clear of the detail panel covering the bottom of the map
        val bottom = requireView().fl_map.height - requireView().layout_history_detail.top + (requireView().fl_map.height * 0.075).toInt()
        // Bottom padding adds the part of the map below the detail panel's top to the 7.5% margin:
        // a height of 2000 and a panel top of 1500 give 500 + 150 = 650.
        map.fitMapView(points, left, top, right, bottom)
    }

    /**
     * The toast is skipped when the fragment has no activity.
     */
    override fun showErrMsg(message: String) {
        getLoadingDialogHelper()?.dismiss()
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
