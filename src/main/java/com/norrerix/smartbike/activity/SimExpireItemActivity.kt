/*
 * Lists SIM records from SimExpireItemPresenter and lets the user renew one. The presenter
 * observes the activity lifecycle and reports back through the View callbacks. A renew tap opens
 * SimPackageActivity for a result with that SIM's machine number. When it returns RESULT_OK the
 * whole list is fetched again. A cancel or failed result leaves the list as it was.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.SimExpireItemAdapter
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.mvp.contract.SimExpireItemContract
import com.norrerix.smartbike.mvp.presenter.SimExpireItemPresenter
import kotlinx.android.synthetic.main.activity_sim_expire_item.*

class SimExpireItemActivity: BaseActivity(), SimExpireItemContract.View {

    // Built on first use in onCreate, when its renew listener is set.
    private val adapter by lazy { SimExpireItemAdapter(this) }

    // Constructed with this view, then added as a lifecycle observer in onCreate.
    private val presenter = SimExpireItemPresenter(this)

    companion object {
        // Passed to startActivityForResult; onActivityResult does not check it, so any RESULT_OK
        // causes a reload.
        private const val REQUEST_RENEWAL_SERVICE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sim_expire_item)
        toolbar_title.text = getString(R.string.sim_expire_title)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }
        lifecycle.addObserver(presenter)
        // The adapter passes the SimInfo of the tapped row.
        adapter.onRenewClickListener = { gotoSimPackageActivity(it) }
        rcv_item.adapter = adapter
        rcv_item.layoutManager = LinearLayoutManager(this)
        getExpireSimInfo()
    }

    private fun gotoSimPackageActivity(simInfo: SimInfo) {
        // machineNo may be null, since createIntent accepts a nullable value.
        val intent = SimPackageActivity.createIntent(this, simInfo.machineNo)
        startActivityForResult(intent, REQUEST_RENEWAL_SERVICE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a success result reloads; for example, pressing back in SimPackageActivity returns
        // without RESULT_OK and nothing is fetched.
        if (resultCode == Activity.RESULT_OK) {
            getExpireSimInfo()
        }
    }

    private fun getExpireSimInfo() {
        loadingDialogHelper.show(false)
        presenter.getExpireSimInfo()
    }

    override fun onGetExpireSimInfoSuccess(simInfoList: List<SimInfo>) {
        loadingDialogHelper.dismiss()
        // Replaces the whole list and redraws every row, not just the changed ones.
        adapter.source = simInfoList
        adapter.notifyDataSetChanged()
    }

    override fun showErrMsg(message: String) {
        // Clears the loading dialog that getExpireSimInfo showed, then shows the error.
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
