/*
 * Holds one user's stored setting for a switch, parsed by Gson.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class UserSwitchStatus {
    @SerializedName("remark")
    var remark: String? = null
        private set

    @SerializedName("updateTime")
    var updateTime: String? = null
        private set

    @SerializedName("userId")
    var userId: Int? = null
        private set

    @SerializedName("userswitchId")
    var userSwitchId: Int? = null
        private set

    /**
     * -1 marks a switchType that is absent from the JSON, since Gson overwrites this field only
     * when the key is present.
     */
    @SerializedName("switchType")
    val switchType: Int = -1

    @SerializedName("switchValue")
    val switchValue: Int = -1
}
