/*
 * Describes a service outlet read from JSON: name, contact, address, coordinates, distance, url
 * and state. Setters are private, so only deserialization fills it, and being Serializable it can
 * be stored or passed whole.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ServiceOutlet : Serializable {
    @SerializedName("accountId")
    var accountId: Int = 0
        private set

    @SerializedName("area")
    var address: String? = null
        private set

    @SerializedName("phone")
    var phone: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("contactsName")
    var contactsName: String? = null
        private set

    /**
     * Coordinates default to 0.0, so a missing value looks the same as a real zero.
     */
    @SerializedName("la")
    var la: Double = 0.0
        private set

    @SerializedName("lo")
    var lo: Double = 0.0
        private set

    @SerializedName("netId")
    var netId: Int = 0
        private set

    @SerializedName("distance")
    var distance: Double = 0.0
        private set

    @SerializedName("url")
    var url: String? = null
        private set

    @SerializedName("state")
    var state: Int = 0
        private set
}
