package com.norrerix.smartbike.network

import com.google.gson.annotations.SerializedName
import com.norrerix.smartbike.config.Constant

/**
 * Envelope of every JSON call: {"code": 1, "message": "...", "data": ...}. Any code other than
 * Constant.ErrCode.SUCCESS is an error; -1002 means the token is unknown.
 */
class UResponse<T> {

    @SerializedName("code")
    val errCode: Int = 0
    @SerializedName("message")
    private val msg: String? = null
    @SerializedName("data")
    val data: T? = null

    val message: String
        get() = msg ?: ""

    val isError: Boolean
        get() = errCode != Constant.ErrCode.SUCCESS
}
