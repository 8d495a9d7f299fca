/*
 * Lets the user turn the speed, shift and vibration alarms of the vehicle in bindInfo on or off
 * through SettingParamPresenter, which answers through the View callbacks. Opening the screen
 * reads the current switch values. Tapping a row sends the opposite of that switch's shown state,
 * and a successful write triggers a fresh read, so the switches only change to what the read
 * returns. A loading dialog is shown before each request and dismissed by the read-success or
 * error callback.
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
import kotlinx.android.synthetic.main.activity_alarm_settings.*

class AlarmSettingsActivity : BaseActivity(), SettingParamContract.View {

    companion object {
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    // The caller must put a BindInfo under EXTRA_BIND_INFO; its machineNo identifies the vehicle
    // in every request.
    private val bindInfo by bindExtra<BindInfo>(EXTRA_BIND_INFO)
    private val presenter = SettingParamPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_settings)

        // 初始化action bar
        toolbar_title.text = getText(R.string.alarm_settings)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // 初始化点击事件
        ll_speed_alarm.setOnClickListener {
            // The switch is not flipped here: a checked switch sends SWITCH_VALUE_CLOSE and stays
            // checked until the refetch reports it closed.
            val isChecked = !switch_speed_alarm.isChecked
            setVehicleSwitchValue(SwitchValue.TYPE_OSDSWITCH, if (isChecked) SwitchValue.SWITCH_VALUE_OPEN else SwitchValue.SWITCH_VALUE_CLOSE)
        }
        ll_shift_alarm.setOnClickListener {
            val isChecked = !switch_shift_alarm.isChecked
            setVehicleSwitchValue(SwitchValue.TYPE_WAS, if (isChecked) SwitchValue.SWITCH_VALUE_OPEN else SwitchValue.SWITCH_VALUE_CLOSE)
        }
        ll_vibration_alarm.setOnClickListener {
            val isChecked = !switch_vibration_alarm.isChecked
            setVehicleSwitchValue(SwitchValue.TYPE_VIBS, if (isChecked) SwitchValue.SWITCH_VALUE_OPEN else SwitchValue.SWITCH_VALUE_CLOSE)
        }

        getVehicleSwitchValue()
    }

    private fun getVehicleSwitchValue() {
        loadingDialogHelper.show(false)
        presenter.getVehicleSwitchValue(bindInfo.machineNo)
    }

    override fun onGetVehicleSwitchValueSuccess(vehicleSwitchValue: VehicleSwitchValue) {
        loadingDialogHelper.dismiss()

        // 初始化速度报警
        switch_speed_alarm.isChecked = isOpen(vehicleSwitchValue, SwitchValue.TYPE_OSDSWITCH)

        // 初始化位移报警
        switch_shift_alarm.isChecked = isOpen(vehicleSwitchValue, SwitchValue.TYPE_WAS)

        // 初始化震动报警
        switch_vibration_alarm.isChecked = isOpen(vehicleSwitchValue, SwitchValue.TYPE_VIBS)
    }

    private fun isOpen(vehicleSwitchValue: VehicleSwitchValue, type: String): Boolean {
        // False when switchValues is null, when no entry has the given type, or when that entry's
        // isOpen is not true.
        return vehicleSwitchValue.switchValues?.find {
            it.type == type
        }?.isOpen == true
    }

    private fun setVehicleSwitchValue(switchType: String, switchValue: Int) {
        loadingDialogHelper.show(false)
        presenter.setVehicleSwitchValue(bindInfo.machineNo, switchType, switchValue)
    }

    // The dialog from setVehicleSwitchValue is still showing here; the read shows it again, and
    // the read's success or error callback dismisses it.
    override fun onSetVehicleSwitchValueSuccess() {
        // 重新获取一次数据
        getVehicleSwitchValue()
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
