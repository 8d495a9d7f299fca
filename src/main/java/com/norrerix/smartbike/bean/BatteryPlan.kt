/*
 * Maps an integer voltage to the charge percent and mileage left by picking the BatteryScope whose
 * minVoltage bound lies at or below that voltage.
 */
package com.norrerix.smartbike.bean

/**
 * The scopes are sorted ascending by minVoltage once, on the first lookup. maxVoltage is never
 * consulted.
 */
class BatteryPlan(private val batteryScopes : List<BatteryScope> = emptyList()) {
    // 电量计划，低->高
    private val sortedBatteryScopes by lazy { batteryScopes.sortedBy { it.minVoltage } }

    /**
     * 根据电压值获取电量
     */
    fun getPercent(voltage: Int): Int {
        return getScope(voltage)?.percentLeft ?: 0
    }

    /**
     * 根据电压值获取续航里程
     */
    fun getMile(voltage: Int): Int {
        return getScope(voltage)?.mileLeft ?: 0
    }

    /**
     * 根据电压值获取对应的电池计划区间
     */
    private fun getScope(voltage: Int): BatteryScope? {
        // With no scopes, getScope returns null, so getPercent and getMile both return 0.
        if (sortedBatteryScopes.isEmpty()) {
            return null
        }

        val v = voltage.toFloat()

        // A voltage below every bound gets the lowest scope. Otherwise, with bounds 0, 10 and 20,
        // a voltage of 15 picks the 10 scope, so the lastOrNull below is never null.
        if (v < sortedBatteryScopes.first().minVoltage) {
            return sortedBatteryScopes.first()
        }

        // 从高到低查找第一个最低电压不大于当前电压的区间
        return sortedBatteryScopes.lastOrNull { v >= it.minVoltage }
    }
}
