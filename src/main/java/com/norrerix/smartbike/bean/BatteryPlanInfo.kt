/*
 * Describes one battery scheme that can be chosen for a device, parsed by Gson.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class BatteryPlanInfo {

    /**
     * status : 0
     * createTime : null
     * name : C4S标准电池
     * schemeId : 8
     */

    @SerializedName("createTime")
    val createTime: String? = null
    @SerializedName("name")
    val name: String? = null
    @SerializedName("schemeId")
    val schemeId: Int = 0
    @SerializedName("status")
    val status: Int = 0  //1选中该计划，0没选中

    /**
     * Any nonzero status counts as bound, not only the value 1 noted on status.
     */
    val isBind: Boolean
        get() = status != 0


}
