/*
 * Parsed reply to a command. success defaults to 0, so an absent key reads as failure.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class CommandRes{

    // 1 成功，0失败
    @SerializedName("success")
    val success: Int = 0  // 1 成功，0失败

    @SerializedName("message")
    val message: String? = null  // 描述信息


}
