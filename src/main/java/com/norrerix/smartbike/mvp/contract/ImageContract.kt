/*
 * MVP contract for uploading an image from a local path and fetching its URL; the view may receive
 * that URL as null.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface ImageContract {
    interface View : BaseView<Presenter> {
        fun onSetImageSuccess()
        fun onGetImageSuccess(imageUrl: String?)
    }

    interface Presenter : BasePresenter<View> {
        fun setImage(path: String)
        fun getImage()
    }
}
