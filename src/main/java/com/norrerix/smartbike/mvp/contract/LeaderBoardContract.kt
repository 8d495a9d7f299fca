/*
 * MVP contract with a single request, getMileLeaderBoard, whose result arrives as a LeaderBoard;
 * no failure callback is declared.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.LeaderBoard

interface LeaderBoardContract {
    interface View : BaseView<Presenter> {
        fun onGetMileLeaderBoardSuccess(leaderBoard: LeaderBoard)
    }

    interface Presenter : BasePresenter<View> {
        fun getMileLeaderBoard()
    }
}
