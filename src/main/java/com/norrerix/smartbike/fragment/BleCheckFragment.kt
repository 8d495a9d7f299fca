/*
 * Runs an ordered readiness check before Bluetooth work: BLE support first, then whether the
 * adapter is on, then on Android M and later whether location (GPS) is enabled, and reports one
 * Boolean to the caller. When a step fails, it shows a non-cancelable dialog whose positive button
 * opens a system screen for a result, and `onActivityResult` re-runs `check` with the stored
 * callback. The dialogs, `check` and the result handler all share `checkCallback`, so `check` must
 * be called before any dialog or result can report.
 */
package com.norrerix.smartbike.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.utils.BleUtils
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.LocationUtil

class BleCheckFragment : BaseFragment() {

    companion object {
        /**
         * These codes let `onActivityResult` tell the Bluetooth-enable screen apart from the
         * location settings screen.
         */
        private const val REQUEST_BLE_CODE = 1
        private const val REQUEST_LOCATION_CODE = 2

    }


    /**
     * Kept across the round trip to system screens, because the result comes back in
     * `onActivityResult` rather than inside `check`.
     */
    private var checkCallback : ((Boolean)->Unit)? = null

    /**
     * Built once, on first show, and then reused; `context!!` throws if the fragment is not
     * attached at that moment. The cancel button ends the check with false, and the open button
     * defers the answer until the activity result arrives.
     */
    private val enableBleDialog by lazy {
        AlertDialog.Builder(context!!, R.style.MyDialog)
                .setTitle(R.string.dialog_tip)
                .setPositiveButton(getString(R.string.open)) { _, _ ->
                    enableBle()
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    checkCallback?.invoke(false)
                }
                .setMessage(getString(R.string.ctrl_ble_disable))
                .setCancelable(false)
                .create()
    }

    private val enableLocationDialog by lazy {
        AlertDialog.Builder(context!!, R.style.MyDialog)
                .setTitle(R.string.dialog_tip)
                .setPositiveButton(getString(R.string.open)) { _, _ ->
                    openGpsSettings()
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    checkCallback?.invoke(false)
                }
                .setMessage(getString(R.string.ctrl_location_disable))
                .setCancelable(false)
                .create()
    }



    // Headless fragment: the view is only a placeholder
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(inflater.context)
    }

    /**
     * Exactly one branch reports at once (unsupported gives false, all passed gives true); the
     * dialog branches report nothing yet and leave the answer to a button press or to
     * `onActivityResult`.
     */
    fun check(checkCallback: (Boolean)->Unit){
        this.checkCallback = checkCallback
        if (!BleUtils.checkIfSupportBle(ContextUtil.context)){
            activity?.run {
                Toast.makeText(this, R.string.ble_un_support, Toast.LENGTH_SHORT).show()
            }
            checkCallback.invoke(false)
        }else{
            if (!isBleEnable()){
                showEnableBleDialog()
            }else{
                // Only API 23 and later need location on for the check to pass; older versions
                // skip this step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (!LocationUtil.isGpsEnabled()){
                        showEnableLocationDialog()
                        return
                    }else{
                        checkCallback.invoke(true)
                    }
                }else{
                    checkCallback.invoke(true)
                }
            }
        }
    }

    private fun isBleEnable(): Boolean{
        // A missing adapter counts as disabled, not as an error.
        return BleUtils.getAdapter(context)?.isEnabled ?: false
    }

    private fun showEnableBleDialog(){
        enableBleDialog.show()
    }

    internal fun enableBle(){
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(intent, REQUEST_BLE_CODE)
    }

    private fun showEnableLocationDialog(){
        enableLocationDialog.show()
    }

    internal fun openGpsSettings(){
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, REQUEST_LOCATION_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive with no stored callback are ignored.
        val callback = checkCallback ?: return
        // Re-running the whole check lets a later step run next. For example, once Bluetooth is
        // enabled on API 23+ with GPS off, the location dialog is shown next instead of reporting
        // true.
        if (requestCode == REQUEST_BLE_CODE){
            if (isBleEnable()){
                check(callback)
            }else{
                callback.invoke(false)
            }
        }else if (requestCode == REQUEST_LOCATION_CODE){
            if (LocationUtil.isGpsEnabled()){
                check(callback)
            }else{
                callback.invoke(false)
            }
        }
    }
}
