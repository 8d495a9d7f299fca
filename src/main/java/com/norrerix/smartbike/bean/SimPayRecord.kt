/*
 * Holds one SIM payment record mapped from JSON by Gson, with public setters so callers can also
 * fill or change it directly.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class SimPayRecord {
    @SerializedName("accountId")
    var accountId: Int = 0

    @SerializedName("machineNo")
    var machineNo: String? = null

    @SerializedName("money")
    var money: Float = 0.toFloat()

    @SerializedName("orderNo")
    var orderNo: String? = null

    @SerializedName("payTime")
    var payTime: String? = null

    @SerializedName("remark")
    var remark: String? = null

    @SerializedName("simNo")
    var simNo: String? = null

    @SerializedName("state")
    var state: Int = 0

    @SerializedName("updateTime")
    var updateTime: String? = null

    @SerializedName("userId")
    var userId: Int = 0

    /**
     * Lists all ten fields, in an order unlike the declarations, for logging; nullable strings
     * print as the text null.
     */
    override fun toString(): String {
        return "SimPayRecord(accountId=$accountId, money=$money, updateTime=$updateTime, payTime=$payTime, state=$state, userId=$userId, machineNo=$machineNo, simNo=$simNo, orderNo=$orderNo, remark=$remark)"
    }
}
