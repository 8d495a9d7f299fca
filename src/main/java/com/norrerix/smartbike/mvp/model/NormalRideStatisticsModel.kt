/*
 * Fetches ride statistics for one machine from the server, either as a single RideStatistics or as
 * a list for a given time stamp. OnlyBleNetModel forwards its ride-statistics calls here.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.RideStatistics
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 功能描述：正常骑行统计Model，单例模式
 */
object NormalRideStatisticsModel : IRideStatisticsModel {

    override fun getRideStatistics(machineNo: String): Observable<RideStatistics> {
        return RxUtil.requestNetwork(RetrofitClient.client.getRideStatistics(Glob.token, machineNo))
                .compose(RxUtil.applySchedulers())
    }

    /**
     * dateStamp is passed to the request unchanged, so its unit must match what the server
     * expects.
     */
    override fun getRideStatisticsByTime(machineNo: String, dateStamp: Long): Observable<List<RideStatistics>> {
        return RxUtil.requestNetwork(RetrofitClient.client.getRideStatisticsByTime(Glob.token, machineNo, dateStamp))
                .compose(RxUtil.applySchedulers())
    }
}
