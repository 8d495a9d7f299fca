/*
 * Binds a bike by its machine number, typed in or filled from a scan, and returns RESULT_OK to the
 * caller once the presenter reports success. Scanning first asks for camera permission through an
 * embedded fragment, then launches ScanActivity for a result. Binding shows the loading dialog,
 * and the success, failure and error callbacks all dismiss it.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.fragment.CameraPermissionFragment
import com.norrerix.smartbike.mvp.contract.BindBikeContract
import com.norrerix.smartbike.mvp.presenter.BindBikePresenter
import kotlinx.android.synthetic.main.activity_bind_bike.*

import org.jetbrains.anko.startActivityForResult

class BindBikeActivity : BaseActivity(), BindBikeContract.View {

    companion object {
        private const val SCAN_REQUEST = 1
    }

    private val presenter = BindBikePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bike)
        toolbar_title.text = getText(R.string.title_bind_bike)
        toolbar.apply {
            setNavigationIcon(R.drawable.icon_back)
            setNavigationOnClickListener { finish() }
        }
        // Registers the presenter to receive this activity's lifecycle events.
        lifecycle.addObserver(presenter)
        iv_scan.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.fragment_camera_permission) as CameraPermissionFragment)
                    .requestPermission {
                        startActivityForResult<ScanActivity>(SCAN_REQUEST)
                    }
        }
        btn_bind_bike.setOnClickListener { bindBike() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SCAN_REQUEST -> {
                // Cancelled or failed scans leave the typed number untouched.
                if (resultCode == Activity.RESULT_OK) {
                    edit_machine_no.setText(data?.getStringExtra(ScanActivity.BUNDLE_RESULT))
                }
            }
        }
    }

    private fun bindBike() {
        // Trimming makes input of only spaces count as empty, so checkBind rejects it.
        val machineNo=edit_machine_no.text.trim().toString()
        if (checkBind(machineNo)) {
            loadingDialogHelper.show()
            presenter.bindBike(machineNo)
        }
    }

    private fun checkBind(machineNo: String): Boolean {
        if (machineNo.isEmpty()) {
            Toast.makeText(this, R.string.machine_no_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onBindBikeSuccess() {
        // Reuses showErrMsg to dismiss loading and toast the success text before the screen
        // closes.
        showErrMsg(getString(R.string.bind_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBindBikeFailed(desc: String) {
        // Leaves the screen open, so the number can be corrected and bound again.
        showErrMsg(desc)
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
