/*
 * Asks the server whether a newer app version exists, fetches the upgrade description when one
 * does, and starts the APK download the view asks for. The two network calls run in order: getDesc
 * is reached only from checkVersion's success branch. Both calls go through RxUtil.applySchedulers
 * and the shared CompositeDisposable that onDestroy clears. Errors from either call go to
 * showErrMsg.
 */
package com.norrerix.smartbike.mvp.presenter

import android.content.Context
import com.norrerix.smartbike.bean.Update
import com.norrerix.smartbike.download.ApkDownloadChecker
import com.norrerix.smartbike.download.Downloader
import com.norrerix.smartbike.mvp.contract.UpdateContract
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class UpdatePresenter(override val view: UpdateContract.View) : UpdateContract.Presenter {


    private val compositeDisposable = CompositeDisposable()


    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }

    /**
     * onIsLatestVersion runs only on the not-newer branch, never on an error.
     */
    fun checkVersion(onIsLatestVersion: (() -> Unit)? = null) {
        RetrofitClient.client.getVersion()
                .compose(RxUtil.applySchedulers())
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { result ->
                            if (result.version > 10500) getDesc(result, result.apkPath!!)
                            else onIsLatestVersion?.invoke()
                        },
                        onError = {
                            view.showErrMsg(ErrHandler.getErrMsg(it))
                        }
                )
    }

    private fun getDesc(update: Update, url: String) {
        RetrofitClient.client.upgradeDesc()
                .compose(RxUtil.applySchedulers())
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = {
                            view.onGetUpdateDesc(update, url, it)
                        },
                        onError = {
                            view.showErrMsg(ErrHandler.getErrMsg(it))
                        }
                )
    }

    /**
     * The view is the DownloadCallback, as UpdateContract.View extends it. The checker is given
     * versionCode for the downloaded APK.
     */
    fun downloadApk(context: Context, url: String, title: String, desc: String, path: String, versionCode: Int) {
        // The Downloader is not tied to compositeDisposable, so onDestroy does not stop a download
        // that has already started.
        Downloader(context, view)
                .download(url, title, desc, path, ApkDownloadChecker(context, versionCode))
    }

    override fun onCreate() {
    }
}
