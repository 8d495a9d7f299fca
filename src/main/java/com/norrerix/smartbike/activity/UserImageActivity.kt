/*
 * Gives the shared AbsImageActivity screen the user-image page title and a UserImagePresenter.
 */
package com.norrerix.smartbike.activity

import com.norrerix.smartbike.R
import com.norrerix.smartbike.mvp.presenter.UserImagePresenter

class UserImageActivity : AbsImageActivity() {
    override val pageTitle by lazy { getString(R.string.user_image) }

    override val presenter = UserImagePresenter(this)
}
