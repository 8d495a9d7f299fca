/*
 * Reads and writes machine parameters over BLE and passes each result or error to the view. Each
 * call gets a fresh param model from the BLE factory and adds its subscription to one composite.
 * That composite is cleared in onDestroy, which cancels pending requests, and the view can be
 * swapped with setView.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.ble.bean.QueryParamResult
import com.norrerix.smartbike.ble.bean.SetParamResult
import com.norrerix.smartbike.mvp.contract.ParamsContract
import com.norrerix.smartbike.mvp.model.IParamModel
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class ParamsPresenter(view: ParamsContract.View) : ParamsContract.Presenter {
    override var view = view
        private set

    private val compositeDisposable = CompositeDisposable()



    override fun onCreate() {

    }

    fun setView(view: ParamsContract.View){
        this.view = view
    }

    /**
     * Builds a new model from the factory on each call, so no model is kept between requests.
     */
    private fun getBleParamModel(): IParamModel {
        return ModelFactoryFactory.createBleModelFactory().createParamModel()
    }

    override fun onDestroy() {
        // Uses clear instead of dispose, so the presenter can still start requests afterward.
        if(!compositeDisposable.isDisposed){
            compositeDisposable.clear()
        }
    }

    /**
     * On failure the view gets the same parameter names it asked for, so it can tell which query
     * failed.
     */
    override fun queryParam(machineNO: String, vararg params: String) {

        getBleParamModel().queryParam(machineNO, *params).addToComposite(compositeDisposable).subscribeBy (
            onError = {
                val errMsg = ErrHandler.getErrMsg(it)
                view.onQueryParamFailed(errMsg, *params)
            },
            onNext = {
                //请求成功的回调中，可能是对应的instance已经被销毁了，所以要注意空指针的情况
                view.onQueryParamSuccess(it)
            }
        )

    }

    /**
     * On failure the key-value pairs are passed back unchanged, so the view knows which settings
     * were not applied.
     */
    override fun setParam(machineNO: String, vararg keyValues: Pair<String, String>) {

        getBleParamModel().setParam(machineNO, *keyValues).addToComposite(compositeDisposable).subscribeBy (
            onError = {
                val errMsg = ErrHandler.getErrMsg(it)
                view.onSetParamFailed(errMsg, *keyValues)
            },
            onNext = {
                //请求成功的回调中，可能是对应的instance已经被销毁了，所以要注意空指针的情况
                view.onSetParamSuccess(it)
            }
        )
    }
}
