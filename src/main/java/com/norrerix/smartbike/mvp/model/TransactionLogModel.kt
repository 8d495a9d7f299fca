/*
 * Fetches one page of the user's transaction log with the global token. The caller chooses the
 * page number and row count, and the wrapped page response is returned on the shared schedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.TransactionLog
import com.norrerix.smartbike.network.PageResponse
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object TransactionLogModel {

    fun getTransactionLog(pageNO: Int, rowCount: Int):Observable<PageResponse<List<TransactionLog>>>{
        return RxUtil.requestNetwork(RetrofitClient.client.getTransactionLog(Glob.token, pageNO, rowCount))
                .compose(RxUtil.applySchedulers())
    }
}
