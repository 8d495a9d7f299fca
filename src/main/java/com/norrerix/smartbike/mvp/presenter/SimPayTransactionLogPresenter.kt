/*
 * Fetches SIM payment records and turns each one into a TransactionLog for the shared
 * transaction-log view. The whole list arrives in one response, so it is passed on with true as
 * the second argument, unlike the paged TransactionLogPresenter. The subscription lives in a
 * CompositeDisposable that onDestroy disposes.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.TransactionLog
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.TransactionLogContract
import com.norrerix.smartbike.mvp.model.SimPackageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class SimPayTransactionLogPresenter(override val view: TransactionLogContract.View) : TransactionLogContract.Presenter {

    private val compositeDisposable = CompositeDisposable()


    override fun onDestroy() {
        // Unlike clear, dispose leaves the composite unusable, and anything added to it afterwards
        // is disposed at once.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

    override fun getTransactionLog() {
        SimPackageModel.getSimPayRecord()
                .map {
                    // Each record becomes one CONSUMPTION entry, and every entry gets the same
                    // localized sim_charge string as its remark.
                    it.map {
                        TransactionLog().apply {
                            type = Constant.TransactionType.CONSUMPTION
                            operaTime = it.payTime
                            money = it.money
                            remark = ContextUtil.context.getString(R.string.sim_charge)
                            // Wraps the machine number in parentheses, so A7 becomes (A7). A null
                            // number leaves extraInfo null.
                            extraInfo = it.machineNo?.let { "($it)" }
                        }
                    }
                }
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = {
                            view.onGetTransactionLogSuccess(it, true)
                        },
                        onError = {
                            view.showErrMsg(ErrHandler.getErrMsg(it))
                        }
                )
    }

    override fun onCreate() {
    }
}
