/*
 * Creates an IBatteryPlanModel, with the same signature IModelFactory declares.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.IBatteryPlanModel

interface IBatteryPlanModelFactory {
    fun createBatteryPlanModel() : IBatteryPlanModel
}
