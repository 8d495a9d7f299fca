/*
 * Routes vehicle switch reads and writes between a network model and a BLE model, both built by
 * ModelFactoryFactory, and combines the two Observables with onUnsupported.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.utils.onUnsupported
import io.reactivex.Observable

object VehicleSwitchValueModel : IVehicleSwitchValueModel {
    /**
     * A custom getter, so every access asks the factory for a model instead of keeping one.
     */
    private val netModel get() = ModelFactoryFactory.createNetModelFactory().createVehicleSwitchValueModel()
    private val bleModel get() = ModelFactoryFactory.createBleModelFactory().createVehicleSwitchValueModel()

    /**
     * Both the network and BLE Observables are built before onUnsupported runs, on every call.
     */
    override fun setVehicleSwitchValue(machineNo: String?, switchType: String, switchValue: Int): Observable<Unit>
            = onUnsupported(netModel.setVehicleSwitchValue(machineNo, switchType, switchValue),
            bleModel.setVehicleSwitchValue(machineNo, switchType, switchValue))

    override fun getVehicleSwitchValue(machineNo: String?): Observable<VehicleSwitchValue>
            = onUnsupported(netModel.getVehicleSwitchValue(machineNo),
            bleModel.getVehicleSwitchValue(machineNo))
}
