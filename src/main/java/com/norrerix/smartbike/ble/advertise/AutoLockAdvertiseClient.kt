/*
 * Starts a connectable BLE advertisement whose name is derived from a machine's secret key. The
 * public call subscribes to the key lookup. A key that arrives is hashed into a short Base64 name
 * and built into an AdvertiseConfig, which is handed to the base class before advertising is
 * restarted. stopAdvertise disposes the lookup's Disposable, so stopping also cancels a lookup
 * still in flight.
 */
package com.norrerix.smartbike.ble.advertise

import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.util.Base64
import android.util.Log
import com.norrerix.smartbike.log.Logger
import com.norrerix.smartbike.mvp.model.SecretKeyModel
import com.norrerix.smartbike.utils.EncryptUtils
import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import tbit.com.bleperipheral.ble.Uuid

class AutoLockAdvertiseClient(context: Context) : BleAdvertiseClient(context, LogAdvertiseCallback(context)) {


    /**
     * Subscription to the key lookup, or null when none is held; stopAdvertise clears it.
     */
    private var getDisplayNameDisposable: Disposable? = null

    /**
     * The standard 16-bit descriptor 0x2902 (Client Characteristic Configuration), written in full
     * form on the Bluetooth base UUID.
     */
    private val CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Short UUIDs in the same base form, passed with the descriptor into Uuid by createBleConfig.
     */
    private val UUID_LOST_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    private val UUID_LOST_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    private val UUID_LOST_ENABLE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")

    // 广播名为密钥MD5前8字节的Base64
    private fun getDisplayName(machineNo: String) {
        // An MD5 digest is 16 bytes, so taking 8 stays in range. Those 8 bytes encode to 12 Base64
        // characters ending in one '=', and NO_WRAP adds no newline. Errors are only logged, so
        // advertising never starts.
        getDisplayNameDisposable = SecretKeyModel.getSecretKey(machineNo).subscribeBy(
                onError = {
                    Log.e("AutoLockAdvertiseClient", "start advertiser failed")
                },
                onNext = {
                    val bytes = ByteUtil.stringToBytes(it)
                    val resultBytes = EncryptUtils.encryptMD5(bytes.toByteArray())
                    val base64Bytes = Base64.encode(resultBytes.toList().subList(0, 8).toByteArray(),
                            Base64.NO_WRAP)
                    startAdvertiserImpl(String(base64Bytes).trim())
                })
    }

    private fun startAdvertiserImpl(displayName: String) {
        val config = createBleConfig(displayName)
        setBleConfig(config)

        // Stops any running advertisement before starting with the new config; this override also
        // disposes the key subscription.
        stopAdvertise()
        startAdvertise(0)
    }

    /**
     * Cancels the key lookup first so that a late key cannot restart advertising after the caller
     * has stopped it.
     */
    override fun stopAdvertise() {
        getDisplayNameDisposable?.run {
            takeIf { !it.isDisposed }?.dispose()
        }
        getDisplayNameDisposable = null
        super.stopAdvertise()
    }

    /**
     * Neither payload carries TX power, service UUIDs, service data or manufacturer data.
     */
    private fun createBleConfig(displayName: String): AdvertiseConfig {
        // The name goes in both the advertisement and the scan response.
        return AdvertiseConfig(uuid = Uuid(
                UUID_LOST_SERVICE,
                UUID_LOST_WRITE,
                UUID_LOST_ENABLE,
                CLIENT_CHARACTERISTIC_CONFIG),
                displayName = displayName,
                connectAble = true,
                txPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM,
                advertiseMode = AdvertiseSettings.ADVERTISE_MODE_LOW_POWER,
                advertisingData = AdvertiseData(
                        includeDeviceName = true,
                        includeTxPowerLevel = false,
                        serviceData = null,
                        manufacturerData = null,
                        serviceUUIDs = null
                ),
                scanResponseData = AdvertiseData(
                        includeDeviceName = true,
                        includeTxPowerLevel = false,
                        serviceData = null,
                        manufacturerData = null,
                        serviceUUIDs = null
                )
        ).also {
            Logger.d("AutoLockAdvertiseClient", "createBleConfig $it")
        }
    }


    /**
     * Returns at once; advertising begins only when the key lookup emits.
     */
    fun startAdvertiser(machineNo: String) {
        getDisplayName(machineNo)
    }

}
