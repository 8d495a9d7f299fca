/*
 * Pairs a machine number with the switch values Gson reads from the machineValueDTOS key.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class VehicleSwitchValue(
    @SerializedName("machineNo")
    val machineNo:String?=null,
    @SerializedName("machineValueDTOS")
    val switchValues: List<SwitchValue>?=null
) {
}
