/*
 * Sends and fetches a vehicle's detail record over the network, each call carrying Glob.token and
 * going through RxUtil.requestNetwork and RxUtil.applySchedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.VehicleDetail
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

object VehicleDetailModel {
    fun setVehicleDetail(vehicleDetail: VehicleDetail): Observable<Unit> {
        // Flattens the VehicleDetail into separate arguments, so their order must match the
        // parameter order of setVehicleDetail on the client.
        return RxUtil.requestNetwork(RetrofitClient.client.setVehicleDetail(Glob.token, vehicleDetail.machineNo, vehicleDetail.simNo, vehicleDetail.simServiceStatus, vehicleDetail.carColor, vehicleDetail.carType, vehicleDetail.carBrand, vehicleDetail.price, vehicleDetail.buyTime, vehicleDetail.managerTime))
                .compose(RxUtil.applySchedulers())
    }

    /**
     * A null machineNo is passed to the request unchanged.
     */
    fun getVehicleDetail(machineNo: String?): Observable<VehicleDetail> {
        return RxUtil.requestNetwork(RetrofitClient.client.getVehicleDetail(Glob.token, machineNo))
                .compose(RxUtil.applySchedulers())
    }

}
