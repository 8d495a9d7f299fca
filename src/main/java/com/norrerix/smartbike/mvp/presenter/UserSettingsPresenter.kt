/*
 * Drives the user settings screen. initData fetches the alarm push switch, the function list and
 * the charge-state notification switch in one chain, while pushSwitch, uploadUserSwitch and
 * getFunctions each make a single request. Results go to the matching view callback and errors go
 * to showErrMsg through ErrHandler, and every subscription passes through compositeDisposable,
 * which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.UserSettingsContract
import com.norrerix.smartbike.mvp.model.FunctionModel
import com.norrerix.smartbike.mvp.model.PushModel
import com.norrerix.smartbike.mvp.model.UserSwitchModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.zipWith

class UserSettingsPresenter(override var view: UserSettingsContract.View) : UserSettingsContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    override fun initData() {
        // The requests run in sequence: each flatMap subscribes to the next model call only after
        // the previous value arrives. Wrapping that value in Observable.just before zipWith yields
        // Pair(Pair(switchStatus, functions), userSwitch), and an error at any step skips all
        // three view calls.
        PushModel.getSwitchStatus(Constant.SwitchType.ALARM)
                .flatMap { switchStatus ->
                    Observable.just(switchStatus).zipWith(FunctionModel.getFunctions())
                }
                .flatMap { pair ->
                    Observable.just(pair).zipWith(UserSwitchModel.getUserSwitch(Constant.UserSwitch.CHARGE_STATE_NOTIFICATION.TYPE))
                }
                .addToComposite(compositeDisposable).subscribeBy(
                onError = {view.showErrMsg(ErrHandler.getErrMsg(it))},
                onNext = {
                    view.onGetSwitchStatusSuccess(it.first.first)
                    view.onGetFunctionsSuccess(it.first.second)
                    view.onGetUserSwitchSuccess(it.second)
                }
        )
    }

    override fun pushSwitch(type: Int, open: Boolean) {
        // On completion the same type and open are handed back, so the view can tell which switch
        // changed.
        PushModel.pushSwitch(type, open).addToComposite(compositeDisposable).subscribeBy(
                onError = {view.showErrMsg(ErrHandler.getErrMsg(it))},
                onComplete = {view.onPushSwitchSuccess(type, open)}
        )
    }

    override fun uploadUserSwitch(type: Int, value: Int) {
        UserSwitchModel.uploadUserSwitch(type, value).addToComposite(compositeDisposable).subscribeBy(
                onError = {view.showErrMsg(ErrHandler.getErrMsg(it))},
                onComplete = {view.onUploadUserSwitchSuccess(type, value)}
        )
    }

    override fun getFunctions() {
        FunctionModel.getFunctions().addToComposite(compositeDisposable).subscribeBy(
                onError = {view.showErrMsg(ErrHandler.getErrMsg(it))},
                onNext = {
                    view.onGetFunctionsSuccess(it)
                }
        )
    }

    override fun onDestroy() {
        // clear disposes the held subscriptions but keeps the container usable for later requests.
        if (!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }
}
