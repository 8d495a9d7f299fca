/*
 * Uploads and fetches insurance policy details for a vehicle through the server API, sending the
 * token from Glob with each request and composing it with RxUtil.applySchedulers().
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.Policy
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 功能描述：保单信息访问IModel
 */
object PolicyModel {

    /**
     * Each Policy field is sent as its own argument, in the order the client method takes them.
     * Adding a field means changing both this call and the request signature.
     */
    fun updatePolicyInfo(policy: Policy): Observable<Void> {
        return RxUtil.requestNetwork(RetrofitClient.client.updatePolicyInfo(
                Glob.token, policy.machineNo, policy.carBrand, policy.carModel,
                policy.dynamoNO, policy.name, policy.idCard, policy.phone, policy.carNO,
                policy.frameNO, policy.masterAddress, policy.carColor, policy.insuranceValidTime,
                policy.insuranceExpireTime, policy.carFee, policy.policyFee, policy.policyNO, policy.remark))
                .compose(RxUtil.applySchedulers())
    }

    /**
     * A null machineNo is passed to the request unchanged.
     */
    fun getPolicyByMachineNo(machineNo: String?): Observable<Policy> {
        return RxUtil.requestNetwork(RetrofitClient.client.getPolicyByMachineNo(Glob.token, machineNo))
                .compose(RxUtil.applySchedulers())
    }
}
