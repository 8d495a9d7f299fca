/*
 * Builds the network models for machines that CacheModel does not mark as only-BLE. Param and
 * real-time status come from OnlyBleNetModel, and the other five come from separate network
 * objects. Every method returns a singleton object, so repeated calls hand back the same instance.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.BatteryPlanModel
import com.norrerix.smartbike.mvp.model.NetMachineStatusModel
import com.norrerix.smartbike.mvp.model.NetVehicleSwitchValueModel
import com.norrerix.smartbike.mvp.model.NormalRideStatisticsModel
import com.norrerix.smartbike.mvp.model.OnlyBleNetModel
import com.norrerix.smartbike.mvp.model.RemoteCtrlModel

object NormalNetModelFactory : IModelFactory {

    /**
     * This is the same OnlyBleNetModel object that OnlyBleNetModelFactory returns for every model.
     */
    override fun createParamModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createRealTimeStatusModel(): OnlyBleNetModel {
        return OnlyBleNetModel
    }

    override fun createVehicleSwitchValueModel(): NetVehicleSwitchValueModel {
        return NetVehicleSwitchValueModel
    }

    override fun createRideStatisticsModel(): NormalRideStatisticsModel {
        return NormalRideStatisticsModel
    }

    override fun createBatteryPlanModel(): BatteryPlanModel {
        return BatteryPlanModel
    }

    override fun createMachineStatusModel(): NetMachineStatusModel {
        return NetMachineStatusModel
    }

    override fun createCtrlModel(): RemoteCtrlModel {
        return RemoteCtrlModel
    }

}
