/*
 * Exception for a failed Bluetooth operation, carrying the numeric code and an optional message;
 * both are also folded into the exception message.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.R
import com.norrerix.smartbike.utils.ResUtil

class BleError(var errCode: Int, var errMsg: String?) : Exception("errCode: $errCode errMsg: $errMsg") {

    /**
     * This value is recomputed on each read. Listed codes map to their own string resources, so
     * -1001 yields R.string.ble_not_opened, while any other code, such as -5, is formatted into
     * ble_failed_with_code.
     */
    val errType: String
        get() = when (errCode) {
            -2 -> ResUtil.getString(R.string.timeout)
            -1 -> ResUtil.getString(R.string.ble_failed)
            -1001 -> ResUtil.getString(R.string.ble_not_opened)
            -1002 -> ResUtil.getString(R.string.ble_not_supported)
            -1004 -> ResUtil.getString(R.string.ble_disconnected)
            -2002 -> ResUtil.getString(R.string.device_not_founded)
            -3001 -> ResUtil.getString(R.string.illegal_command)
            -3002 -> ResUtil.getString(R.string.motion_state)
            -8001 -> ResUtil.getString(R.string.illegal_key)
            else -> ResUtil.getString(R.string.ble_failed_with_code,errCode)
        }
}
