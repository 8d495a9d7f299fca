package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.MessageCount
import com.norrerix.smartbike.bean.MessageResult
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.PageResponse
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.DefaultLocalLoader
import com.norrerix.smartbike.utils.Publisher
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.Timer

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

/**
 * 用于获取消息和消息数
 */
object MessageModel : LifecycleObserver {
    var messageCount: Int = 0
        set(value) {
            field = value
            Apollo.emit<Unit>("MESSAGE_COUNT_UPDATE")
        }

    private var apolloObserver = ApolloLifecycleObserver(this)

    /**
     * Persisted under this key; 0 before anything has been read.
     */
    internal var readTime by DefaultLocalLoader("READ_MESSAGE_TIME", 0L, Long::class.java)
        private set

    @Receive("LOGIN", "LOGOUT")
    fun onLoginOrLogout() {
        timer.enable = Glob.isLogin
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        timer.stop()
    }

    fun getMessage(machineNo: String?, pageNO: Int, rowCount: Int)
            : Observable<PageResponse<MessageResult>> {
        return RxUtil.requestNetwork(
                RetrofitClient.client.getMessage(Glob.token, machineNo, pageNO, rowCount, FlavorConfig.mapFactory.type))
                .compose<PageResponse<MessageResult>>(RxUtil.applySchedulers())
                .doOnNext {
                    // Loading the first page counts as reading every message.
                    if (pageNO == 1)
                        cleanMessageCount()
                }
    }

    /**
     * readTime is set to now, so later count queries only count messages after this moment; the
     * server is also told.
     */
    fun cleanMessageCount() {
        messageCount = 0
        readTime = System.currentTimeMillis()
        notifyReadMessage()
    }

    /**
     * readTime is read each time the lambda runs, so every poll uses the latest read time.
     */
    private val publish = Publisher<Boolean, Int >(false, { getMessageCount(readTime)})
    internal fun getMessageCountNow() {
        publish.publish(false)
    }

    internal fun getMessageCount(readTime: Long?): Observable<Int> {
        return RxUtil.requestNetwork(
                RetrofitClient.client.getMessageCount(Glob.token, readTime))
                .compose<MessageCount>(RxUtil.applySchedulers())
                .map {
                    // Each count fetch also updates messageCount, which emits
                    // MESSAGE_COUNT_UPDATE.
                    messageCount = it.total
                    it.total
                }
    }

    private fun notifyReadMessage() {
        RxUtil.requestNetwork(
                RetrofitClient.client.notifyReadMessage(Glob.token))
                .compose(RxUtil.applySchedulers())
                .subscribeBy(onError = {})
    }

    /**
     * Polls the count right away, then every 15 seconds, while enabled.
     */
    private val timer: Timer = Timer(0, 15, TimeUnit.SECONDS, { getMessageCountNow() })

    /**
     * Must stay below the timer declaration, because object properties initialise in order and
     * onLoginOrLogout uses timer.
     */
    init {
        apolloObserver.onCreate()
        // Sets the timer from the current login state without waiting for a LOGIN or LOGOUT event.
        onLoginOrLogout()
    }
}
