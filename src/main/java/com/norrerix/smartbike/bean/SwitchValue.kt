/*
 * Pairs a switch type code with its integer value under the switchType and switchValue JSON keys;
 * the companion names the known type codes and the two values.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class SwitchValue(
    @SerializedName("switchType") val type: String? = null,
    @SerializedName("switchValue") val switchValue: Int = 0
) {
    companion object {
        const val TYPE_VIBS = "VIBS"
        const val TYPE_MUTE = "MUTE"
        const val TYPE_OVER_SPEED_MUTE = "OSDMUTE"
        const val TYPE_OSDSWITCH = "OSDSWITCH"
        const val TYPE_WAS = "WAS"

        const val SWITCH_VALUE_CLOSE = 0
        const val SWITCH_VALUE_OPEN = 1
    }

    /**
     * True only for value 1; 0 or any other number, such as 2, reads as closed.
     */
    val isOpen: Boolean
        get() = switchValue == SWITCH_VALUE_OPEN

}
