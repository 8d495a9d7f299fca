/*
 * Wraps the service-outlet lookup and search calls. Each call sends the global token, the map type
 * from the flavour config and the caller's location. The calls go through RxUtil.requestNetwork
 * and the shared schedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object ServiceOutletModel {

    /**
     * distance defaults to null and is passed through as given, so leaving it out sends no radius.
     */
    fun getServiceOutlets(machineNo:String?, la:Double , lo:Double, distance:Int? = null):Observable<List<ServiceOutlet>>{
        // The same map type is sent as both source and target, so coordinates go in and come back
        // in the app's own map system.
        val type = FlavorConfig.mapFactory.type
        return RxUtil.requestNetwork(RetrofitClient.client.getServiceOutlets(
                token = Glob.token,
                machineNo = machineNo,
                la = la,
                lo = lo,
                fromMapType = type,
                toMapType = type,
                distance = distance))
                .compose(RxUtil.applySchedulers())
    }

    /**
     * Unlike getServiceOutlets, the coordinates may be null here, so a search can run on the name
     * alone.
     */
    fun searchServiceOutlets(machineNo:String?, name:String, la:Double? , lo:Double?, distance:Int? = null):Observable<List<ServiceOutlet>>{
        val type = FlavorConfig.mapFactory.type
        return RxUtil.requestNetwork(RetrofitClient.client.searchServiceOutlets(
                token = Glob.token,
                machineNo = machineNo,
                la = la,
                lo = lo,
                name = name,
                fromMapType = type,
                toMapType = type,
                distance = distance))
                .compose(RxUtil.applySchedulers())
    }
}
