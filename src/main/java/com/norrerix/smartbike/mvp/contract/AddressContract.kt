/*
 * MVP contract for turning coordinates into an address. getAddress takes an optional tag that
 * defaults to null, and the view's success callback has a matching tag parameter. A failure
 * reports only a description.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface AddressContract {

    interface View : BaseView<Presenter> {
        fun onGetAddressSuccess(address: String, tag: Any?)
        fun onGetAddressFailed(desc: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getAddress(lat: Double, lng: Double, tag: Any? = null)
    }
}
