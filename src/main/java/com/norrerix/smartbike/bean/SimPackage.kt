/*
 * Describes a SIM fee package parsed by Gson; money and type are primitives, so a missing key
 * leaves 0, while the boxed ids stay null.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class SimPackage {
    @SerializedName("accountId")
    var accountId: Int? = null
        private set

    @SerializedName("feeId")
    var feeId: Int? = null
        private set

    @SerializedName("money")
    var money: Float = 0.toFloat()
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("type")
    var type: Int = 0
        private set
}
