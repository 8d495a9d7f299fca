/*
 * Simulates a device test by ticking progress from 0 to 100 over a fixed time: 9000 ms for the
 * full test and 3000 ms for each single test. Ticks come from Observable.interval and are
 * delivered on the Android main thread. The last run's Disposable is kept so cancelTest can stop
 * that run and tell the view.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.TestContract
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class TestPresenter(override val view: TestContract.View) : TestContract.Presenter {

    private val compositeDisposable = CompositeDisposable()


    fun testAll(machineNO: String) {
        test(9000)
    }

    fun testCurrent(machineNO: String) {
        test(3000)
    }

    fun testVoltage(machineNO: String) {
        test(3000)
    }

    fun testPower(machineNO: String) {
        test(3000)
    }

    private var testDisposable: Disposable? = null

    private fun test(millSeconds: Long) {
        view.onTestStart()
        // The period is millSeconds / 100, and take(101) yields the values 0 through 100. For 9000
        // that is one tick every 90 ms, ending at about 9000 ms.
        testDisposable = Observable.interval(0, millSeconds / 100, TimeUnit.MILLISECONDS)
                .take(101)
                .observeOn(AndroidSchedulers.mainThread())
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = {
                            view.onTestProgressChange(it)
                        },
                        onComplete = {
                            view.onTestComplete(100)
                        }
                )
    }

    fun cancelTest() {
        testDisposable?.let {
            // Only a live run is disposed and reported as cancelled. A run that has already
            // finished or been cancelled skips onTestCancel.
            val disposable = if (it.isDisposed) null else it
            disposable?.apply {
                dispose()
                view.onTestCancel()
            }
        }
        // Cleared either way, so a second cancelTest call does nothing.
        testDisposable = null
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
        compositeDisposable.clear()
    }
}
