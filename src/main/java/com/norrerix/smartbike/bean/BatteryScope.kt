/*
 * One voltage band of a battery scheme, with the percent and mileage left in that band. It is
 * Serializable because BindInfo, itself Serializable, holds a list of these.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BatteryScope : Serializable {

    /**
     * batteryScopeId : 1359
     * schemeId : 8
     * maxVoltage : 3.30
     * percentLeft : 0
     * mileLeft : 0
     * minVoltage : 0.00
     */

    @SerializedName("batteryScopeId")
    val batteryScopeId: Int = 0
    @SerializedName("schemeId")
    val schemeId: Int = 0
    @SerializedName("maxVoltage")
    val maxVoltage: Float = 0.toFloat()
    @SerializedName("percentLeft")
    val percentLeft: Int = 0
    @SerializedName("mileLeft")
    val mileLeft: Int = 0
    /**
     * BatteryPlan sorts and matches bands on this value alone.
     */
    @SerializedName("minVoltage")
    val minVoltage: Float = 0.toFloat()


}
