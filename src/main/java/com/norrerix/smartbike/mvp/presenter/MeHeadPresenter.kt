/*
 * Supplies the profile header: it refreshes the user through AccountModel and resolves image URLs
 * through ImageModel. The refresh is tracked in compositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.MeHeadContract
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class MeHeadPresenter(view: MeHeadContract.View) : MeHeadContract.Presenter {

    override var view: MeHeadContract.View = view
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    override fun updateAccountInfo() {
        // Only an error handler is attached, so emitted user data is not passed to the view here;
        // failures are just printed.
        AccountModel.getUser().addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable -> throwable.printStackTrace() }
                )
    }

    override fun getUserImageUrl(imageId: String?): String? {
        return ImageModel.getUserImageUrl(imageId)
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }
}
