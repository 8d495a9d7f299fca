/*
 * Shows the bike's live status on a speed dial, two circular progress bars and a set of text
 * fields. Each refresh reads the shared Glob.realTimeStatus, so onCreate draws it once and the
 * Apollo receiver for REAL_TIME_STATUS_UPDATE redraws it on every event. onStart and onStop change
 * the period given to RealTimeStatusModel, which also observes this activity's lifecycle.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.RealTimeStatus
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.custom.CircleProgressBar
import com.norrerix.smartbike.custom.Dashboard
import com.norrerix.smartbike.mvp.model.RealTimeStatusModel
import com.norrerix.smartbike.utils.fullScreen

class DashboardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullScreen()
        setContentView(R.layout.activity_dashboard)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.dashboard_title)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Draws the status already held in Glob so the screen has values before the first update
        // event; a null status fills every field with 0 or the null_value string.
        onRealTimeStatusUpdate()
        lifecycle.addObserver(RealTimeStatusModel)
    }

    override fun onStart() {
        super.onStart()
        // RealTimeStatusModel gets period 1 while this screen is started and is set back to 15 in
        // onStop.
        RealTimeStatusModel.setPeriod(1)
    }

    override fun onStop() {
        super.onStop()
        RealTimeStatusModel.setPeriod(15)
    }

    @Receive("REAL_TIME_STATUS_UPDATE")
    fun onRealTimeStatusUpdate() {
        val realTimeStatus = Glob.realTimeStatus
        // The dial gets speed through toInt, while tv_speed below shows the unconverted value.
        findViewById<Dashboard>(R.id.dashboard).setProgress(realTimeStatus?.speed?.toInt() ?: 0)
        findViewById<CircleProgressBar>(R.id.progress_battery).setProgress(realTimeStatus?.powerRemain ?: 0)
        findViewById<CircleProgressBar>(R.id.progress_gear).setProgress(getGearLevel(realTimeStatus) ?: 0)
        findViewById<TextView>(R.id.tv_voltage).text = realTimeStatus?.voltage?.toString() ?: getString(R.string.null_value)
        findViewById<TextView>(R.id.tv_speed).text = realTimeStatus?.speed?.toString() ?: getString(R.string.null_value)
        findViewById<TextView>(R.id.tv_gear).text = getGear(realTimeStatus)
        findViewById<TextView>(R.id.tv_battery).text = realTimeStatus?.powerRemain?.toString() ?: getString(R.string.null_value)
        // Adds 59 before dividing by 60 so the result rounds up: 0 gives 0, 60 gives 1 and 61
        // gives 2.
        findViewById<TextView>(R.id.tv_ride_time).text = realTimeStatus?.rideTime?.let { ((it + 59) / 60).toString() } ?: getString(R.string.null_value)
        findViewById<TextView>(R.id.tv_single_mileage).text = realTimeStatus?.singleMileage?.toString() ?: getString(R.string.null_value)
        findViewById<TextView>(R.id.tv_total_mileage).text = realTimeStatus?.totalMileage?.toString() ?: getString(R.string.null_value)
        findViewById<TextView>(R.id.tv_average_speed).text = realTimeStatus?.averageSpeed?.toString() ?: getString(R.string.null_value)
        findViewById<TextView>(R.id.tv_max_speed).text = realTimeStatus?.maxSpeed?.toString() ?: getString(R.string.null_value)
    }

    // Gear codes 0xFE and 0xFF stand for the P and D states
    private fun getGearLevel(realTimeStatus: RealTimeStatus?): Int? {
        // P maps to 0 and D keeps its own code, so the gear bar is set to the D code value; any
        // other gear passes through, and a null status gives null, which the caller turns into 0.
        return when (realTimeStatus?.gear) {
            Constant.BleParam.GearLevel.VALUE_MODE_D -> Constant.BleParam.GearLevel.VALUE_MODE_D
            Constant.BleParam.GearLevel.VALUE_MODE_P -> 0
            else -> realTimeStatus?.gear
        }
    }

    private fun getGear(realTimeStatus: RealTimeStatus?): String {
        // Unlike getGearLevel, this returns letters for P and D, and the null_value string when no
        // gear is known.
        return when (val gear = realTimeStatus?.gear) {
            Constant.BleParam.GearLevel.VALUE_MODE_P -> "P"
            Constant.BleParam.GearLevel.VALUE_MODE_D -> "D"
            null -> getString(R.string.null_value)
            else -> gear.toString()
        }
    }
}
