/*
 * Holds a vehicle's machine number, SIM details, colour, type, brand, price and two time strings
 * as Gson reads them from JSON. Each property is null when its key is absent, and as a data class
 * its equality and hashing cover all nine properties.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

data class VehicleDetail(
    @SerializedName("machineNo")
    var machineNo: String? = null,
    @SerializedName("simNo")
    var simNo: String? = null,
    @SerializedName("simServiceStatus")
    var simServiceStatus: Int? = null,
    @SerializedName("carColor")
    var carColor: String? = null,
    @SerializedName("carType")
    var carType: Int? = null,
    @SerializedName("carBrand")
    var carBrand: String? = null,
    @SerializedName("price")
    val price:Double?=null,
    @SerializedName("buyTime")
    val buyTime:String?=null,
    @SerializedName("managerTime")
    val managerTime:String?=null
)
