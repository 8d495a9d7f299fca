/*
 * Logs the result of a startAdvertising request, as given to BleAdvertiseClient. On success it
 * logs the settings in effect. On failure it logs the raw error code and then a message for each
 * known code.
 */
package com.norrerix.smartbike.ble.advertise

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.util.Log

import com.norrerix.smartbike.log.Logger

class LogAdvertiseCallback(private val context: Context) : AdvertiseCallback() {
    private val TAG = javaClass.simpleName
    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        super.onStartSuccess(settingsInEffect)
        Logger.d(
            TAG,
            "onStartSuccess TxPowerLv=" + settingsInEffect.txPowerLevel + " mode=" + settingsInEffect.mode + " timeout=" + settingsInEffect.timeout
        )
        // The same success is logged a second time at error level with the whole settings object.
        Logger.e(TAG, "onStartSuccess settingsInEffect" + settingsInEffect)
    }

    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)
        // Goes to android.util.Log, not Logger. A code not listed below produces only this line.
        Log.e(TAG, "onStartFailure errorCode$errorCode")
        when (errorCode) {
            ADVERTISE_FAILED_DATA_TOO_LARGE -> {
                Logger.e(
                    TAG,
                    "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes."
                )
            }

            ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> {
                Logger.e(
                    TAG,
                    "Failed to start advertising because no advertising instance is available."
                )
            }

            ADVERTISE_FAILED_ALREADY_STARTED -> {
                Logger.e(
                    TAG,
                    "Failed to start advertising as the advertising is already started"
                )
            }

            ADVERTISE_FAILED_INTERNAL_ERROR -> {
                Logger.e(TAG, "Operation failed due to an internal error")
            }

            ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> {
                Logger.e(
                    TAG,
                    "This feature is not supported on this platform"
                )
            }
        }
    }

}
