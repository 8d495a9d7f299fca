/*
 * MVP contract whose view declares nothing. The presenter updates account info and maps an image
 * id, possibly null, directly to a URL or null.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface MeHeadContract {
    interface View : BaseView<Presenter> {
    }

    interface Presenter : BasePresenter<View> {
        fun updateAccountInfo()
        fun getUserImageUrl(imageId:String?):String?
    }
}
