/*
 * Describes one ride read from JSON: addresses, times, distance, speed, ride time and coordinates.
 * Setters are private, so only Gson's reflection fills it, and Serializable lets a record be
 * stored or passed whole.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RideRecord: Serializable {
    @SerializedName("sArea")
    var startAddress: String? = null
        private set

    @SerializedName("eArea")
    var endAddress: String? = null
        private set

    @SerializedName("startTime")
    var startTime: Long? = null
        private set

    @SerializedName("endTime")
    var endTime: Long? = null
        private set

    @SerializedName("mile")
    var mile: Float = 0f
        private set

    @SerializedName("speed")
    var speed: Float = 0f
        private set

    @SerializedName("machineNo")
    var machineNo: String? = null
        private set

    @SerializedName("rideTime")
    var rideTime: String? = null
        private set
    /**
     * Coordinates are Double? and stay null when omitted, whereas mile and speed fall back to 0.
     */
    @SerializedName("sLa")
    var sLa: Double? = null
        private set
    @SerializedName("sLo")
    var sLo: Double? = null
        private set
    @SerializedName("eLa")
    var eLa: Double? = null
        private set
    @SerializedName("eLo")
    var eLo: Double? = null
        private set
}
