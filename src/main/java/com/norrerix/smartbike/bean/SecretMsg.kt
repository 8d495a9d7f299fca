/*
 * Read-only, Serializable pair of a Long dateStamp and a secret string filled from JSON.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SecretMsg: Serializable {
    @SerializedName("dateStamp")
    var dateStamp: Long = 0L
        private set
    @SerializedName("secret")
    var secret: String? = null
        private set
}
