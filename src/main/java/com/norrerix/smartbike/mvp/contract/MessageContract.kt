/*
 * MVP contract for message lists of OneDayMessage records. getMessage and refreshMessage each
 * deliver records together with a lastLoaded flag. Only refreshing has a failure callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.OneDayMessage

interface MessageContract {

    interface View : BaseView<Presenter> {
        fun onGetMessageSuccess(records: List<OneDayMessage>, lastLoaded: Boolean)
        fun onRefreshMessageSuccess(records: List<OneDayMessage>, lastLoaded: Boolean)
        fun onRefreshMessageFailed(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun refreshMessage()
        fun getMessage()
    }
}
