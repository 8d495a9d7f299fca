/*
 * Retries the whole chain 2 seconds after any error with no limit, so getSecretKey runs again on
 * each attempt. The key is fetched on the io scheduler and the connection is observed on the main
 * thread.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.mvp.model.ICtrlModel
import com.norrerix.smartbike.mvp.model.SecretKeyModel
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Fetches the key for machineNO, connects, then switches to the connected state and starts a time
 * sync whose errors are ignored.
 */
class ConnectingState(private val bleContext: BleContext, private val machineNO: String) : IBleState {
    /**
     * A getter, so each access builds a new control model through the factory.
     */
    private val bleCtrlModel: ICtrlModel
    get() = ModelFactoryFactory.createBleModelFactory().createCtrlModel()
    var connectDisposable: Disposable? = null
    override fun doAction() {
        connectDisposable = SecretKeyModel.getSecretKey(machineNO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    Observable.create(BleConnectOnSubscribe(machineNO, it))
                }
                .retryWhen { throwableObservable -> throwableObservable.delay(2, TimeUnit.SECONDS) }
                .subscribeBy(onNext = {
                            bleContext.setState(BleContext.STATE_CONNECT)
                            bleCtrlModel.syncTime(machineNO).subscribeBy(onError = {})
                        })
    }

    override fun cancel() {
        // Disposing also ends the retry loop.
        connectDisposable?.run { if (!isDisposed) dispose() }
    }

}
