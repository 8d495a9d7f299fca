/*
 * Chooses the model factory for the machine in Glob.curMachineNo, using an empty string when it is
 * null. The network side depends on CacheModel.isOnlyBle, and the BLE side on the cached machine
 * type.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.mvp.model.CacheModel

object ModelFactoryFactory {
    fun createNetModelFactory(): IModelFactory {
        return if (CacheModel.isOnlyBle(Glob.curMachineNo ?: "")) {
            OnlyBleNetModelFactory
        } else {
            NormalNetModelFactory
        }
    }

    fun createBleModelFactory(): IModelFactory {
        // Only an exact, case-sensitive "WP-100" selects the WP100 factory.
        val isWP100 = CacheModel.getMachineType(Glob.curMachineNo ?: "") == "WP-100"
        return if (isWP100) {
            WP100BleModelFactory
        } else {
            NormalBleModelFactory
        }
    }

}
