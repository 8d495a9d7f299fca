/*
 * Groups one creator per model interface, so a caller gets all seven models for the current
 * machine from the single factory that ModelFactoryFactory picks. Its methods match the
 * single-model factory interfaces by signature, but it does not extend them.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.IBatteryPlanModel
import com.norrerix.smartbike.mvp.model.ICtrlModel
import com.norrerix.smartbike.mvp.model.IMachineStatusModel
import com.norrerix.smartbike.mvp.model.IParamModel
import com.norrerix.smartbike.mvp.model.IRealTimeStatusModel
import com.norrerix.smartbike.mvp.model.IRideStatisticsModel
import com.norrerix.smartbike.mvp.model.IVehicleSwitchValueModel

interface IModelFactory {
    fun createBatteryPlanModel() : IBatteryPlanModel

    fun createCtrlModel() : ICtrlModel

    fun createMachineStatusModel() : IMachineStatusModel

    fun createParamModel() : IParamModel

    fun createRealTimeStatusModel() : IRealTimeStatusModel

    fun createRideStatisticsModel() : IRideStatisticsModel

    fun createVehicleSwitchValueModel() : IVehicleSwitchValueModel
}
