/*
 * Ride totals from JSON, with mile and speed formatted for display.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class RideStatistics {
    @SerializedName("machineNo")
    var machineNo: String? = null

    @SerializedName("mile")
    var mile: Double = 0.0

    @SerializedName("speed")
    var speed: Double = 0.0

    @SerializedName("rideTime")
    var rideTime: String? = null

    /**
     * Computed once on first read, so later changes to mile are not reflected; 3.14159 shows as
     * 3.1.
     */
    val displayMile: String by lazy { String.format("%.1f", mile) }
    val displaySpeed: String by lazy { String.format("%.1f", speed) }
}
