/*
 * Groups one day's device messages under a date; both fields stay null when absent.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class OneDayMessage{

    @SerializedName("date")
    val date: Long? = null
    @SerializedName("machineMsgs")
    val machineMsgs: MutableList<Message>? = null


}
