/*
 * Raw response of a parameter write, keys that succeeded, keys that failed.
 */
package com.norrerix.smartbike.ble.bean

data class SetParamResult(
    val originResponse: String?,
    val successes: List<String>, // 成功的key
    val failed: List<String>, // 失败的
)
