/*
 * Holds a SIM card record that Gson parses from the JSON keys named in each annotation; Gson
 * writes the backing fields directly, so the private setters leave other code read-only access.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class SimInfo {
    @SerializedName("activeTime")
    var activeTime: String? = null
        private set

    @SerializedName("expireTime")
    var expireTime: String? = null
        private set

    @SerializedName("flow")
    var flow: String? = null
        private set

    @SerializedName("iccid")
    var iccid: String? = null
        private set

    @SerializedName("imsi")
    var imsi: String? = null
        private set

    @SerializedName("machineNo")
    var machineNo: String? = null
        private set

    @SerializedName("simNo")
    var simNo: String? = null
        private set

    /**
     * Boxed Int, so a missing state key reads as null rather than 0.
     */
    @SerializedName("state")
    var state: Int? = null
        private set

    @SerializedName("type")
    var type: String? = null
        private set
}
