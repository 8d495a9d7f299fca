/*
 * Shows live voltage, speed and gear from the shared Glob.realTimeStatus on three progress bars
 * and three labels, and redraws all of them whenever a REAL_TIME_STATUS_UPDATE event arrives. Once
 * the view exists, the fragment attaches RealTimeStatusModel to its lifecycle. Two gear helpers
 * turn the park and drive constants into a bar level and a label. Taps open the dashboard screen
 * or, when a current machine number is known, the dashboard settings screen.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.DashboardActivity
import com.norrerix.smartbike.activity.DashboardSettingsActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.RealTimeStatus
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.RealTimeStatusModel

import kotlinx.android.synthetic.main.fragment_monitor_dashboard.*
import org.jetbrains.anko.support.v4.startActivity

class MonitorDashboardFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monitor_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(RealTimeStatusModel)
        ll_setting_dashboard.setOnClickListener { onSettingDashboardClick() }
        cl_dashboard.setOnClickListener { startActivity<DashboardActivity>() }
    }

    @Receive("REAL_TIME_STATUS_UPDATE")
    fun onRealTimeStatusUpdate() {
        val status = Glob.realTimeStatus
        // A missing status or field gives 0 on the bars and the null_value string on the labels; a
        // voltage of 12.6 fills the bar to 12, because toInt truncates, but shows "12.6" as text.
        progress_voltage.progress = status?.voltage?.toInt() ?: 0
        progress_speed.progress = status?.speed?.toInt() ?: 0
        progress_gear.progress = getGearLevel(status) ?: 0
        tv_voltage.text = status?.voltage?.toString() ?: getString(R.string.null_value)
        // Speed text is truncated to a whole number, so 23.9 shows as "23".
        tv_speed.text = status?.speed?.toInt()?.toString() ?: getString(R.string.null_value)
        tv_gear.text = getGear(status)
    }

    // Gear 254 means parked (shown as "P"), 255 means drive (shown as "D")
    private fun getGearLevel(status: RealTimeStatus?) = when (status?.gear) {
        // Park gives an empty bar; any other gear, including null, is passed through, and the
        // caller turns null into 0.
        Constant.BleParam.GearLevel.VALUE_MODE_P -> 0
        Constant.BleParam.GearLevel.VALUE_MODE_D -> Constant.BleParam.GearLevel.VALUE_MODE_D
        else -> status?.gear
    }

    /**
     * A plain gear number is shown as its digits, so 3 shows as "3".
     */
    private fun getGear(status: RealTimeStatus?) = when (val gear = status?.gear) {
        Constant.BleParam.GearLevel.VALUE_MODE_P -> "P"
        Constant.BleParam.GearLevel.VALUE_MODE_D -> "D"
        null -> getString(R.string.null_value)
        else -> gear.toString()
    }

    private fun onSettingDashboardClick() {
        // With no current machine number, the click does nothing.
        val machineNo = Glob.curMachineNo ?: return
        startActivity<DashboardSettingsActivity>(
                DashboardSettingsActivity.EXTRA_MACHINE_NO to machineNo
        )
    }
}
