/*
 * Runs the phone as a BLE peripheral: it advertises and hosts a single GATT service. The
 * constructor checks for BLE support, Bluetooth being switched on and an advertiser, and shows a
 * toast at the first check that fails. setBleConfig stores the config, stops any advertising,
 * renames the adapter and replaces the one service on a lazily opened GATT server. startAdvertise
 * then builds settings and packets from that stored config and hands them to the shared callback.
 * Calls must run in order: setBleConfig before startAdvertise, and destroy last.
 */
package com.norrerix.smartbike.ble.advertise

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast

import com.norrerix.smartbike.R

/**
 * The same advertiseCallback instance is given to both startAdvertising and stopAdvertising,
 * because the platform matches a stop to its start by that callback.
 */
open class BleAdvertiseClient(
    private val context: Context,
    private val advertiseCallback: AdvertiseCallback,
) {

    private lateinit var bluetoothManager: BluetoothManager
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null
    private var gattServer: BluetoothGattServer? = null
    /**
     * Lets stopAdvertise skip calling stopAdvertising when no start has been issued since the last
     * stop.
     */
    private var isStart: Boolean = false
    /**
     * Assigned only by setBleConfig, so startAdvertise or setServer before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var advertiseConfig: AdvertiseConfig

    init {
        initBLE()
    }

    /**
     * timeoutMillis goes straight to AdvertiseSettings.setTimeout, where 0 means no timeout and
     * Android accepts at most 180000 ms. A scan response is built only when the config has one;
     * otherwise null is passed.
     */
    fun startAdvertise(timeoutMillis: Int) {
        val advertiseData = createAdvertiseData(advertiseConfig.advertisingData)
        val scanResponseData = advertiseConfig.scanResponseData?.let {
            createAdvertiseData(it)
        }
        bluetoothLeAdvertiser?.startAdvertising(
            createAdvSettings(timeoutMillis),
            advertiseData,
            scanResponseData,
            advertiseCallback,
        )
        isStart = true
    }

    /**
     * Any exception from the platform is caught and printed, so destroy still goes on to close the
     * GATT server.
     */
    open fun stopAdvertise() {
        try {
            if (isStart) {
                bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
                isStart = false
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Advertising stops before the server closes. Setting gattServer to null makes the next
     * setBleConfig open a fresh server.
     */
    fun destroy() {
        stopAdvertise()
        try {
            gattServer?.clearServices()
            gattServer?.close()
            gattServer = null
        } catch (e: Exception) {
        }
    }

    /**
     * Advertising is stopped but not restarted, so the caller must call startAdvertise again for
     * the new config to be broadcast.
     */
    fun setBleConfig(advertiseConfig: AdvertiseConfig) {
        this.advertiseConfig = advertiseConfig
        stopAdvertise()
        setServer()
    }

    /**
     * Each failed check returns early and leaves the later fields unset. bluetoothManager is
     * assigned only once the BLE feature check passes, and openGattServer needs it.
     */
    private fun initBLE() {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.not_support_ble, Toast.LENGTH_SHORT).show()
            return
        }

        bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter == null) {
            Toast.makeText(context, R.string.not_support_bluetooth, Toast.LENGTH_SHORT).show()
            return
        }

        if (bluetoothAdapter?.isEnabled != true) {
            Toast.makeText(context, R.string.bluetooth_disable, Toast.LENGTH_SHORT).show()
            return
        }

        bluetoothLeAdvertiser = bluetoothAdapter?.bluetoothLeAdvertiser
        if (bluetoothLeAdvertiser == null) {
            Toast.makeText(
                context, R.string.not_support_bluetooth_advertiser, Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setServer() {
        // The renamed adapter is the name sent in packets whose includeDeviceName is true.
        bluetoothAdapter?.name = advertiseConfig.displayName
        val characterWrite = BluetoothGattCharacteristic(
            /*uuid = */advertiseConfig.uuid.SPS_RX_UUID,
            /*properties = */BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_READ,
            /*permissions = */BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        val characterNotify = BluetoothGattCharacteristic(
            /*uuid = */advertiseConfig.uuid.SPS_TX_UUID,
            /*properties = */BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            /*permissions = */BluetoothGattCharacteristic.PERMISSION_READ
        )

        // Descriptor for read notifications.
        val descriptorRead = BluetoothGattDescriptor(
            /*uuid = */advertiseConfig.uuid.SPS_NOTIFY_DESCRIPTOR,
            /*permissions = */BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        // Writes to this descriptor are answered by
        // LogBluetoothGattServerCallback.onDescriptorWriteRequest with the written bytes.
        characterNotify.addDescriptor(descriptorRead)

        // setup the advertise services
        val bluetoothGattService = BluetoothGattService(
            /*uuid = */advertiseConfig.uuid.SPS_SERVICE_UUID,
            /*serviceType = */BluetoothGattService.SERVICE_TYPE_PRIMARY
        )
        bluetoothGattService.addCharacteristic(characterWrite)
        bluetoothGattService.addCharacteristic(characterNotify)
        val bluetoothGattServer = getBluetoothGattServer(characterNotify)
        // clearServices removes the service added by an earlier setBleConfig, so repeated calls
        // leave only one service registered.
        bluetoothGattServer.clearServices()
        bluetoothGattServer.addService(bluetoothGattService)
    }

    /**
     * Opens the server only once. Later calls ignore the characterNotify they are given, so the
     * callback keeps the first one. The callback gets the server before any request can reach it.
     */
    private fun getBluetoothGattServer(characterNotify: BluetoothGattCharacteristic): BluetoothGattServer {
        if (gattServer != null) {
            return gattServer!!
        }
        val bluetoothGattServerCallback = LogBluetoothGattServerCallback(characterNotify)
        val result =
            bluetoothManager.openGattServer(context, bluetoothGattServerCallback)
        bluetoothGattServerCallback.gattServer = result
        gattServer = result
        return result
    }

    /**
     * Connectable, power level and mode come from the config; only the timeout changes from one
     * call to the next.
     */
    private fun createAdvSettings(timeout: Int): AdvertiseSettings {
        return AdvertiseSettings.Builder().apply {
            setConnectable(advertiseConfig.connectAble)
            setTxPowerLevel(advertiseConfig.txPowerLevel)
            setAdvertiseMode(advertiseConfig.advertiseMode)
            setTimeout(timeout)
        }.build()
    }

    /**
     * Converts the app's AdvertiseData into the platform class of the same name, hence the fully
     * qualified name. Null lists add nothing. Service data pairs are a UUID and bytes, and
     * manufacturer pairs are an id and bytes.
     */
    private fun createAdvertiseData(advertiseData: AdvertiseData): android.bluetooth.le.AdvertiseData {
        return android.bluetooth.le.AdvertiseData.Builder().apply {
            setIncludeDeviceName(advertiseData.includeDeviceName)
            setIncludeTxPowerLevel(advertiseData.includeTxPowerLevel)
            advertiseData.serviceUUIDs?.forEach {
                addServiceUuid(it)
            }
            advertiseData.serviceData?.forEach {
                addServiceData(it.first, it.second)
            }
            advertiseData.manufacturerData?.forEach {
                addManufacturerData(it.first, it.second)
            }
        }.build()
    }
}
