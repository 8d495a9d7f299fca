/*
 * Makes the SIM plan calls: packages for a machine, payment records, SIM info and a payment order.
 * Each one uses the global token, RxUtil.requestNetwork and the shared schedulers.
 * getExpireSimInfo builds on getSimInfo instead of making a separate request.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.bean.SimPackage
import com.norrerix.smartbike.bean.SimPayRecord
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.pay.wxpay.Pay
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object SimPackageModel {

    /**
     * machineNO is nullable and passed through unchanged.
     */
    fun getSimPackage(machineNO: String?):Observable<List<SimPackage>>{
        return RxUtil.requestNetwork(RetrofitClient.client.getSimPackage(Glob.token,machineNO))
                .compose(RxUtil.applySchedulers())
    }

    fun getSimPayRecord():Observable<List<SimPayRecord>>{
        return RxUtil.requestNetwork(RetrofitClient.client.getSimPay(Glob.token))
                .compose(RxUtil.applySchedulers())
    }

    fun getSimInfo():Observable<List<SimInfo>>{
        return RxUtil.requestNetwork(RetrofitClient.client.getSimInfo(Glob.token))
                .compose(RxUtil.applySchedulers())
    }

    fun getExpireSimInfo():Observable<List<SimInfo>>{
        // The inner it is each SimInfo, shadowing the list. Only entries in the OUT_OF_SERVICE
        // state are kept, so an empty list means none are out of service.
        return getSimInfo().map { it.filter { it.state == Constant.SimState.OUT_OF_SERVICE } }
    }

    fun createWxOrder(machineNO: String?, feeId: Int):Observable<Pay>{
        // The two trailing 1 arguments are fixed for every order; only the machine and feeId vary.
        return RxUtil.requestNetwork(RetrofitClient.client.createWxOrder(Glob.token,machineNO,feeId,1,1))
                .compose(RxUtil.applySchedulers())
    }
}
