/*
 * Carries one alarm message parsed by Gson. It implements Serializable so the whole object can go
 * through Java serialization.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AlarmMsg : Serializable{

    /**
     * createTime : 2017-08-09 18:42:23.000
     * createTimeST : 1502274143000
     * isRead : false
     * msgId : 8150173
     */
    @SerializedName("adress")
    val address: String? = null

    /**
     * lon/lat and the C-suffixed lonC/latC are separate JSON keys. All four default to 0.0, so a
     * missing position reads as 0,0.
     */
    @SerializedName("lon")
    val lon: Double = 0.toDouble()
    /**
     * This is the only var here, so a message can be marked read in memory after parsing.
     */
    @SerializedName("isRead")
    var isRead: Boolean = false
    @SerializedName("machineNo")
    val machineNo: String? = null
    @SerializedName("msgId")
    val msgId: String? = null
    @SerializedName("type")
    val type: Int = 0
    @SerializedName("lonC")
    val lonC: Double = 0.toDouble()
    @SerializedName("latC")
    val latC: Double = 0.toDouble()
    @SerializedName("lat")
    val lat: Double = 0.toDouble()
    /**
     * This is a boxed Long, so an absent createTimeST stays null instead of becoming 0.
     */
    @SerializedName("createTimeST")
    val createTimeST: Long? = null
    @SerializedName("createTime")
    val createTime: String? = null
    @SerializedName("message")
    val message: String? = null


}
