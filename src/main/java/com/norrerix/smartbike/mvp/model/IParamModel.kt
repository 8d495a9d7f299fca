/*
 * Reads and writes named parameters of a machine. Queries pass parameter names, and settings pass
 * key/value pairs. Results come back as QueryParamResult and SetParamResult.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.ble.bean.QueryParamResult
import com.norrerix.smartbike.ble.bean.SetParamResult
import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

/**
 * Implementations that don't override these methods deliver UnsupportedOperationException through
 * onError instead of throwing at the call site.
 */
interface IParamModel {

    /**
     * params is a vararg, so a call with no names still compiles. The default fails on
     * subscription either way.
     */
    fun queryParam(machineNO: String, vararg params: String): Observable<QueryParamResult> {
        return Observable
                .error<QueryParamResult>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    /**
     * Each Pair is a key and the value to set for it.
     */
    fun setParam(machineNO: String, vararg keyValues: Pair<String, String>): Observable<SetParamResult> {
        return Observable
                .error<SetParamResult>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }
}
