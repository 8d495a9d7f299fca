/*
 * Reads and writes a vehicle's switch values through VehicleSwitchValueModel for a
 * SettingParamContract view. Reads report each emitted value, while writes report success only
 * when the stream completes; both send errors through ErrHandler to showErrMsg. Every stream
 * shares compositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.SettingParamContract
import com.norrerix.smartbike.mvp.model.VehicleSwitchValueModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class SettingParamPresenter(override var view: SettingParamContract.View): SettingParamContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    override fun getVehicleSwitchValue(machineNo: String?) {
        VehicleSwitchValueModel.getVehicleSwitchValue(machineNo)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onNext = {
                    view.onGetVehicleSwitchValueSuccess(it)
                })
    }

    /**
     * Nothing stops several writes from running at once, and onSetVehicleSwitchValueSuccess
     * carries no switchType, so the view cannot tell which write finished.
     */
    override fun setVehicleSwitchValue(machineNo: String?, switchType: String, switchValue: Int) {
        VehicleSwitchValueModel.setVehicleSwitchValue(machineNo, switchType, switchValue)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onComplete = {
                    view.onSetVehicleSwitchValueSuccess()
                })
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}
