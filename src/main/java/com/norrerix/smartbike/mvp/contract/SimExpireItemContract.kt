/*
 * Lets a view fetch information about expiring SIM cards as one list. getExpireSimInfo takes no
 * arguments, so what it covers is left to the presenter.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.SimInfo

interface SimExpireItemContract {
    interface View : BaseView<Presenter> {
        fun onGetExpireSimInfoSuccess(simInfoList: List<SimInfo>)
    }

    interface Presenter : BasePresenter<View> {
        fun getExpireSimInfo()
    }
}
