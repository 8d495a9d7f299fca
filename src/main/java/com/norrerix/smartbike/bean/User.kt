/*
 * Holds a user profile and account state parsed by Gson into read-only properties. Several
 * property names differ from their JSON keys (imageUrl, money, mail, idNO, nameAuth), so a
 * property can be renamed without touching the JSON, but each annotation must keep matching the
 * server key.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("accountId")
    var accountId: Int = 0
        private set

    @SerializedName("imageUrl")
    var avatarUrl: String? = null
        private set

    /**
     * The money key fills balance, a Double that stays 0.0 when the key is absent; depositMoney
     * behaves the same way.
     */
    @SerializedName("money")
    var balance: Double = 0.toDouble()
        private set

    @SerializedName("birthDay")
    var birthDay: String? = null
        private set

    @SerializedName("countrycode")
    var countryCode: String? = null
        private set

    @SerializedName("depositMoney")
    var depositMoney: Double = 0.toDouble()
        private set

    @SerializedName("depositState")
    var depositState: Int = 0
        private set

    @SerializedName("mail")
    var email: String? = null
        private set

    @SerializedName("idNO")
    var idCardNumber: String? = null
        private set

    /**
     * A missing nameAuth key leaves false.
     */
    @SerializedName("nameAuth")
    var isNameAuth: Boolean = false
        private set

    @SerializedName("joinTime")
    var joinTime: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("phone")
    var phone: String? = null
        private set

    @SerializedName("remark")
    var remark: String? = null
        private set

    @SerializedName("sex")
    var sex: String? = null
        private set

    @SerializedName("token")
    var token: String? = null
        private set

    @SerializedName("updateTime")
    var updateTime: String? = null
        private set

    /**
     * userId is a String here, while accountId is an Int and SimPayRecord and TransactionLog keep
     * userId as an Int.
     */
    @SerializedName("userId")
    var userId: String? = null
        private set

    @SerializedName("userImageId")
    var userImageId: String? = null
        private set
}
