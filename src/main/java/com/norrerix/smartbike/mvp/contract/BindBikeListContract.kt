/*
 * MVP contract for the list of bound bikes: it loads bind info, optionally from cache, and unbinds
 * a user from a machine using integer ids.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.BindInfo

interface BindBikeListContract {

    interface View : BaseView<Presenter> {
        fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>)
        fun onUnbindSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getBindInfo(useCache: Boolean)
        fun unbind(machineId: Int, userId: Int)
    }
}
