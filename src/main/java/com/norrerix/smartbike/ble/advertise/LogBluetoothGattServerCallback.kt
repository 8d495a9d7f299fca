/*
 * Answers the GATT server's requests from connected clients and logs each one. Every read and
 * write gets GATT_SUCCESS. Characteristic reads return the stored value, characteristic writes are
 * acknowledged with no data, and descriptor writes echo the written bytes. BleAdvertiseClient must
 * set gattServer right after opening the server, because each handler responds through it.
 */
package com.norrerix.smartbike.ble.advertise

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService

import com.norrerix.smartbike.log.Logger

class LogBluetoothGattServerCallback(
    private val characterNotify: BluetoothGattCharacteristic
) : BluetoothGattServerCallback() {
    /**
     * A request handled before this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var gattServer: BluetoothGattServer;
    private val TAG = javaClass.simpleName

    /**
     * Replaced on every connection state change, disconnects included, so it holds the last device
     * reported.
     */
    var bluetoothDevice: BluetoothDevice? = null

    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        bluetoothDevice = device;
        Logger.d("BleServer", "onConnectionStateChange:${device} ${status} ${newState}")
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        Logger.d("BleServer", "service added")
    }

    override fun onCharacteristicReadRequest(
        device: BluetoothDevice,
        requestId: Int,
        offset: Int,
        characteristic: BluetoothGattCharacteristic
    ) {
        super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
        gattServer.apply {
            // The response carries the characteristic's current value together with the requested
            // offset.
            sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.value)

        }
        Logger.d("BleServer", "onCharacteristicReadRequest")
    }

    /**
     * @param device     设备
     * @param requestId  请求id
     * @param characteristic  需要写入的特征
     * @param preparedWrite
     * @param responseNeeded
     * @param offset 偏移量
     * @param value 要写入的实际值
     */
    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onCharacteristicWriteRequest(
            device,
            requestId,
            characteristic,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )
        // Sent whether or not responseNeeded is true. The written value is only logged here and is
        // not stored on the characteristic.
        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
        // An empty write logs null.
        Logger.d("BleServer", "onCharacteristicWriteRequest" + value.firstOrNull()?.toInt())
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        Logger.i(TAG, "onNotificationSent: ")
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        super.onMtuChanged(device, mtu)
    }

    override fun onDescriptorReadRequest(
        device: BluetoothDevice,
        requestId: Int,
        offset: Int,
        descriptor: BluetoothGattDescriptor
    ) {
        super.onDescriptorReadRequest(device, requestId, offset, descriptor)
        gattServer.apply {
            // A descriptor read is answered with the descriptor's own value.
            sendResponse(
                device,
                requestId,
                BluetoothGatt.GATT_SUCCESS,
                offset,
                descriptor.value
            )
        }
        Logger.d("BleServer", "onDescriptorReadRequest")
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onDescriptorWriteRequest(
            device,
            requestId,
            descriptor,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )
        gattServer.apply {
            // The written bytes go back in the response; this handler does not assign them to the
            // descriptor.
            sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
        }
        Logger.d("BleServer", "onDescriptorWriteRequest")
    }

    override fun onExecuteWrite(device: BluetoothDevice, requestId: Int, execute: Boolean) {
        super.onExecuteWrite(device, requestId, execute)
        Logger.d("BleServer", "onExecuteWrite")
    }
}
