/*
 * Shows the settings page for one bound bike: its name, machine number, photo, auto-lock distance
 * level and SIM package expiry, with rows that open sub-screens. Bind and SIM data are fetched
 * through BikeSettingPresenter, which answers through the View callbacks of BikeSettingContract.
 * Each fetch shows the loading dialog, and each success or error callback dismisses it. When a
 * sub-screen returns RESULT_OK, the matching data is fetched again. The name and photo are filled
 * in from BindInfoModel on create and again whenever the BIND_INFO_UPDATE event is received.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.ble.AutoLockDistance
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.BikeSettingContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.mvp.presenter.BikeSettingPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class SettingsActivity : BaseActivity(), BikeSettingContract.View {

    companion object {
        private const val REQUEST_MODIFY_BATTERY_PLAN = 1
        private const val REQUEST_MODIFY_BIKE_INFO = 2
        private const val REQUEST_RENEWAL_SERVICE = 3
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    /**
     * Set only in onActivityResult when the edited bike is Glob.curMachineNo. It is read and
     * cleared in onGetBindInfoSuccess, so each such edit emits BIKE_STATE_CHANGE once, after the
     * refetch completes.
     */
    private var bikeStateChanged = false
    private val presenter = BikeSettingPresenter(this)
    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        toolbar_title.text = getText(R.string.settings)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        layout_bike_info.setOnClickListener {
            startActivityForResult<BikeInfoActivity>(
                REQUEST_MODIFY_BIKE_INFO,
                BikeInfoActivity.EXTRA_BIND_INFO to bindInfo
            )
        }

        iv_image.setOnClickListener {
            startActivity<BikeImageActivity>(BikeImageActivity.EXTRA_BIND_INFO to bindInfo)
        }
        ll_auto_lock_distance.setOnClickListener {
            startActivity<AutoLockDistanceSettingsActivity>()
        }
        ll_battery_plan.setOnClickListener {
            startActivityForResult<BatteryPlanActivity>(
                REQUEST_MODIFY_BATTERY_PLAN,
                BatteryPlanActivity.EXTRA_BIND_INFO to bindInfo,
            )
        }
        ll_set_param.setOnClickListener {
            startActivityForResult<SettingParamActivity>(
                REQUEST_MODIFY_BATTERY_PLAN,
                SettingParamActivity.EXTRA_BIND_INFO to bindInfo,
            )
        }
        ll_policy.setOnClickListener {
            startActivity<PolicyActivity>(PolicyActivity.EXTRA_BIND_INFO to bindInfo)
        }
        ll_renewal_service.setOnClickListener {
            startActivityForResult(
                SimPackageActivity.createIntent(this, bindInfo.machineNo),
                REQUEST_RENEWAL_SERVICE
            )
        }
        // Name and photo come from local models right away; the SIM expiry waits for the
        // presenter's answer.
        onBindInfoUpdate()
        getSimInfo()
    }

    override fun onStart() {
        super.onStart()
        // Read again in onStart rather than only in onCreate, so the label is re-read from Glob
        // each time the page becomes visible. This covers returning from
        // AutoLockDistanceSettingsActivity, which is started without a result.
        tv_auto_lock_distance.text = displayAutoLockDistanceLevel
    }

    private val displayAutoLockDistanceLevel: String
        get() {
            // The when lists the five Level values and has no else branch, so adding a level
            // requires adding a string branch here.
            return when (Glob.getAutoLockDistanceLevel()) {
                AutoLockDistance.Level.FAR_AWAY -> getString(R.string.far_away)
                AutoLockDistance.Level.FARTHER -> getString(R.string.farther)
                AutoLockDistance.Level.MEDIUM -> getString(R.string.medium)
                AutoLockDistance.Level.CLOSER -> getString(R.string.closer)
                AutoLockDistance.Level.VERY_CLOSE -> getString(R.string.very_close)
            }
        }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as backing out of a sub-screen, trigger no refetch.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_MODIFY_BATTERY_PLAN -> {
                    // The state-change event is meant only for the bike currently selected
                    // app-wide, so edits to any other bound bike only refetch.
                    if (bindInfo.machineNo == Glob.curMachineNo) {
                        bikeStateChanged = true
                    }
                    getBindInfo(false)
                }
                REQUEST_MODIFY_BIKE_INFO -> {
                    getBindInfo(false)
                }
                REQUEST_RENEWAL_SERVICE -> {
                    getSimInfo()
                }
            }
        }
    }

    private fun getBindInfo(useCache: Boolean) {
        loadingDialogHelper.show()
        presenter.getBindInfo(useCache)
    }

    /**
     * The list is not read here. This callback only closes the dialog and, if the flag is set,
     * clears it before emitting the event, so a second refetch does not emit again.
     */
    override fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>) {
        loadingDialogHelper.dismiss()
        if (bikeStateChanged) {
            bikeStateChanged = false
            Apollo.emit(Constant.Event.BIKE_STATE_CHANGE)
        }

    }

    private fun getSimInfo() {
        loadingDialogHelper.show()
        presenter.getSimInfo()
    }

    override fun onGetSimInfoSuccess(simInfoList: List<SimInfo>) {
        loadingDialogHelper.dismiss()
        // Uses the first SIM entry whose machine number matches this bike. If there is no match or
        // expireTime is null, the label's text is set to null and the field shows empty.
        val expireTime = simInfoList.firstOrNull { it.machineNo == bindInfo.machineNo }
            ?.expireTime
        text_sim_expire_time.text = if (expireTime != null) {
            getString(R.string.package_deadline_with_title, expireTime)
        } else {
            null
        }
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        toast(message)
    }

    /**
     * Runs as an Apollo receiver for BIND_INFO_UPDATE and is also called directly from onCreate
     * for the first fill.
     */
    @Receive("BIND_INFO_UPDATE")
    fun onBindInfoUpdate() {
        val bindName = BindInfoModel.getBindName(bindInfo.machineNo)
        val imageId = BindInfoModel.getImageId(bindInfo.machineNo)
        text_name.text = bindName
        text_machine_no.text = bindInfo.machineNo
        // A non-null URL is loaded into iv_image by Glide. A null URL falls through to the default
        // bike photo.
        ImageModel.getBikeImageUrl(bindInfo.machineNo, imageId)?.run {
            Glide.with(this@SettingsActivity)
                .load(this)
                .into(iv_image)
        } ?: run {
            iv_image.setImageResource(R.drawable.icon_default_bike_photo)
        }
    }
}
