/*
 * Creates an IMachineStatusModel, with the same signature IModelFactory declares.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.IMachineStatusModel

interface IMachineStatusModelFactory {
    fun createMachineStatusModel() : IMachineStatusModel
}
