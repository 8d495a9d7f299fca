/*
 * Lets a view request transaction logs through a call with no arguments. Each list arrives with a
 * lastLoaded flag, in the same shape as the ride record list contract.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.TransactionLog

interface TransactionLogContract {
    interface View : BaseView<Presenter> {
        fun onGetTransactionLogSuccess(transactionLogs: List<TransactionLog>, lastLoaded: Boolean)
    }
    interface Presenter : BasePresenter<View> {
        fun getTransactionLog()
    }
}
