/*
 * Feeds a bike settings screen with binding data and SIM information, passing each result to the
 * matching success callback of the BikeSettingContract view. The two requests are independent and
 * may be in flight at the same time. Each goes through addToComposite with the shared
 * CompositeDisposable, and any error becomes a message through ErrHandler.getErrMsg, shown with
 * showErrMsg.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.BikeSettingContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.SimPackageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BikeSettingPresenter(
        override var view: BikeSettingContract.View)
    : BikeSettingContract.Presenter {
    private val compositeDisposable = CompositeDisposable()

    override fun getBindInfo(useCache: Boolean) {
        // useCache is passed on unchanged, and BindInfoModel decides what it means for the
        // request.
        BindInfoModel.getBindInfoNow(useCache)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onNext = {
                            view.onGetBindInfoSuccess(it)
                        }
                )
    }

    override fun getSimInfo() {
        SimPackageModel.getSimInfo()
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onNext = {
                            view.onGetSimInfoSuccess(it)
                        }
                )
    }

    override fun onCreate() {}

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}
