/*
 * Every create method returns the one BleModel object, so that object must implement all seven
 * model interfaces, and all callers get the same instance.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.BleModel

object NormalBleModelFactory : IModelFactory{
    /**
     * The narrower BleModel return type is a legal Kotlin override, so code holding this factory
     * gets BleModel without a cast.
     */
    override fun createRealTimeStatusModel(): BleModel {
        return BleModel
    }

    override fun createParamModel(): BleModel {
        return BleModel
    }

    override fun createVehicleSwitchValueModel(): BleModel {
        return BleModel
    }

    override fun createRideStatisticsModel(): BleModel {
        return BleModel
    }

    override fun createBatteryPlanModel(): BleModel {
        return BleModel
    }

    override fun createMachineStatusModel(): BleModel {
        return BleModel
    }

    override fun createCtrlModel(): BleModel {
        return BleModel
    }
}
