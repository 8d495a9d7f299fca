/*
 * Has no default body, so every implementation must supply getMachineStatus.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.VehicleState
import io.reactivex.Observable

interface IMachineStatusModel {
    fun getMachineStatus(machineNO: String): Observable<VehicleState>
}
