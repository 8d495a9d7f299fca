/*
 * Gives the base class a raw parameter string, or builds one from pairs as key=value joined by
 * semicolons. For example, ("a","1") and ("b","2") give "a=1;b=2". The result is returned
 * unchanged.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.ble.bean.SetParamResult

class BleParamSetOnSubscribe(private val stringValue: String) : AbsBleParamSetOnSubscribe<SetParamResult>() {

    override fun getStringValue() = stringValue

    constructor(vararg keyValues: Pair<String, String>) : this(keyValues.joinToString(";"){
        "${it.first}=${it.second}"
    })

    override val errorMsg: String = "ble set failed"

    override fun onGetValue(result: SetParamResult): SetParamResult {
        return result
    }
}
