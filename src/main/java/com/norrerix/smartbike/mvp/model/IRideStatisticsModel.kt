/*
 * Declares ride statistics reads with default bodies that fail: each returns an Observable that
 * signals the app's UnsupportedOperationException, so an implementation overrides only the calls
 * it supports.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.RideStatistics
import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

interface IRideStatisticsModel {

    fun getRideStatistics(machineNo: String): Observable<RideStatistics> {
        return Observable
                .error<RideStatistics>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    /**
     * The error reaches the subscriber when it subscribes; this call itself throws nothing and
     * ignores machineNo and dateStamp.
     */
    fun getRideStatisticsByTime(machineNo: String, dateStamp: Long): Observable<List<RideStatistics>> {
        return Observable
                .error<List<RideStatistics>>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }
}
