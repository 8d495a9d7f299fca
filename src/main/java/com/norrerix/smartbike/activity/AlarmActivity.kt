/*
 * Shows one alarm on a map: the vehicle marker at the alarm position, an info window with the
 * alarm text and time, the address below the map, and the bound vehicle's name in the toolbar. The
 * AlarmMsg arrives as a serializable extra from start, through onCreate or, for a reused instance,
 * onNewIntent. Each arrival refreshes the title and puts a draw event and a mark-as-read event
 * into the lifecycle dispatcher, which is started only from the map-loaded callback.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.lsxiao.apollo.core.Apollo
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.AlarmMsg
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.bean.InfoWindowOption
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import com.norrerix.smartbike.utils.TimeFormatUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_alarm.*
import org.jetbrains.anko.dip
import java.util.Date

class AlarmActivity : BaseActivity() {

    companion object {
        private const val EXTRA_ALARM_MSG = "extra_alarm_msg"

        /**
         * NEW_TASK lets a non-activity context start this screen; SINGLE_TOP delivers a new alarm
         * to an instance already on top through onNewIntent instead of stacking a second one.
         */
        fun start(context: Context, alarmMsg: AlarmMsg) {
            context.startActivity(Intent(context, AlarmActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra(EXTRA_ALARM_MSG, alarmMsg)
            })
        }
    }

    private lateinit var map: IBaseMap
    private val infoWindowView by lazy { layoutInflater.inflate(R.layout.layout_info_window, null) as TextView }
    private val eventDispatcher = LifecycleEventDispatcher()
    /**
     * The lambdas read the alarmMsg property when they run, so after onNewIntent replaces the
     * message they act on the new one.
     */
    private val drawToMapRunnable = Runnable { drawToMap(alarmMsg) }
    private val notifyReadAlarmMsgRunnable = Runnable { notifyReadAlarmMsg(alarmMsg) }
    private val DRAW_TO_MAP_EVENT = 1
    private val NOTIFY_READ_ALARM_MSG_EVENT = 2
    private lateinit var alarmMsg: AlarmMsg
    private var bikeMarker: MarkerWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm)
        // Throws if the extra is missing or not an AlarmMsg, so callers go through start.
        alarmMsg = intent.getSerializableExtra(EXTRA_ALARM_MSG) as AlarmMsg
        getBindInfo(alarmMsg)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        map = FlavorConfig.mapFactory.createMap(fl_map, savedInstanceState).apply {
            lifecycle.addObserver(this)
        }
        // Toggle between the two map types
        image_mapType.setOnClickListener {
            // Only types 1 and 2 are swapped; any other value is left unchanged.
            when (map.mapType) {
                1 -> map.mapType = 2
                2 -> map.mapType = 1
            }
        }
        map.setOnMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                eventDispatcher.onStart()
                eventDispatcher.putEvent(DRAW_TO_MAP_EVENT, drawToMapRunnable)
                eventDispatcher.putEvent(NOTIFY_READ_ALARM_MSG_EVENT, notifyReadAlarmMsgRunnable)
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        alarmMsg = intent.getSerializableExtra(EXTRA_ALARM_MSG) as AlarmMsg
        getBindInfo(alarmMsg)
        eventDispatcher.putEvent(DRAW_TO_MAP_EVENT, drawToMapRunnable)
        eventDispatcher.putEvent(NOTIFY_READ_ALARM_MSG_EVENT, notifyReadAlarmMsgRunnable)
    }

    private fun getBindInfo(alarmMsg: AlarmMsg) {
        // The title is set from BindInfoModel.getBindName on both success and error, so a failed
        // refresh still shows whatever name the model holds; the subscription ends on DESTROY.
        BindInfoModel.getBindInfoNow(true)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeBy(
                        onError = {
                            toolbar_title.text = BindInfoModel.getBindName(alarmMsg.machineNo)
                        },
                        onNext = {
                            toolbar_title.text = BindInfoModel.getBindName(alarmMsg.machineNo)
                        }
                )
    }

    private fun notifyReadAlarmMsg(alarmMsg: AlarmMsg) {
        // Marks the message read in place and emits READ_ALARM_MSG; a message already read causes
        // no second emission.
        if (!alarmMsg.isRead) {
            alarmMsg.isRead = true
            Apollo.emit(Constant.Event.READ_ALARM_MSG, alarmMsg)
        }
    }

    private fun drawToMap(alarmMsg: AlarmMsg) {
        moveToVehicle(alarmMsg)
        tv_address.text = alarmMsg.address
    }

    private fun moveToVehicle(alarmMsg: AlarmMsg) {
        val location = LatLng(alarmMsg.latC, alarmMsg.lonC)
        getBikeMarker().isVisible = true
        getBikeMarker().position = location
        // The first line is the alarm text and the second is createTimeST formatted by
        // TimeFormatUtil.
        infoWindowView.text = "${alarmMsg.message}\n${alarmMsg.createTimeST?.let { TimeFormatUtil.formatDateTime(Date(it)) }}"
        map.showInfoWindow(InfoWindowOption(infoWindowView, getBikeMarker(), dip(-33f)))
        map.moveToWithZoom(location, 16f, 0)
    }

    private fun getBikeMarker(): MarkerWrapper {
        // Builds the marker once at (0, 0) with its icon centred on the point and caches it in
        // bikeMarker; later calls return the cached marker, whose position moveToVehicle then
        // overwrites.
        return bikeMarker ?: map.createMarker(FlavorConfig.mapFactory
                .createMarkerOption()
                .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_map_bike))
                .position(LatLng(0.0, 0.0))
                .anchor(0.5f, 0.5f)).also { bikeMarker = it }
    }
}
