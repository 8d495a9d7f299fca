/*
 * Holds the settings for one BLE advertisement: the service UUIDs, the name to show, whether it
 * accepts connections, its power and mode, and its payloads.
 */
package com.norrerix.smartbike.ble.advertise

import tbit.com.bleperipheral.ble.Uuid

data class AdvertiseConfig(val uuid: Uuid,
                           val displayName: String,
                           val connectAble: Boolean,
                           val txPowerLevel: Int, // 广播的功率
                           val advertiseMode: Int,// 广播的频率
                           val advertisingData: AdvertiseData,
                           val scanResponseData: AdvertiseData?)
