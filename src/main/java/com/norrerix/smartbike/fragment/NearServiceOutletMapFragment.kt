/*
 * Shows the service outlets near the phone on the map provided by AbsServiceOutletMapFragment. A
 * location request starts from onCreate. When it succeeds, a loading dialog opens and the
 * presenter is asked for outlets around that point for Glob.curMachineNo. The outlet result closes
 * the dialog and passes the list to setServiceOutlets, and any error closes the dialog and shows a
 * toast.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.mvp.contract.RideRecordMapContract
import com.norrerix.smartbike.mvp.presenter.ServiceOutletMapPresenter

import org.jetbrains.anko.toast

class NearServiceOutletMapFragment : AbsServiceOutletMapFragment(), RideRecordMapContract.View {
    private val presenter = ServiceOutletMapPresenter(this)
    /**
     * Null until onRequestLocationSuccess runs, so before that showCurrentLocate draws nothing.
     */
    private var location: Location? = null

    private val showLocationEvent = 3

    private val showLocationRunnable = Runnable {
        showCurrentLocate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(presenter)

        // The presenter is registered as a lifecycle observer before the location request is made.
        presenter.requestLocation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_service_outlet, menu)
        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_detail) {

            // Returning true marks the detail item as handled, so it is not passed on to the base
            // class.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestLocationSuccess(location: Location) {
        loadingDialogHelper?.show(false)
        presenter.getServiceOutlets(Glob.curMachineNo, location.latitude, location.longitude)

        // The fix is stored after the outlet request is sent and is kept for showCurrentLocate.
        this.location = location


    }

    private fun showCurrentLocate() {
        location?.let {
            map.showCurrentLocate(it)
        }
    }


    override fun onGetServiceOutletSuccess(serviceOutlets: List<ServiceOutlet>) {
        loadingDialogHelper?.dismiss()
        // Closes the dialog opened in onRequestLocationSuccess, then hands the list to the
        // inherited setServiceOutlets.
        setServiceOutlets(serviceOutlets)
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()
        activity?.toast(message)

    }
}
