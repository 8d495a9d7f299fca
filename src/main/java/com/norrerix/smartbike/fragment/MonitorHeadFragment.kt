package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.MessageActivity
import com.norrerix.smartbike.banner.GlideImageLoader
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.custom.badgeview.Badge
import com.norrerix.smartbike.custom.badgeview.QBadgeView
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.mvp.model.MessageModel
import com.norrerix.smartbike.mvp.model.UIModel
import com.norrerix.smartbike.utils.StatusBarUtil
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.fragment_monitor_head.*
import kotlinx.android.synthetic.main.fragment_monitor_head.view.*
import org.jetbrains.anko.support.v4.startActivity

class MonitorHeadFragment : BaseFragment() {
    private lateinit var badge: Badge

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monitor_head, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val finalOffsetX = resources.getDimension(R.dimen.alarm_badge_offset_x)
        val finalOffsetY = resources.getDimension(R.dimen.alarm_badge_offset_y)
        val offsetStart = resources.getBoolean(R.bool.alarm_badge_gravity_start)

        // Assign the badge before onMessageCountUpdate runs below, because that call reads this
        // lateinit property.
        badge = QBadgeView(view.context)
                .bindTarget(ll_alarm)
                .setBadgeGravity(Gravity.TOP or (if (offsetStart) Gravity.START else Gravity.END))
                .setGravityOffset(finalOffsetX, finalOffsetY, false)

        ll_alarm.setOnClickListener {
            startActivity<MessageActivity>()
        }

        // Set up the banner first, since onCurMachineNoUpdate replaces its images. The handler
        // calls that follow draw the current state once; later changes arrive through the @Receive
        // handlers.
        initBanner()
        onBleStateUpdate()
        onVehicleStateUpdate()
        onCurMachineNoUpdate()
        onMessageCountUpdate()

        // Pad the header by the status bar height so its content starts below the status bar.
        view.cl_head.setPadding(0,  StatusBarUtil.getStatusBarHeight(resources).toInt(), 0, 0)
    }

    override fun onStart() {
        super.onStart()
        // Auto-play runs only between onStart and onStop, so the banner does not cycle while the
        // fragment is hidden.
        banner_bike.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner_bike.stopAutoPlay()
    }

    private fun initBanner() {
        banner_bike.setBannerStyle(1)
        banner_bike.setImageLoader(GlideImageLoader())
        banner_bike.setImages(mutableListOf(R.drawable.icon_full_bike))
        banner_bike.isAutoPlay(true)
        banner_bike.setDelayTime(3000)
        banner_bike.setIndicatorGravity(6)
        banner_bike.start()
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onCurMachineNoUpdate() {
        getWheelImageUrl()
        downloadSplashImage()
        showMachineNo()
    }

    private fun showMachineNo() {
        val machineNo = Glob.curMachineNo
        text_machine_no.text = "s/n:$machineNo"
        // When there is no machine number, the text is hidden with INVISIBLE rather than GONE, so
        // it still takes up its layout space.
        text_machine_no.visibility = machineNo?.let { View.VISIBLE } ?: View.INVISIBLE
    }

    private fun downloadSplashImage() {
        Glob.curMachineNo?.let { ImageModel.downloadSplashImage(it) }
    }

    private fun getWheelImageUrl() {
        val machineNo = Glob.curMachineNo
        if (machineNo != null) {
            // The request is tied to DESTROY so a late result cannot update a destroyed view. On
            // error, the banner keeps its current images.
            ImageModel.getWheelImageUrl(machineNo)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeBy(
                            onError = {
                                it.printStackTrace()
                            },
                            onNext = {
                                onGetWheelImageUrl(it)
                            }
                    )
        } else {
            defaultWheelImage()
        }
    }

    private fun onGetWheelImageUrl(urls: List<String>) {
        banner_bike.update(urls)
    }

    private fun defaultWheelImage() {
        banner_bike.update(listOf(R.drawable.icon_full_bike))
    }

    @Receive("VEHICLE_STATE_UPDATE")
    fun onVehicleStateUpdate() {
        val vehicleState = Glob.vehicleState

        tv_battery.text = vehicleState?.powerRemain ?: getString(R.string.null_value)
        tv_distance.text = vehicleState?.mileageRemain ?: getString(R.string.null_value)
        // A missing vehicle state shows as offline.
        tv_network.isChecked = vehicleState?.online ?: false
        tv_network.text = if (tv_network.isChecked) {
            getString(R.string.online)
        } else {
            getString(R.string.offline)
        }

        // Show power-off only when the UI allows it, a state exists and power is explicitly false.
        var showPower = UIModel.isShowPowerOffState()
        showPower = showPower && vehicleState != null
        showPower = showPower && (vehicleState?.power == false)
        tv_power_off.visibility = if (showPower) View.VISIBLE else View.GONE
        tv_network.visibility = if (UIModel.isShowOnlineState()) View.VISIBLE else View.GONE
    }

    @Receive("BLE_STATE_CHANGE")
    fun onBleStateUpdate() {
        tv_bluetooth.isChecked = TbitBle.isConnected()
        tv_bluetooth.text = if (tv_bluetooth.isChecked) {
            getString(R.string.connected)
        } else {
            getString(R.string.disconnected)
        }
    }

    @Receive("MESSAGE_COUNT_UPDATE")
    fun onMessageCountUpdate() {
        val messageCount = MessageModel.messageCount
        badge.setBadgeNumber(messageCount)

        // With zero messages, the alarm row cannot be clicked, so MessageActivity does not open.
        ll_alarm.isEnabled = messageCount != 0
        image_alarm.isSelected = messageCount != 0
        tv_alarm.isChecked = messageCount != 0
    }
}
