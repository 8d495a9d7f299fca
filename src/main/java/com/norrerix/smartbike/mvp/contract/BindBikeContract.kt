/*
 * MVP contract for binding a bike by machine number, which reports either success or a failure
 * description.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface BindBikeContract {

    interface View : BaseView<Presenter> {
        fun onBindBikeSuccess()
        fun onBindBikeFailed(desc: String)
    }

    interface Presenter : BasePresenter<View> {
        fun bindBike(machineNo: String)
    }
}
