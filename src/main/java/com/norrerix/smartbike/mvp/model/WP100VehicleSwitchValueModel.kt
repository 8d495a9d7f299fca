/*
 * Maps the app's switch types and open/close values to the string parameters BleModel reads and
 * writes, using one lookup table both ways. Writing sends one converted key through
 * BleModel.setParam and fails unless that key comes back among the successes. Reading queries
 * every table key at once and converts each successful reply back to a SwitchValue.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.SwitchValue
import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.ble.BleError
import com.norrerix.smartbike.exception.UnsupportedOperationException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object WP100VehicleSwitchValueModel : IVehicleSwitchValueModel {
    /**
     * Switch type to (BLE key, open string, close string). Keys and polarity can differ: OSDMUTE
     * opens with OSDSWITCH=0, and switch type OSDSWITCH writes key OSPEDS. BLE keys must stay
     * unique for the reverse lookup.
     */
    private val switchBleKeyValueMap = mapOf(
        "MUTE" to Triple("MUTE", "1", "0"),
        "OSDMUTE" to Triple("OSDSWITCH", "0", "1"),
        "OSDSWITCH" to Triple("OSPEDS", "1", "0"),
        "WAS" to Triple("WAS", "1", "0"),
        "VIBS" to Triple("VIBS", "1", "0")
    )
    
    /**
     * Every BLE key in table order, queried together by getVehicleSwitchValue.
     */
    private val bleKeys = switchBleKeyValueMap.values.map { it.first }.toTypedArray()

    override fun setVehicleSwitchValue(
            machineNo: String?,
            switchType: String,
            switchValue: Int
    ): Observable<Unit> {
        
        val bleKeyValue = switchTypeValue2BleParams(switchType, switchValue)
        if (bleKeyValue != null) {
            // 开关值
            return BleModel.setParam(machineNo ?: "", bleKeyValue)
                    .map {
                        // Throwing inside map becomes onError, so an unconfirmed key fails the
                        // write.
                        if (it.successes.contains(bleKeyValue.first).not()) {
                            throw BleError(-1, "setVehicleSwitchValue failed")
                        }
                    }
        }
        // Switch types not in the table never reach the device.
        return unsupportedSwitchTypeObservable(switchType)
    }

    private fun unsupportedSwitchTypeObservable(switchType: String): Observable<Unit> {
        return Observable.error<Unit>(
            UnsupportedOperationException(
                "WP100 unsupported switchType: $switchType"
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getVehicleSwitchValue(machineNo: String?): Observable<VehicleSwitchValue> {
            return BleModel.queryParam(machineNo ?: "", *bleKeys)
                    .map {
                        // Replies with keys outside the table are dropped, and failed keys are
                        // absent from the list.
                        val switchValues = it.successes.mapNotNull { entry ->
                            bleParams2SwitchTypeValue(entry.key, entry.value)
                        }
                        VehicleSwitchValue(machineNo, switchValues)
                    }
    }
    
    private fun switchTypeValue2BleParams(switchType: String, switchValue: Int): Pair<String, String>? {
        switchBleKeyValueMap[switchType]?.let { (key, openVal, closeVal) ->
            return Pair(key, switchValue2BleValue(switchValue, openVal, closeVal))
        }
        return null
    }

    private fun bleParams2SwitchTypeValue(bleType: String, bleValue: String): SwitchValue? {
        // A reply for OSDSWITCH becomes switch type OSDMUTE, and OSDSWITCH=0 reads as open.
        switchBleKeyValueMap.entries.find { (_, value) -> value.first == bleType }?.let { entry ->
            return SwitchValue(entry.key, bleValue2SwitchValue(bleValue, entry.value.second, entry.value.third))
        }
        return null
    }

    private fun bleValue2SwitchValue(bleValue: String, openValue: String, closeValue: String): Int {
        // 等于开启值说明开,否则就是关
        return when (bleValue) {
            // Any other string, unexpected ones included, reads as closed.
            openValue -> SwitchValue.SWITCH_VALUE_OPEN;
            else -> SwitchValue.SWITCH_VALUE_CLOSE
        }
    }

    private fun switchValue2BleValue(switchValue: Int, openValue: String, closeValue: String): String {
        return when (switchValue) {
            // Any value other than open writes the close string.
            SwitchValue.SWITCH_VALUE_OPEN -> openValue
            else -> closeValue
        }
    }
}
