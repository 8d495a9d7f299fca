/*
 * Runs the bind-management screen: it loads a machine's bindings, unbinds a user, transfers the
 * master role and binds a child by phone, each through BindModel. Every failure goes through
 * ErrHandler to the single view.showErrMsg, while each success has its own view callback. All
 * requests share compositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.BindManagerContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.BindModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BindManagerPresenter(override var view: BindManagerContract.View) : BindManagerContract.Presenter {
    private val compositeDisposable : CompositeDisposable = CompositeDisposable()
    override fun onCreate() {
    }

    override fun getMachineBindInfo(machineId: Int) {
        // Handles onNext rather than onComplete, so every emitted bind-info value is sent to
        // onGetMachineBindInfoSuccess. Completion itself triggers nothing.
        BindModel.getMachineBindInfo(machineId).addToComposite(compositeDisposable).subscribeBy(
                onError = {
                    val errMsg = ErrHandler.getErrMsg(it)
                    view.showErrMsg(errMsg)
                },
                onNext = {
                    view.onGetMachineBindInfoSuccess(it)
                }
        )
    }

    override fun unbind(machineId: Int, userId: Int, isUser: Boolean) {
        // isUser marks that the removed binding is the caller's own. It decides both the refresh
        // in doOnComplete and the flag passed to onUnbindSuccess.
        BindModel.unbind(machineId, userId)
                .doOnComplete(){
                    // doOnComplete runs before the subscriber's onComplete, so the refresh starts
                    // before the view is told of success. Its return value is ignored here.
                    if (isUser){
                        // 删除自己的解绑信息后需更新一下绑定信息
                        BindInfoModel.getBindInfoNow()
                    }
                }
                .addToComposite(compositeDisposable)
                .subscribeBy(
                    onError = {
                        val errMsg = ErrHandler.getErrMsg(it)
                        view.showErrMsg(errMsg)
                    },
                    onComplete = {
                        view.onUnbindSuccess(isUser)
                    }
                )
    }

    override fun transferMaster(machineId: Int, userId: Int) {
        BindModel.transferMaster(machineId, userId)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onTransferMasterSuccess()
                        }
                )
    }

    override fun bindChild(machineNo: String, phone: String) {
        // The phone goes where BindChildPresenter passes an account, and success is reported
        // through onBindSuccess.
        BindModel.bindChild(machineNo, phone)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onBindSuccess()
                        }
                )
    }

    override fun onDestroy() {
        if(!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }
}
