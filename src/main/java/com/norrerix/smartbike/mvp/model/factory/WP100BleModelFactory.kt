/*
 * ModelFactoryFactory uses this factory when the cached machine type is "WP-100". All seven create
 * methods return the one WP100BleModel object, so it must implement every model interface, and
 * callers share that one instance.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.WP100BleModel

object WP100BleModelFactory : IModelFactory {
    override fun createRealTimeStatusModel(): WP100BleModel {
        return WP100BleModel
    }

    override fun createParamModel(): WP100BleModel {
        return WP100BleModel
    }

    override fun createVehicleSwitchValueModel(): WP100BleModel {
        return WP100BleModel
    }

    override fun createRideStatisticsModel(): WP100BleModel {
        return WP100BleModel
    }

    override fun createBatteryPlanModel(): WP100BleModel {
        return WP100BleModel
    }

    override fun createMachineStatusModel(): WP100BleModel {
        return WP100BleModel
    }

    override fun createCtrlModel(): WP100BleModel {
        return WP100BleModel
    }
}
