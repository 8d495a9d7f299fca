/*
 * Wraps three battery-plan requests: the scopes of a scheme, assigning a scheme to a machine, and
 * all plan infos of a machine. Each request is sent with Glob.token, goes through
 * RxUtil.requestNetwork and then RxUtil.applySchedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.BatteryPlanInfo
import com.norrerix.smartbike.bean.BatteryScope
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object BatteryPlanModel : IBatteryPlanModel {
    /**
     * This method has no override, so it is reachable through the object only and not through
     * IBatteryPlanModel.
     */
    fun getBatteryPlan(schemeId :Int): Observable<List<BatteryScope>> {
        return RxUtil.requestNetwork(RetrofitClient.client.getBatteryPlan(token = Glob.token,schemeId = schemeId))
            .compose(RxUtil.applySchedulers())
    }

    override fun setBatteryPlanInfo(machineNo: String?, schemeId: Int
    ): Observable<Unit> {
        // Glob.token is read when this method is called, and machineNo is passed on even when it
        // is null.
        return  RxUtil.requestNetwork(RetrofitClient.client.setBatteryPlanInfo(token = Glob.token, machineNo = machineNo, schemeId = schemeId))
            .compose(RxUtil.applySchedulers())
    }

    override fun getAllBatteryPlanInfo(
        machineNo: String?
    ): Observable<List<BatteryPlanInfo>> {
        return  RxUtil.requestNetwork(RetrofitClient.client.getAllBatteryPlanInfo(token = Glob.token,machineNo = machineNo))
            .compose(RxUtil.applySchedulers())
    }
}
