/*
 * Shows one ride record in the map fragment from its layout. The record arrives as an intent extra
 * and is passed to the fragment after the layout is inflated; the toolbar back icon finishes the
 * activity.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.widget.TextView
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.RideRecord
import com.norrerix.smartbike.fragment.RideRecordMapFragment
import com.norrerix.smartbike.utils.bindExtra

/**
 * 单次骑行传入地图界面
 */
class RideRecordMapActivity : BaseActivity() {
    /**
     * Read from the intent under EXTRA_RIDE_RECORD; the type is non-null, so the caller must
     * supply a RideRecord.
     */
    private val rideRecord:RideRecord by bindExtra(EXTRA_RIDE_RECORD)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_record_map)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.history_title)
        findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_ride_record_map) as RideRecordMapFragment
        fragment.setRideRecord(rideRecord)
    }
    companion object {
        /**
         * Public so that launching code can put the RideRecord under this same key.
         */
        const val EXTRA_RIDE_RECORD = "EXTRA_RIDE_RECORD"
    }

}
