/*
 * The view receives an update together with a URL and an update description, and also acts as a
 * DownloadCallback. The presenter declares no methods.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.Update
import com.norrerix.smartbike.bean.UpdateDesc
import com.norrerix.smartbike.download.DownloadCallback

interface UpdateContract {

    interface Presenter : BasePresenter<View> {

    }

    interface View : BaseView<Presenter>, DownloadCallback {
        fun onGetUpdateDesc(update: Update, url: String, updateDesc: UpdateDesc)
    }
}
