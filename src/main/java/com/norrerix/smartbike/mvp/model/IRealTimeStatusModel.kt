/*
 * Optional source of a machine's RealTimeStatus. Callers must handle onError, because an
 * implementation that does not override getRealTimeStatus fails only on subscription.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.RealTimeStatus
import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

/**
 * Implementations that don't override this deliver UnsupportedOperationException through onError.
 */
interface IRealTimeStatusModel {

    fun getRealTimeStatus(machineNO: String): Observable<RealTimeStatus> {
        return Observable
                .error<RealTimeStatus>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }
}
