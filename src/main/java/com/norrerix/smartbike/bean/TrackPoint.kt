/*
 * Holds one point of a recorded track, parsed by Gson into read-only properties; lat/lon and
 * latC/lonC are separate coordinate pairs.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class TrackPoint {
    @SerializedName("dir")
    var direction: Int = 0
        private set

    @SerializedName("dt")
    var dt: String? = null
        private set

    @SerializedName("exData")
    var exData: String? = null
        private set

    /**
     * A point whose JSON lacks lat and lon parses as 0.0, 0.0, not null.
     */
    @SerializedName("lat")
    var lat: Double = 0.toDouble()
        private set

    @SerializedName("latC")
    var latC: Double = 0.toDouble()
        private set

    @SerializedName("lon")
    var lon: Double = 0.toDouble()
        private set

    @SerializedName("lonC")
    var lonC: Double = 0.toDouble()
        private set

    /**
     * The JSON key is machineNO with a capital O, unlike the machineNo key used by the other
     * beans.
     */
    @SerializedName("machineNO")
    var machineNO: String? = null
        private set

    @SerializedName("pointType")
    var pointType: Int = 0
        private set

    @SerializedName("speed")
    var speed: Int = 0
        private set

    /**
     * Boxed Long, so an absent stamp stays null.
     */
    @SerializedName("stamp")
    var stamp: Long? = null
        private set
}
