/*
 * Shows and edits one bound bike's nickname, brand, color and terminal SIM, with each change going
 * through the presenter and the screen reloading after it succeeds. One shared edit dialog serves
 * all four rows. On confirm it calls either updateNickname or setBikeInfo. Each request shows the
 * loading dialog first. Each success or error callback dismisses it. The bike details are fetched
 * once when the screen is created and again after any save succeeds.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.VehicleDetail
import com.norrerix.smartbike.dialog.EditDialogFragment
import com.norrerix.smartbike.mvp.contract.BikeInfoContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.presenter.BikeInfoPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_bike_info.*

class BikeInfoActivity : BaseActivity(), BikeInfoContract.View {

    companion object {
        /**
         * Key under which bindInfo is bound through bindExtra.
         */
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    private val bindInfo by bindExtra<BindInfo>(EXTRA_BIND_INFO)

    // One instance is reused by every row, so showEditDialog must overwrite title, message and
    // listener each time.
    private val editDialog = EditDialogFragment()

    private val presenter = BikeInfoPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_info)
        toolbar_title.text = getString(R.string.bike_info)
        toolbar.apply {
            setNavigationIcon(R.drawable.icon_back)
            setNavigationOnClickListener { finish() }
        }
        // Each row opens the dialog prefilled with the value shown now, and routes the confirmed
        // text to one field's save call.
        ll_set_nickname.setOnClickListener {
            showEditDialog(getString(R.string.set_nickname),
                    edit_set_nickname.text.toString()) {
                updateNickname(it)
            }
        }
        ll_bike_brand.setOnClickListener {
            showEditDialog(getString(R.string.bike_brand),
                    edit_bike_brand.text.toString()) {
                setBikeInfo(bikeBrand = it)
            }
        }
        ll_bike_color.setOnClickListener {
            showEditDialog(getString(R.string.bike_color),
                    edit_bike_color.text.toString()) {
                setBikeInfo(bikeColor = it)
            }
        }
        ll_terminal_sim.setOnClickListener {
            showEditDialog(getString(R.string.terminal_sim),
                    edit_terminal_sim.text.toString()) {
                setBikeInfo(terminalSim = it)
            }
        }
        // Initial load, which fills all four rows through onGetBikeInfoSuccess.
        getBikeInfo()
    }

    private fun updateNickname(nickname: String) {
        // Only an exactly empty string is rejected, so whitespace passes; on rejection the dialog
        // stays open for another try.
        if ("" == nickname) {
            Toast.makeText(this, R.string.nickname_nonnull, Toast.LENGTH_SHORT).show()
            return
        }
        loadingDialogHelper.show(false)
        presenter.updateNickName(bindInfo.machineId, nickname)
    }

    override fun onUpdateNicknameSuccess() {
        hideEditDialog()
        // The nickname is reloaded through the bind info list rather than the bike details.
        fetchBindInfo()
    }

    private fun fetchBindInfo() {
        loadingDialogHelper.show(false)
        presenter.getBindInfo(false)
    }

    override fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>) {
        loadingDialogHelper.dismiss()
        // The list passed in is not read; the shown name comes from BindInfoModel by machine
        // number.
        edit_set_nickname.text = BindInfoModel.getBindName(bindInfo.machineNo)
    }

    private fun showEditDialog(title: String, message: String, onConfirmListener: (String) -> Unit) {
        editDialog.title = title
        editDialog.message = message
        editDialog.onConfirmListener = onConfirmListener
        lifecycleDialogHelper.show(editDialog)
    }

    private fun hideEditDialog() {
        editDialog.dismissAllowingStateLoss()
    }

    // Defaults are read when the call is made, so setBikeInfo(bikeColor = "red") resends the brand
    // and SIM currently displayed along with the new color.
    private fun setBikeInfo(machineNo: String? = bindInfo.machineNo,
                            bikeBrand: String = edit_bike_brand.text.toString(),
                            bikeColor: String = edit_bike_color.text.toString(),
                            terminalSim: String = edit_terminal_sim.text.toString()) {
        loadingDialogHelper.show(false)
        presenter.setBikeInfo(machineNo, bikeBrand, bikeColor, terminalSim)
    }

    override fun onSetBikeInfoSuccess() {
        // The dialog closes only on success, so after a failure the typed value is still there to
        // retry.
        hideEditDialog()
        getBikeInfo()
    }

    private fun getBikeInfo() {
        loadingDialogHelper.show(false)
        presenter.getBikeInfo(bindInfo.machineNo)
    }

    override fun onGetBikeInfoSuccess(vehicleDetail: VehicleDetail) {
        loadingDialogHelper.dismiss()
        edit_set_nickname.text = BindInfoModel.getBindName(bindInfo.machineNo)

        edit_bike_brand.text = vehicleDetail.carBrand
        edit_bike_color.text = vehicleDetail.carColor
        edit_terminal_sim.text = vehicleDetail.simNo
    }

    // Only dismisses loading and shows a toast, leaving any open edit dialog in place.
    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
