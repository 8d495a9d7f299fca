/*
 * Requests a machine's track points over a time range and its ride records page by page. Each
 * request sends the global token and the map factory's type to the Retrofit client, then goes
 * through RxUtil.requestNetwork and RxUtil's schedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.RideRecordResult
import com.norrerix.smartbike.bean.TrackPoint
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.PageResponse
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

object HistoryModel{

    /**
     * The token and map type are read when this method is called, not when the returned Observable
     * is subscribed.
     */
    fun getHistory(machineNo: String?, startTime: Long?, endTime: Long?):Observable<List<TrackPoint>>{
        return RxUtil
                .requestNetwork(RetrofitClient
                        .client.getHistory(Glob.token, machineNo, startTime, endTime, FlavorConfig.mapFactory.type))
                .compose(RxUtil.applySchedulers())
    }

    fun getRideRecord(machineNo: String?, pageNO: Int, rowCount: Int):Observable<PageResponse<RideRecordResult>>{
        return RxUtil
                .requestNetwork(RetrofitClient
                        .client.getRideRecord(Glob.token, machineNo, pageNO, rowCount, FlavorConfig.mapFactory.type))
                .compose(RxUtil.applySchedulers())
    }
}
