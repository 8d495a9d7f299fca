/*
 * Holds one account transaction parsed by Gson, with public setters and a toString for logs.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class TransactionLog {
    @SerializedName("accountId")
    var accountId: Int = 0

    @SerializedName("extraInfo")
    var extraInfo: String? = null

    @SerializedName("money")
    var money: Float = 0.toFloat()

    @SerializedName("operaTime")
    var operaTime: String? = null

    @SerializedName("remark")
    var remark: String? = null

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("userId")
    var userId: Int = 0

    /**
     * Wraps the fields in braces and puts single quotes only around operaTime and remark, so a
     * null remark prints as 'null' while a null extraInfo prints bare as null.
     */
    override fun toString(): String {
        return "TransactionLog{" +
                "accountId=" + accountId +
                ", money=" + money +
                ", operaTime='" + operaTime + '\''.toString() +
                ", remark='" + remark + '\''.toString() +
                ", type=" + type +
                ", userId=" + userId +
                ", extraInfo=" + extraInfo +
                '}'.toString()
    }
}
