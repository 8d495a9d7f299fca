/*
 * Loads a machine's messages page by page through MessageModel and merges each page into a list
 * grouped by day, which it hands to the view. The fields data, recordCount and currentPage are
 * shared state: refreshMessage rebuilds them from page 1, getMessage appends the page at
 * currentPage, and setMachineNo resets them for a new machine. Pending requests are cleared before
 * a refresh or a machine switch, so a late answer cannot mix into the new list.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.bean.MessageResult
import com.norrerix.smartbike.bean.OneDayMessage
import com.norrerix.smartbike.mvp.contract.MessageContract
import com.norrerix.smartbike.mvp.model.MessageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.network.PageResponse
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class MessagePresenter(override val view: MessageContract.View, private var machineNo : String?):MessageContract.Presenter{

    /**
     * Refresh and machine switches call clear on this, which cancels pending requests but still
     * lets new ones be added; onDestroy disposes it for good.
     */
    private val compositeDisposable = CompositeDisposable()

    //当前获取的页数
    private var currentPage = 1
    //每页的数量
    private val pageSize = 10

    //消息的数量
    private var recordCount = 0


    /**
     * This same list instance is passed to the view on every callback, so the view sees it change
     * as pages are merged in.
     */
    private val data = ArrayList<OneDayMessage>()



    override fun onCreate() {
    }

    override fun onDestroy() {

        if(!compositeDisposable.isDisposed){
            compositeDisposable.dispose()
        }
    }

    fun setMachineNo(machineNo: String?){
        //回调的时候获取的machineId可能与当前isntance的machineId不相等了，所以取消所有请求
        compositeDisposable.clear()
        this.machineNo = machineNo
        data.clear()
        recordCount = 0
        currentPage = 1
        // Hands the view the emptied list with the flag that the load callbacks set once every
        // record has been loaded.
        view.onGetMessageSuccess(data, true)
    }

    override fun refreshMessage() {

        //回调的时候获取的machineId可能与当前isntance的machineId不相等了，所以取消所有请求
        compositeDisposable.clear()

        //开始请求网络
        // A refresh always reloads page 1 and replaces the data, so the next load-more asks for
        // page 2.
        MessageModel.getMessage(machineNo,  1, pageSize).addToComposite(compositeDisposable).subscribeBy (
            onError = {
                val errMsg = ErrHandler.getErrMsg(it)
                view.onRefreshMessageFailed(errMsg)
            },
            onNext = {
                data.clear()
                recordCount = 0
                appendMessage(it)

                view.onRefreshMessageSuccess(data, recordCount >= it.recordCount)

                currentPage =2

            }
        )

    }

    /**
     * Loads the page stored in currentPage; refreshMessage or a successful load sets that field.
     */
    override fun getMessage() {
        getMessage(pageSize, currentPage)
    }


    /**
     * The parameters shadow the fields, so on success the next page is counted from the page that
     * was asked for. Two overlapping calls for the same page therefore both set currentPage to the
     * same value.
     */
    private fun getMessage(pageSize : Int, currentPage : Int){

        //开始请求网络
        // The page number only advances on success, so a failed page is asked for again next time.
        MessageModel.getMessage(machineNo, currentPage, pageSize).addToComposite(compositeDisposable).subscribeBy (
            onError = {
                val errMsg = ErrHandler.getErrMsg(it)
                view.showErrMsg(errMsg)
            },
            onNext = {
                appendMessage(it)

                view.onGetMessageSuccess(data, recordCount >= it.recordCount)

                this.currentPage = currentPage + 1

            }

        )

    }

    /**
     * A page whose daymile is null changes nothing. Example: data ends with day D holding 3
     * messages and the page starts with D holding 2. D then holds 5, the page's other days are
     * appended, and recordCount grows by every message in the page, including those 2.
     */
    private fun appendMessage(page: PageResponse<MessageResult>) {
        val oneDayMessages = page.data?.daymile
        if (oneDayMessages != null) {
            if (isOneDayMessage(data.lastOrNull(), oneDayMessages.firstOrNull())) {
                //最后一天的数据跟上一页的最后一天的数据是同一天
                data.last().machineMsgs?.addAll(oneDayMessages.first().machineMsgs.orEmpty())
                // The page's first day was merged into the last day above, so only the days after
                // it are appended.
                data.addAll(oneDayMessages.subList(1, oneDayMessages.size))
            } else {
                data.addAll(oneDayMessages)
            }
            oneDayMessages.forEach {
                recordCount += it.machineMsgs?.size ?: 0
            }

        }
    }

    /**
     * Two days match only when the first date is non-null and equal to the second, so days with
     * null dates are never merged.
     */
    private fun isOneDayMessage(msg1: OneDayMessage?, msg2: OneDayMessage?): Boolean {
        return msg1?.date != null && msg1?.date == msg2?.date
    }


}
