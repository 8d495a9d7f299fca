/*
 * Loads and saves a Policy through PolicyModel, turning each result into one view callback and
 * each error into a message from ErrHandler. Requests pass through addToComposite, and onDestroy
 * clears the composite.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.bean.Policy
import com.norrerix.smartbike.mvp.contract.PolicyContract
import com.norrerix.smartbike.mvp.model.PolicyModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class PolicyPresenter(override var view: PolicyContract.View) : PolicyContract.Presenter {
    private val compositeDisposable = CompositeDisposable()
    private val model = PolicyModel

    override fun onCreate() {
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    override fun updatePolicyInfo(xiaomaPolicy: Policy) {
        // On completion the view gets back the same Policy instance that was passed in.
        model.updatePolicyInfo(xiaomaPolicy)
            .addToComposite(compositeDisposable)
            .subscribeBy(
                onError = {
                    val errMsg = ErrHandler.getErrMsg(it)
                    view.showErrMsg(errMsg)
                },
                onComplete = {
                    view.onUpdatePolicyInfoSuccess(xiaomaPolicy)
                }
            )
    }

    /**
     * Completing without an item (no policy yet) reports onPolicyNotExists.
     */
    override fun getPolicyByMachineNo(machineNo: String?) {
        // firstElement() keeps only the first emitted Policy and ends the stream there. machineNo
        // may be null; it goes to the model as given and is echoed to onPolicyNotExists.
        model.getPolicyByMachineNo(machineNo)
            .addToComposite(compositeDisposable)
            .firstElement()
            .subscribeBy(
                onError = {
                    val errMsg = ErrHandler.getErrMsg(it)
                    view.showErrMsg(errMsg)
                },
                onComplete = {
                    view.onPolicyNotExists(machineNo)
                },
                onSuccess = {
                    view.onPolicyLoaded(it)
                }
            )
    }
}
