/*
 * Raw response of a parameter query, values per key, failed keys.
 */
package com.norrerix.smartbike.ble.bean

data class QueryParamResult(
    val originResponse: String?,
    val successes: Map<String, String>, // 成功的key和value
    val failed: List<String>, // 失败的
)
