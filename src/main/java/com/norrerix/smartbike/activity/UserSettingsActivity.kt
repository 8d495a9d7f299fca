/*
 * Shows a settings screen whose switches are kept in two ways. Feature toggles and the leaderboard
 * switch flip on tap and are written to local model objects at once. The platform alarm and
 * charge-state notification switches send the requested state through the presenter. They change
 * only when the matching success callback returns the confirmed value. initData asks the presenter
 * for the available functions and switch states behind a loading dialog, and each view callback,
 * errors included, dismisses that dialog.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Switch
import android.widget.TextView

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.MachineFunction
import com.norrerix.smartbike.bean.SwitchStatus
import com.norrerix.smartbike.bean.UserSwitchStatus
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.UserSettingsContract
import com.norrerix.smartbike.mvp.model.FunSettingModel
import com.norrerix.smartbike.mvp.model.UserSettingsModel
import com.norrerix.smartbike.mvp.presenter.UserSettingsPresenter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class UserSettingsActivity : BaseActivity(), UserSettingsContract.View {

    /**
     * Lazy, so the presenter is first built when initData runs at the end of onCreate.
     */
    private val presenter by lazy { UserSettingsPresenter(this) }

    /**
     * Pairs a function code with its row and switch, so one loop can set up, toggle and hide each
     * feature.
     */
    data class FunInfo(val code: String, val layout: View, val switch: Switch)

    /**
     * The lookups run on first access, which must come after setContentView; here that first
     * access is the loop in onCreate.
     */
    private val funInfoList by lazy {
        listOf(
            FunInfo(
                Constant.FunCode.SADDLE_LOCK,
                findViewById<ConstraintLayout>(R.id.layout_saddle_lock),
                findViewById<Switch>(R.id.switch_saddle_lock)
            ),
            FunInfo(
                Constant.FunCode.AUTO_LOCK,
                findViewById<ConstraintLayout>(R.id.layout_auto_lock),
                findViewById<Switch>(R.id.switch_auto_lock)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_setting)
        findViewById<TextView>(R.id.toolbar_title).text = getText(R.string.settings)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Tapping this row leaves the switch as it is; it only sends a request, and the switch
        // moves in onPushSwitchSuccess.
        findViewById<ConstraintLayout>(R.id.layout_platform_alarm).setOnClickListener {
            pushSwitch()
        }
        findViewById<ConstraintLayout>(R.id.layout_charge_state_notification).setOnClickListener {
            uploadUserSwitch()
        }
        findViewById<ConstraintLayout>(R.id.layout_modify_password).setOnClickListener {
            startActivity<ModifyPasswordActivity>()
        }

        // Each switch starts from the stored state; a tap flips the switch and saves the new
        // value, so a checked saddle lock becomes unchecked and is stored as false.
        funInfoList.forEach { funInfo ->
            funInfo.switch.isChecked = FunSettingModel.isFunEnable(funInfo.code)
            funInfo.layout.setOnClickListener {
                funInfo.switch.isChecked = !funInfo.switch.isChecked
                FunSettingModel.setFunEnable(funInfo.code, funInfo.switch.isChecked)
            }
        }

        findViewById<Switch>(R.id.switch_leader_board).isChecked =
            UserSettingsModel.showLeaderBoard
        findViewById<ConstraintLayout>(R.id.layout_leader_board).setOnClickListener {
            findViewById<Switch>(R.id.switch_leader_board).isChecked =
                !findViewById<Switch>(R.id.switch_leader_board).isChecked
            UserSettingsModel.showLeaderBoard =
                findViewById<Switch>(R.id.switch_leader_board).isChecked
        }

        // Runs after every listener is attached, so the callbacks it triggers find the views
        // ready.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the screen closes, so changes made to the feature toggles are announced once
        // rather than on every tap.
        FunSettingModel.notifySettingUpdate()
    }

    private fun initData() {
        // The dialog is shown before the request and is dismissed by whichever callback answers
        // it.
        loadingDialogHelper.show(false).apply {
            presenter.initData()
        }
    }

    override fun onGetFunctionsSuccess(functions: List<MachineFunction>) {
        loadingDialogHelper.dismiss()
        // Functions with a null code are dropped; if only the auto-lock code comes back, the
        // saddle-lock row is hidden and the auto-lock row stays visible.
        val funList = functions.mapNotNull { it.code }
        funInfoList.forEach {
            it.layout.visibility =
                if (funList.contains(it.code)) View.VISIBLE else View.GONE
        }
        // The section title is hidden only when both feature rows are hidden.
        findViewById<TextView>(R.id.text_fun_switch_title).visibility =
            if (funInfoList.any { it.layout.visibility != View.GONE }) View.VISIBLE else View.GONE
    }

    override fun onGetSwitchStatusSuccess(status: SwitchStatus) {
        loadingDialogHelper.dismiss()
        findViewById<Switch>(R.id.switch_platform_alarm).isChecked = status.status
    }

    private fun pushSwitch() {
        loadingDialogHelper.show(false).apply {
            // Sends the opposite of the current state: an unchecked switch asks for true.
            presenter.pushSwitch(
                Constant.SwitchType.ALARM, !findViewById<Switch>(R.id.switch_platform_alarm).isChecked
            )
        }
    }

    override fun onPushSwitchSuccess(type: Int, open: Boolean) {
        loadingDialogHelper.dismiss()
        // The switch takes the state the server confirmed; on failure showErrMsg leaves it
        // untouched.
        findViewById<Switch>(R.id.switch_platform_alarm).isChecked = open
    }

    override fun onGetUserSwitchSuccess(switchStatus: UserSwitchStatus) {
        loadingDialogHelper.dismiss()
        // Any value other than VALUE_ON shows as unchecked.
        findViewById<Switch>(R.id.switch_charge_state_notification).isChecked =
            switchStatus.switchValue == Constant.UserSwitch.CHARGE_STATE_NOTIFICATION.VALUE_ON
    }

    private fun uploadUserSwitch() {
        loadingDialogHelper.show(false).apply {
            // A checked switch sends VALUE_OFF to turn it off, and an unchecked one sends VALUE_ON.
            presenter.uploadUserSwitch(
                Constant.UserSwitch.CHARGE_STATE_NOTIFICATION.TYPE,
                if (findViewById<Switch>(R.id.switch_charge_state_notification).isChecked) {
                    Constant.UserSwitch.CHARGE_STATE_NOTIFICATION.VALUE_OFF
                } else {
                    Constant.UserSwitch.CHARGE_STATE_NOTIFICATION.VALUE_ON
                }
            )
        }
    }

    override fun onUploadUserSwitchSuccess(type: Int, value: Int) {
        loadingDialogHelper.dismiss()
        // Shows the value echoed back by the upload, using the same VALUE_ON test as
        // onGetUserSwitchSuccess.
        findViewById<Switch>(R.id.switch_charge_state_notification).isChecked = value == Constant.UserSwitch.CHARGE_STATE_NOTIFICATION.VALUE_ON
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        // Only dismisses the dialog and shows the message, so each switch keeps its last confirmed
        // state.
        toast(message)
    }
}
