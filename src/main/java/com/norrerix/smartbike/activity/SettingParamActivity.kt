/*
 * Shows the parameter settings menu for one bound bike and forwards its BindInfo to the silent and
 * alarm settings screens. The dashboard settings screen gets only the machine number. That row is
 * shown only when UIModel accepts the bike's function codes.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.view.View
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.model.UIModel
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_setting_param.*
import org.jetbrains.anko.startActivity

class SettingParamActivity : BaseActivity(){
    companion object {
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    /**
     * Delegated to bindExtra under EXTRA_BIND_INFO. SettingsActivity puts the BindInfo under this
     * same key when it starts this screen.
     */
    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_param)
        toolbar_title.text = getText(R.string.set_param)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        ll_silent_settings.setOnClickListener {
            startActivity<SilentSettingsActivity>(
                SilentSettingsActivity.EXTRA_BIND_INFO to bindInfo,
            )
        }
        ll_alarm_settings.setOnClickListener {
            startActivity<AlarmSettingsActivity>(
                AlarmSettingsActivity.EXTRA_BIND_INFO to bindInfo,
            )
        }

        ll_dashboard_settings.setOnClickListener {
            startActivity<DashboardSettingsActivity>(
                DashboardSettingsActivity.EXTRA_MACHINE_NO to bindInfo.machineNo,
            )
        }
        // Entries with a null code are filtered out first, so the !! below cannot throw. For
        // example, codes [A, null, B] become [A, B].
        val funList = bindInfo.machineFunctions.filter { it.code != null }.map {
            it.code!!
        }
        // GONE rather than INVISIBLE, so the hidden row takes no space in the menu.
        ll_dashboard_settings.visibility =
            if (UIModel.isShowDashboardSettings(funList)) View.VISIBLE else View.GONE
    }
}
