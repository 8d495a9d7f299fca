/*
 * Builds the value for set command 0x03 with key 42 from a list of battery scopes and sends it
 * through BleCommonSetOnSubscribe.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.bean.BatteryScope
import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil

internal class BleSetBatteryPlanOnSubscribe(private val batteryScopes: List<BatteryScope>) : BleCommonSetOnSubscribe() {
    override val commandId = 0x03.toByte()
    override val key = 42.toByte()
    /**
     * Each scope adds six bytes: minimum and maximum voltage times ten as shorts, for example 36.5
     * giving 365, then one byte each for percent and mileage. An empty list gives an empty value,
     * and the value is computed once, at construction.
     */
    override val value: Array<out Byte> = arrayListOf<Byte>().let { resultList ->
        batteryScopes.map {
            resultList.addAll(ByteUtil.shortToByte((it.minVoltage * 10).toInt().toShort()).toList())
            resultList.addAll(ByteUtil.shortToByte((it.maxVoltage * 10).toInt().toShort()).toList())
            resultList.add(it.percentLeft.toByte())
            resultList.add(it.mileLeft.toByte())
        }
        resultList.toTypedArray()
    }

    override val errorMsg = "ble set battery plan failed"
}
