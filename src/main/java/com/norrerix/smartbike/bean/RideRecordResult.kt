/*
 * Wraps the daymile list, which stays empty when the key is absent.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class RideRecordResult {
    @SerializedName("daymile")
    val daymile: List<OneDayRideRecord> = emptyList()
}
