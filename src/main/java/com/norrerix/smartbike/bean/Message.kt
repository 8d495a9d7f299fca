package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

/**
 * One device event message parsed by Gson, with two coordinate pairs and both a numeric timeStamp
 * and a text createTime.
 */
class Message{

    /**
     * content : 解除设防
     * type : 8
     * machineMsgId : 7259288
     * remark : 解除设防定位
     * timeStamp : 1492159196000
     */
    @SerializedName("remark")
    val remark: String? = null
    @SerializedName("content")
    val content: String? = null
    /**
     * lo/la and loC/laC are separate keys that default to 0.0, so an absent coordinate cannot be
     * told apart from 0.
     */
    @SerializedName("lo")
    val lo: Double = 0.toDouble()
    @SerializedName("machineMsgId")
    val machineMsgId: Int = 0
    @SerializedName("type")
    val type: Int = 0
    /**
     * This is a boxed Long that stays null when absent, unlike machineMsgId and type, which fall
     * back to 0.
     */
    @SerializedName("timeStamp")
    val timeStamp: Long? = null
    @SerializedName("machineNo")
    val machineNo: String? = null
    @SerializedName("la")
    val la: Double = 0.toDouble()
    @SerializedName("createTime")
    val createTime: String? = null // 2018-03-28 17:43:42.000
    @SerializedName("laC")
    val laC: Double = 0.toDouble()
    @SerializedName("loC")
    val loC: Double = 0.toDouble()


}
