/*
 * MVP contract for bindChild, which takes a machine number and a phone number and reports either
 * success or a failure description.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface BindChildContract {

    interface View : BaseView<Presenter> {
        fun onBindChildSuccess()
        fun onBindChildFailed(desc: String)
    }

    interface Presenter : BasePresenter<View> {
        fun bindChild(machineNo: String, phone: String)
    }
}
