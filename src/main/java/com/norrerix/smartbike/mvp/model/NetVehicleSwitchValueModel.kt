/*
 * Reads and writes a vehicle's switch values on the server. Each call sends the token from Glob
 * and composes its request with RxUtil.applySchedulers().
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 功能描述：访问车辆开关状态网络数据的Model，单例模式
 */
object NetVehicleSwitchValueModel : IVehicleSwitchValueModel {

    /**
     * A null machineNo is handed to the request unchanged. The stream carries Unit, so callers
     * learn only whether the call succeeded or failed.
     */
    override fun setVehicleSwitchValue(machineNo: String?, switchType: String, switchValue: Int): Observable<Unit> {
        return RxUtil.requestNetwork(RetrofitClient.client.setVehicleSwitchValue(Glob.token, machineNo, switchType, switchValue))
                .compose(RxUtil.applySchedulers())
    }

    override fun getVehicleSwitchValue(machineNo: String?): Observable<VehicleSwitchValue> {
        return RxUtil.requestNetwork(RetrofitClient.client.getVehicleSwitchValue(Glob.token, machineNo))
                .compose(RxUtil.applySchedulers())
    }

}
