/*
 * Binds a child account to a machine through BindModel.bindChild and forwards the outcome to the
 * view. Failures are turned into a message by ErrHandler. The request is kept in
 * compositeDisposable until onDestroy clears it.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.BindChildContract
import com.norrerix.smartbike.mvp.model.BindModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BindChildPresenter(override var view: BindChildContract.View) : BindChildContract.Presenter {
    private val compositeDisposable : CompositeDisposable = CompositeDisposable()
    override fun onCreate() {

    }

    override fun bindChild(machineNo: String, account: String){
        // Only completion and error are handled, so onBindChildSuccess fires solely on onComplete.
        // Any failure reaches onBindChildFailed as a readable string.
        BindModel.bindChild(machineNo,account).addToComposite(compositeDisposable).subscribeBy(onError = {
            val errMsg: String = ErrHandler.getErrMsg(it)
            view.onBindChildFailed(errMsg)
        },
                onComplete = {
                    view.onBindChildSuccess()
                })

    }

    override fun onDestroy() {
        if(!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }
}
