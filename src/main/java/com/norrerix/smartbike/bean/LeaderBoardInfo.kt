/*
 * One leaderboard row parsed by Gson, with identity fields for display plus distance and ride
 * time.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class LeaderBoardInfo{

    /**
     * remark : 222
     * countrycode : +8601
     * dateStamp : 1542038400000
     * mile : 345.55
     * time : 368
     * imageId : 5bbd87365b4148dbb6d95d9a60d94d6a
     */

    @SerializedName("remark")
    val remark: String? = null
    @SerializedName("countrycode")
    val countryCode: String? = null
    @SerializedName("machineNo")
    val machineNo: String? = null
    @SerializedName("mail")
    val email: String? = null
    /**
     * showName, phone, mail and machineNo are all nullable, and any of them may be absent.
     */
    @SerializedName("showName")
    val showName: String? = null
    /**
     * This is boxed, so an absent dateStamp stays null instead of 0.
     */
    @SerializedName("dateStamp")
    val dateStamp: Long? = null
    @SerializedName("phone")
    val phone: String? = null


    @SerializedName("mile")
    val mile: Float = 0.toFloat()   //单位米
    @SerializedName("time")
    val time: Int = 0  //单位分钟
    @SerializedName("imageId")
    val imageId: String? = null


}
