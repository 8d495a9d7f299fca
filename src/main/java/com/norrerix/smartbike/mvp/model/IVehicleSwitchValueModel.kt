/*
 * Declares the read and write of a vehicle switch value with default bodies that fail: each
 * returns an Observable that signals the app's UnsupportedOperationException until an
 * implementation overrides it.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

interface IVehicleSwitchValueModel {

    fun getVehicleSwitchValue(machineNo: String?): Observable<VehicleSwitchValue> {
        return Observable
                .error<VehicleSwitchValue>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    /**
     * The error reaches the subscriber, not the caller, and switchType and switchValue are not
     * used here.
     */
    fun setVehicleSwitchValue(machineNo: String?, switchType: String, switchValue: Int): Observable<Unit> {
        return Observable
                .error<Unit>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }
}
