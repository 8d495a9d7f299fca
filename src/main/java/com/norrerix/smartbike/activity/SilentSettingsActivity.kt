/*
 * Shows the mute and over-speed mute settings for the vehicle in the BindInfo extra, and changes
 * them through SettingParamPresenter. onCreate wires the two rows and starts the first read. Every
 * read or write shows the loading dialog. The result comes back through a View callback. After a
 * write succeeds the values are read again, so the switches show what the presenter returns and
 * are never flipped locally. Any failure dismisses the dialog and shows the message as a toast.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.SwitchValue
import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.mvp.contract.SettingParamContract
import com.norrerix.smartbike.mvp.presenter.SettingParamPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_silent_settings.*

class SilentSettingsActivity : BaseActivity(), SettingParamContract.View {
    companion object {
        /**
         * Callers must put a BindInfo under this key; its machineNo identifies the vehicle for
         * every request.
         */
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    // Read through bindExtra with EXTRA_BIND_INFO; every get and set request uses its machineNo.
    private val bindInfo by bindExtra<BindInfo>(EXTRA_BIND_INFO)

    // Created with this activity as its view, so results arrive in the override callbacks below.
    private val presenter = SettingParamPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_silent_settings)
        toolbar_title.text = getText(R.string.silent_settings)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }
        // Request the opposite of the switch's current state
        ll_silent_mode.setOnClickListener {
            // For example, a checked switch sends SWITCH_VALUE_CLOSE; the switch itself changes
            // only after the following reload.
            val value = if (!switch_silent_mode.isChecked) SwitchValue.SWITCH_VALUE_OPEN else SwitchValue.SWITCH_VALUE_CLOSE
            setVehicleSwitchValue(SwitchValue.TYPE_MUTE, value)
        }
        ll_speeding_mute.setOnClickListener {
            val value = if (!switch_speeding_mute.isChecked) SwitchValue.SWITCH_VALUE_OPEN else SwitchValue.SWITCH_VALUE_CLOSE
            setVehicleSwitchValue(SwitchValue.TYPE_OVER_SPEED_MUTE, value)
        }
        // The first read fills both switches when the screen opens.
        getVehicleSwitchValue()
    }

    private fun getVehicleSwitchValue() {
        loadingDialogHelper.show(false)
        presenter.getVehicleSwitchValue(bindInfo.machineNo)
    }

    override fun onGetVehicleSwitchValueSuccess(vehicleSwitchValue: VehicleSwitchValue) {
        loadingDialogHelper.dismiss()
        // Both switches are set from the same response, so one read refreshes the whole screen.
        switch_silent_mode.isChecked = isOpen(vehicleSwitchValue, SwitchValue.TYPE_MUTE)
        switch_speeding_mute.isChecked = isOpen(vehicleSwitchValue, SwitchValue.TYPE_OVER_SPEED_MUTE)
    }

    private fun isOpen(vehicleSwitchValue: VehicleSwitchValue, type: String): Boolean {
        // Uses the first entry whose type matches; a null list, no matching entry or an isOpen
        // that isn't true all give false, showing the switch unchecked.
        return vehicleSwitchValue.switchValues?.firstOrNull { it.type == type }?.isOpen == true
    }

    private fun setVehicleSwitchValue(switchType: String, switchValue: Int) {
        // The dialog stays up through the set and the reload that follows, until a success or
        // error callback dismisses it.
        loadingDialogHelper.show(false)
        presenter.setVehicleSwitchValue(bindInfo.machineNo, switchType, switchValue)
    }

    override fun onSetVehicleSwitchValueSuccess() {
        // Does not dismiss the dialog itself; the reload shows it again and its own callbacks
        // dismiss it.
        getVehicleSwitchValue()
    }

    override fun showErrMsg(message: String) {
        // Shared by failed reads and failed writes, so both clear the loading dialog here.
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
