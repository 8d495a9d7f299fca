/*
 * Groups one day's ride records under a date value. Both fields stay null when their key is
 * absent, and the list is mutable.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class OneDayRideRecord{

    /**
     * date : 1534435200000
     * rideLogList : [{"distance":1.11,"timeStamp":1534474564000},{"distance":1.11,"timeStamp":1534474564000}]
     */
    @SerializedName("date")
    val date: Long? = null
    @SerializedName("rideLogList")
    val rideRecords: MutableList<RideRecord>? = null


}
