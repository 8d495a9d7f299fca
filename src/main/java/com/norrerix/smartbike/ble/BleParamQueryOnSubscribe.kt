/*
 * Gives the base class the parameter names joined by semicolons and returns its parsed result
 * unchanged; for example, params "a" and "b" give "a;b".
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.ble.bean.QueryParamResult

class BleParamQueryOnSubscribe(private vararg val params: String) : AbsBleParamQueryOnSubscribe<QueryParamResult>() {

    override fun getStringValue() = params.joinToString(";")

    override val errorMsg: String = "ble query failed"

    override fun onGetValue(result: QueryParamResult): QueryParamResult {
        return result
    }
}
