/*
 * Asks the server for the account flags of a phone, country code or mail address, with the shared
 * scheduling applied.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 描述：账号标识模型
 */
object AccountFlagsModel {
    /**
     * Any of the three identifiers may be null and is passed to the request as is.
     */
    fun getAccountFlags(phone: String?, countryCode: String?, mail: String?): Observable<AccountFlags> {
        return RxUtil.requestNetwork(RetrofitClient.client.getAccountFlags(phone, countryCode, mail))
                .compose(RxUtil.applySchedulers())
    }
}
