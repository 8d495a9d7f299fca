package com.norrerix.smartbike.pay.wxpay

import com.google.gson.annotations.SerializedName

/**
 * A WeChat order made by the server, the fields of the PayReq to send.
 */
class Pay {
    @SerializedName("prepayid")
    var prepayid: String? = null
    @SerializedName("noncestr")
    var noncestr: String? = null
    @SerializedName("time")
    var time: String? = null
    @SerializedName("package")
    var wxPackage: String? = null
    @SerializedName("sign")
    var sign: String? = null
}
