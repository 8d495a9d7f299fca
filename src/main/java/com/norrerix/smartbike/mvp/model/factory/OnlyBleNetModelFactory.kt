/*
 * ModelFactoryFactory uses this factory when CacheModel.isOnlyBle is true for the current machine.
 * Every create method returns the single OnlyBleNetModel object, so it must implement all seven
 * model interfaces, and callers share that one instance.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.OnlyBleNetModel

object OnlyBleNetModelFactory : IModelFactory {

    override fun createRealTimeStatusModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createParamModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createVehicleSwitchValueModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createRideStatisticsModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createBatteryPlanModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createMachineStatusModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createCtrlModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

}
