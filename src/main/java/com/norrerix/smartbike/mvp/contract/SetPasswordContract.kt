/*
 * Carries one set-password request and a callback that reports only success.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface SetPasswordContract {
    interface View : BaseView<Presenter> {
        fun onSetPasswordSuccess()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Every argument is nullable, and the contract does not say which ones must be set.
         */
        fun setPassword(phone: String?, countryCode: String?, mail: String?, password: String?, authCode: String?)
    }
}
