/*
 * Opens a map of service outlets passed in through the starting Intent. The outlet list and an
 * optional outlet id to focus are bound from extras under the two keys below. After the toolbar is
 * set up, the map fragment declared in the layout receives the outlets, then the focus id, and is
 * then asked to center on the focused outlet, in that order.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.fragment.ServiceOutletMapFragment
import com.norrerix.smartbike.utils.bindExtra

import kotlinx.android.synthetic.main.activity_service_outlet_map.*

class ServiceOutletMapActivity : BaseActivity() {

    companion object {

        const val EXTRA_SERVICE_OUTLETS = "EXTRA_SERVICE_OUTLETS"
        const val EXTRA_FOCUS_SERVICE_OUTLET_ID = "EXTRA_FOCUS_SERVICE_OUTLET_ID"

    }

    private val serviceOutlets by bindExtra<List<ServiceOutlet>>(EXTRA_SERVICE_OUTLETS)
    // Nullable, so the screen can be started with only the outlet list and no outlet to focus.
    private val focusServiceOutletId by bindExtra<Int?>(EXTRA_FOCUS_SERVICE_OUTLET_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_outlet_map)

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
        }
        toolbar_title.text = getString(R.string.service_outlet_title)

        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // The cast needs the layout to contain this fragment id with this type, or it throws.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_service_outlet_map) as ServiceOutletMapFragment
        fragment.let {
            it.setServiceOutlets(serviceOutlets)
            it.setFocusServiceOutlet(focusServiceOutletId)
            it.centerFocusServiceOutlet()
        }
    }

}
