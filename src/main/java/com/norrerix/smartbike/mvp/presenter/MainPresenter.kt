/*
 * Backs the main screen. It fetches bind info, reports whether system notifications are enabled as
 * the push switch, and loads expiring SIM info. All three are Rx streams kept in
 * compositeDisposable, which onDestroy clears. Bind-info failures go to a dedicated view callback,
 * while push-switch and SIM errors are ignored.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.MainContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.SimPackageModel
import com.norrerix.smartbike.mvp.model.UserSwitchModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.NotificationUtil
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class MainPresenter(view: MainContract.View) : MainContract.Presenter {

    private val compositeDisposable = CompositeDisposable()


    override var view: MainContract.View = view

    override fun onCreate() {
    }

    /**
     * Failures reach the view through onGetBindInfoFailed with the ErrHandler text, not
     * showErrMsg, and each onNext emission is forwarded.
     */
    override fun getBindInfo() {
        // First parameter keeps its default; this presenter is passed as the second one
        BindInfoModel.getBindInfoNow(tag = this)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable ->
                            val errMsg = ErrHandler.getErrMsg(throwable)
                            view.onGetBindInfoFailed(errMsg)
                        },
                        onNext = { bindInfos ->
                            view.onGetBindInfoSuccess(bindInfos)
                        }
                )

    }

    override fun uploadPushSwitch() {
        // The value is read from the system notification setting at call time, so calling again
        // after the user changes it uploads the new state; the result and any error are ignored.
        UserSwitchModel.uploadUserSwitch(Constant.UserSwitch.PUSH.TYPE, if (NotificationUtil.areNotificationsEnabled(ContextUtil.context))Constant.UserSwitch.PUSH.VALUE_ON else Constant.UserSwitch.PUSH.VALUE_OFF)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {})
    }

    override fun getExpireSimInfo() {
        // Only successful emissions reach the view; a failed request leaves the view untouched.
        SimPackageModel.getExpireSimInfo()
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {},
                        onNext = {
                            simInfos -> view.onGetExpireSimInfoSuccess(simInfos)
                        }
                )
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }


}
