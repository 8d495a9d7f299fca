/*
 * Wraps the daily groups of device messages returned under the daymile key.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class MessageResult{

    @SerializedName("daymile")
    val daymile: List<OneDayMessage> = emptyList()


}
