/*
 * Sends a machine's new nickname through BindModel and tells the view whether it worked. A success
 * is reported when the call completes, and a failure is shown as an error text from ErrHandler.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.ModifyNicknameContract
import com.norrerix.smartbike.mvp.model.BindModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * description ：ModifyNickname的Presenter层
 */
class ModifyNicknamePresenter(view: ModifyNicknameContract.View) : ModifyNicknameContract.Presenter {
    /**
     * Public to read but set only through setView, so a new view can take over later callbacks.
     */
    override var view = view
        private set


    private val compositeDisposable = CompositeDisposable()


    fun setView(view: ModifyNicknameContract.View){
        this.view = view
    }

    override fun updateNickName(machineId: Int, nickName: String) {
        BindModel.updateNickName(machineId, nickName).addToComposite(compositeDisposable)
            .subscribeBy (
            onError = {
                val errMsg = ErrHandler.getErrMsg(it)
                view.showErrMsg(errMsg)
            },
            onComplete = {
                view.onUpdateNickNameSuccess()
            }

        )

    }

    override fun onCreate() {

    }

    /**
     * Only clear is called, so the composite is never disposed and this presenter can still start
     * requests after onDestroy.
     */
    override fun onDestroy() {
        if(!compositeDisposable.isDisposed){
            compositeDisposable.clear()
        }
    }
}
