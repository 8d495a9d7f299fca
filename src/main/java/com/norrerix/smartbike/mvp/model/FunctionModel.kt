/*
 * Fetches the machine function list by sending the global token to the Retrofit client, then
 * passing it through RxUtil.requestNetwork and RxUtil's schedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.MachineFunction
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

object FunctionModel{

    fun getFunctions(): Observable<List<MachineFunction>> {
        return RxUtil
                .requestNetwork(RetrofitClient
                        .client.getFunctions(Glob.token))
                .compose(RxUtil.applySchedulers())
    }
}
