/*
 * Lets a view load the user's information and update the nickname and profile file.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.User
import java.io.File

interface UserInfoContract {
    interface View : BaseView<Presenter> {
        fun onGetUserInfoSuccess(user: User)

        fun onUpdateUserInfoSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getUserInfo()
        /**
         * Both arguments are nullable, so a call may pass only one of them.
         */
        fun updateUserInfo(nickName: String?, profile: File?)
    }
}
