/*
 * Fetches the mileage leaderboard for the current token and an optional date. It goes through
 * RxUtil's network wrapper and shared schedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.LeaderBoard
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

/**
 * 排行榜数据.
 */
object LeaderBoardModel {

    fun getMileLeaderBoard(date: Long?): Observable<LeaderBoard> {
        return RxUtil.requestNetwork(RetrofitClient.client.getMileLeaderBoard(Glob.token, date))
            .compose(RxUtil.applySchedulers())
    }
}
