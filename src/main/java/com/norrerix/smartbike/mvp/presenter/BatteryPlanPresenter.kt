/*
 * Reads and changes a machine's battery plan through either a network model or a Bluetooth model,
 * both built by ModelFactoryFactory. Reads always go to the network. Writes try Bluetooth first,
 * with the network call handed to onUnsupported. Results or ErrHandler messages go to the view.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.BatteryPlanContract
import com.norrerix.smartbike.mvp.model.IBatteryPlanModel
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import com.norrerix.smartbike.utils.onUnsupported
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BatteryPlanPresenter(override var view: BatteryPlanContract.View) : BatteryPlanContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    override fun getAllBatteryPlanInfo(machineNo: String?) {
        netBatteryPlanModel.getAllBatteryPlanInfo(machineNo)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onNext = {
            view.onGetAllBatteryPlanInfoSuccess(it)
        })
    }

    override fun setBatteryPlanInfo(machineNo: String?, schemeId: Int) {
        // After a Bluetooth write completes, the same scheme is also sent to the network. That is
        // a separate subscription whose errors are ignored, and it is not passed to
        // addToComposite, so onDestroy does not stop it.
        val bleObservable = bleBatteryPlanModel.setBatteryPlanInfo(machineNo, schemeId)
                .doOnComplete {
                    //更新服务器数据
                    netBatteryPlanModel.setBatteryPlanInfo(machineNo, schemeId).subscribeBy(onError = {})
                }
        val netObservable = netBatteryPlanModel.setBatteryPlanInfo(machineNo, schemeId)
        bleObservable.onUnsupported(netObservable)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onComplete = {
            view.onSetBatteryPlanInfoSuccess()
        })
    }


    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    /**
     * Both getters run the factory chain on every read instead of keeping one model instance.
     */
    private val netBatteryPlanModel: IBatteryPlanModel
        get() = ModelFactoryFactory.createNetModelFactory().createBatteryPlanModel()

    private val bleBatteryPlanModel: IBatteryPlanModel
        get() = ModelFactoryFactory.createBleModelFactory().createBatteryPlanModel()
}
