/*
 * Reads and edits a bike's details, its binding data and its nickname for a BikeInfoContract view.
 * Vehicle details fetched through getBikeInfoFromNet are kept in vehicleDetail, tagged with the
 * requested machineNo. If the same machine was loaded before, setBikeInfo skips the fetch and only
 * sends an edited copy. Results and errors reach the view through its success callbacks and
 * showErrMsg, and the streams go through addToComposite with one CompositeDisposable that
 * onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.bean.VehicleDetail
import com.norrerix.smartbike.mvp.contract.BikeInfoContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.BindModel
import com.norrerix.smartbike.mvp.model.VehicleDetailModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BikeInfoPresenter(
        override var view: BikeInfoContract.View)
    : BikeInfoContract.Presenter {

    /**
     * The last detail loaded from the network, read back only when its machineNo equals the one
     * requested.
     */
    private var vehicleDetail: VehicleDetail? = null
    private val compositeDisposable = CompositeDisposable()

    override fun updateNickName(machineId: Int, nickName: String) {
        BindModel.updateNickName(machineId, nickName)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onUpdateNicknameSuccess()
                        }
                )
    }

    override fun getBindInfo(useCache: Boolean) {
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

    override fun getBikeInfo(machineNo: String?) {
        // There is no addToComposite here because getBikeInfoFromNet already applies it to the
        // stream it returns.
        getBikeInfoFromNet(machineNo)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onNext = {
                            vehicleDetail = it
                            view.onGetBikeInfoSuccess(it)
                        }
                )
    }

    override fun setBikeInfo(machineNo: String?, bikeBrand: String, bikeColor: String, terminalSim: String) {
        val cachedDetail = getBikeInfoFromCache(machineNo)

        // Reuse the cached detail when it belongs to this machine, otherwise fetch it first
        val bikeInfoSource = if (cachedDetail != null) {
            Observable.just(cachedDetail)
        } else {
            getBikeInfoFromNet(machineNo)
        }
        bikeInfoSource
                .flatMap {
                    // copy builds a new VehicleDetail with the three edited fields, so the
                    // remembered vehicleDetail keeps its earlier values; success is reported when
                    // the save completes, not on each emission.
                    VehicleDetailModel.setVehicleDetail(it.copy(simNo = terminalSim, carColor = bikeColor, carBrand = bikeBrand))
                }
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onSetBikeInfoSuccess()
                        }
                )
    }

    private fun getBikeInfoFromCache(machineNo: String?): VehicleDetail? {
        // For example, with a detail stored for "A", a request for "B" returns null and forces a
        // fetch. If nothing is stored and machineNo is null, both sides are null and the stored
        // null is returned, which also leads to a fetch.
        return if (vehicleDetail?.machineNo != machineNo) {
            null
        } else {
            vehicleDetail
        }
    }

    private fun getBikeInfoFromNet(machineNo: String?): Observable<VehicleDetail> {

        return VehicleDetailModel.getVehicleDetail(machineNo)
                .addToComposite(compositeDisposable)
                .doOnNext {
                    // Stamping machineNo onto the result is what lets getBikeInfoFromCache match
                    // it later, and both getBikeInfo and setBikeInfo pass through here.
                    it.machineNo = machineNo
                    vehicleDetail = it
                }
    }

    override fun onCreate() {}

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}
