/*
 * Loads transaction logs page by page and collects them in one list, which is handed to the view
 * after every page. currentPage starts at 1 and moves forward only after a successful response, so
 * a failed page is requested again on the next call.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.bean.TransactionLog
import com.norrerix.smartbike.mvp.contract.TransactionLogContract
import com.norrerix.smartbike.mvp.model.TransactionLogModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class TransactionLogPresenter(override val view: TransactionLogContract.View) : TransactionLogContract.Presenter {

    private val compositeDisposable = CompositeDisposable()
    private var currentPage = 1
    private val pageSize = 10
    private val data: MutableList<TransactionLog> = arrayListOf()


    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

    override fun getTransactionLog() {
        getTransactionLog(pageSize, currentPage)
    }

    private fun getTransactionLog(pageSize: Int, currentPage: Int) {
        TransactionLogModel.getTransactionLog(currentPage, pageSize)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = {
                            it.data?.let { data.addAll(it) }
                            view.onGetTransactionLogSuccess(data, data.size >= it.recordCount)
                            this.currentPage = currentPage + 1
                        },
                        onError = { view.showErrMsg(ErrHandler.getErrMsg(it)) }
                )
    }

    override fun onCreate() {
    }
}
