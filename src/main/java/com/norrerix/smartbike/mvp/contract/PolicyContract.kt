/*
 * Links a view with a presenter that loads a policy by a nullable machine number and saves edits.
 * A missing policy gets its own callback instead of a loaded one.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.Policy

interface PolicyContract {
    interface View : BaseView<Presenter> {
        fun onPolicyNotExists(machineNo: String?)

        fun onPolicyLoaded(policy: Policy)

        fun onUpdatePolicyInfoSuccess(policy: Policy)
    }

    interface Presenter : BasePresenter<View> {
        fun getPolicyByMachineNo(machineNo: String?)

        fun updatePolicyInfo(policy: Policy)
    }
}
