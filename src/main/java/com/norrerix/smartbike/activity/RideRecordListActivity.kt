/*
 * Shows the ride history list layout under a toolbar that carries the history title, with a back
 * icon.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.widget.TextView
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R

/**
 * 骑行历史记录列表
 */
class RideRecordListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_record_list)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.history_title)
        findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        // The back icon finishes the activity directly instead of going through onBackPressed.
        findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }
}
