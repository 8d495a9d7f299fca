/*
 * Lists the renewal packages for one machine number and pays for the one the user picks. The
 * machine number arrives as an intent extra built by createIntent. Packages load into
 * SimPackageAdapter, which keeps track of the selected package. The exchange button sends that
 * package's feeId to the presenter's pay call. A successful payment shows a toast, sets RESULT_OK
 * and finishes, so SimExpireItemActivity reloads its list. A failed payment leaves the screen open
 * with the returned message.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.SimPackageAdapter
import com.norrerix.smartbike.bean.SimPackage
import com.norrerix.smartbike.mvp.contract.SimPackageContract
import com.norrerix.smartbike.mvp.presenter.SimPackagePresenter
import com.norrerix.smartbike.pay.bean.PayResult
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_sim_package.*
import org.jetbrains.anko.intentFor

class SimPackageActivity: BaseActivity(), SimPackageContract.View {
    companion object {
        private const val EXTRA_MACHINE_NO = "EXTRA_MACHINE_NO"

        /**
         * Puts machineNo under EXTRA_MACHINE_NO, the same key the bindExtra delegate reads; a null
         * value is accepted.
         */
        fun createIntent(context: Context, machineNo: String?): Intent {
            return context.intentFor<SimPackageActivity>(EXTRA_MACHINE_NO to machineNo)
        }
    }

    private val machineNo by bindExtra<String>(EXTRA_MACHINE_NO)

    /**
     * Lazy, so it is built on first use, the addObserver call in onCreate, with this activity as
     * both of its arguments.
     */
    private val presenter by lazy { SimPackagePresenter(this, this) }

    private val adapter by lazy { SimPackageAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sim_package)
        toolbar_title.text = getString(R.string.renewal_service)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }

        rcv.layoutManager = LinearLayoutManager(this)
        rcv.adapter = adapter

        lifecycle.addObserver(presenter)
        btn_exchange.setOnClickListener { onExchangeClick() }

        getSimPackage()
    }

    private fun onExchangeClick() {
        // Null when nothing is selected or when the selected package has no feeId; either case
        // shows a toast and no payment is started.
        val feeId = adapter.selected?.feeId
        if (feeId == null) {
            val message = getString(R.string.please_select_a_package_first)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }
        pay(feeId)
    }

    private fun pay(feeId: Int) {
        loadingDialogHelper.show(false)
        // The loading dialog stays up until onPayResult or showErrMsg dismisses it.
        presenter.pay(machineNo, feeId)
    }

    override fun onPayResult(payResult: PayResult) {
        loadingDialogHelper.dismiss()
        // A success uses the fixed renewed text; a failure uses payResult.message, which may be
        // null, and then no toast appears.
        val message = if (payResult.success) {
            getString(R.string.renewed_successfully)
        } else {
            payResult.message
        }
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        // Only a success sets RESULT_OK and closes; after a failure the user stays here and can
        // pick again or retry.
        if (payResult.success) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun getSimPackage() {
        loadingDialogHelper.show(false)
        presenter.getSimPackage(machineNo)
    }

    override fun onGetSimPackageSuccess(simPackages: List<SimPackage>) {
        loadingDialogHelper.dismiss()
        // Replaces the whole package list, then redraws every row.
        adapter.source = simPackages
        adapter.notifyDataSetChanged()
    }

    override fun showErrMsg(message: String) {
        // Used for failed loads and failed payments alike; it clears the loading dialog before the
        // toast.
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
