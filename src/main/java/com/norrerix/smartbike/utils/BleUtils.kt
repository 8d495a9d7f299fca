package com.norrerix.smartbike.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager

object BleUtils {

    fun checkIfSupportBle(context: Context?): Boolean =
            context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true

    /**
     * The device's Bluetooth adapter, null on a device without Bluetooth.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getAdapter(context: Context?) = BluetoothAdapter.getDefaultAdapter()
}
