/*
 * Shows the image of a bound bike by reusing AbsImageActivity. It supplies a presenter built for
 * the bike's machine number and a page title. Both are lazy because the intent extras and
 * resources are read only after the activity is attached.
 */
package com.norrerix.smartbike.activity

import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.presenter.BikeImagePresenter
import com.norrerix.smartbike.utils.bindExtra

class BikeImageActivity : AbsImageActivity() {

    companion object {
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)

    override val presenter: BikeImagePresenter by lazy {
        BikeImagePresenter(this, bindInfo.machineNo)
    }

    override val pageTitle: String by lazy {
        getString(R.string.car_image)
    }

}
