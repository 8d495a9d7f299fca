/*
 * Gives default battery plan operations that fail with the app's UnsupportedOperationException, so
 * an implementation that does not override a method reports that error.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.BatteryPlanInfo
import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

interface IBatteryPlanModel{

    /**
     * The error goes to the subscriber's onError; calling this method does not throw.
     */
    fun getAllBatteryPlanInfo(machineNo: String?): Observable<List<BatteryPlanInfo>> {
        return Observable
                .error<List<BatteryPlanInfo>>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun setBatteryPlanInfo(machineNo: String?, schemeId: Int): Observable<Unit> {
        return Observable
                .error<Unit>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }
}
