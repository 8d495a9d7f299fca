/*
 * Loads SIM packages for a machine and pays for one through WeChat Pay, sending each outcome to
 * the view. Both requests join one CompositeDisposable, and onDestroy clears it so pending results
 * stop reaching the view. Payment chains two steps: the model creates an order, then WxPay runs
 * it. A failure in either step lands in the same showErrMsg callback.
 */
package com.norrerix.smartbike.mvp.presenter

import android.support.v7.app.AppCompatActivity
import com.norrerix.smartbike.mvp.contract.SimPackageContract
import com.norrerix.smartbike.mvp.model.SimPackageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.pay.wxpay.WxPay
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * Holds the view in a var so setView can retarget it. Callbacks read view when results
 * arrive, so a result still pending after setView reaches the new view.
 */
class SimPackagePresenter(activity: AppCompatActivity,
                          view: SimPackageContract.View) : SimPackageContract.Presenter {
    override var view = view
        private set

    /**
     * Cleared rather than disposed in onDestroy, so the composite still accepts new requests
     * afterwards.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built once from the constructor's activity and reused for every payment.
     */
    private val wxPay = WxPay(activity)


    fun setView(view: SimPackageContract.View) {
        this.view = view
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }

    override fun getSimPackage(machineNO: String?) {
        SimPackageModel.getSimPackage(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = {
                            view.onGetSimPackageSuccess(it)
                        },
                        onError = {
                            view.showErrMsg(ErrHandler.getErrMsg(it))
                        }
                )
    }

    override fun pay(machineNO: String?, feeId: Int) {
        // flatMap starts the payment only after the order has been emitted. onPayResult then
        // receives whatever WxPay.pay emits.
        SimPackageModel.createWxOrder(machineNO, feeId)
                .flatMap { wxPay.pay(it) }
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = {
                            view.onPayResult(it)
                        },
                        onError = {
                            view.showErrMsg(ErrHandler.getErrMsg(it))
                        }
                )
    }

    override fun onCreate() {
    }
}
