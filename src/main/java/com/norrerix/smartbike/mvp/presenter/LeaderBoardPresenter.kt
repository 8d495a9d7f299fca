/*
 * Loads the mileage leaderboard through LeaderBoardModel and hands it, or an ErrHandler message,
 * to the view, tracking the request in compositeDisposable.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.LeaderBoardContract
import com.norrerix.smartbike.mvp.model.LeaderBoardModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class LeaderBoardPresenter(override val view: LeaderBoardContract.View) : LeaderBoardContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    override fun onDestroy() {
        // Uses dispose rather than the clear used by the other presenters, so the composite is
        // closed; RxJava disposes anything added to it later at once.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

    override fun getMileLeaderBoard() {
        LeaderBoardModel.getMileLeaderBoard(null)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable -> view.showErrMsg(ErrHandler.getErrMsg(throwable)) },
                        onNext = { leaderBoard -> view.onGetMileLeaderBoardSuccess(leaderBoard) }
                )
    }

}
