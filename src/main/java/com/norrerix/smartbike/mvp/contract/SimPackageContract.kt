/*
 * Lets a view list the SIM packages for a machine and pay for one of them, picked by an integer
 * fee id. The payment outcome comes back to the view as a PayResult.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.SimPackage
import com.norrerix.smartbike.pay.bean.PayResult

interface SimPackageContract {
    interface View : BaseView<Presenter> {
        fun onGetSimPackageSuccess(simPackages: List<SimPackage>)

        fun onPayResult(payResult: PayResult)
    }

    interface Presenter : BasePresenter<View> {
        fun getSimPackage(machineNO: String?)
        fun pay(machineNO: String?, feeId: Int)
    }
}
