package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Which sign-in ways the account has: a password and/or an auth code.
 */
class AccountFlags : Serializable {
    @SerializedName("psdFlag")
    var psdFlag: Boolean = false
        private set
    @SerializedName("authCodeFlag")
    var authCodeFlag: Boolean = false
        private set
}
