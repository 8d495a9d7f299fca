/*
 * MVP contract for renaming a machine by its integer id; the view has only a success callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface ModifyNicknameContract {

    interface View : BaseView<Presenter> {
        fun onUpdateNickNameSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun updateNickName(machineId: Int, nickName: String)
    }
}
