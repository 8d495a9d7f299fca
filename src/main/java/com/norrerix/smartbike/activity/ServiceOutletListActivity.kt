/*
 * Shows an otherwise empty service-outlet list screen: it only sets its layout, a toolbar with a
 * title from resources and no default title, and a back icon that finishes the activity.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R

import kotlinx.android.synthetic.main.activity_service_outlet_list.*

class ServiceOutletListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_outlet_list)

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
        }
        toolbar_title.text=getString(R.string.service_outlet_title)

        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }



}
