/*
 * Starts APK downloads through the system DownloadManager and reports them to a single
 * DownloadCallback. download first asks the IDownloadChecker, and a file that is already present
 * is reported as a success at once. Otherwise a request aimed at the path's directory is enqueued.
 * The returned id is then polled every two seconds, and each query is turned into a percentage.
 * Results reach the main thread until progress reaches 100 or a query throws.
 */
package com.norrerix.smartbike.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.util.concurrent.TimeUnit

class Downloader(
        val context: Context,
        private val downloadCallback: DownloadCallback) {
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    fun download(url: String,
                 title: String,
                 desc: String,
                 path: String,
                 downloadChecker: IDownloadChecker
    ) {
        if (downloadChecker.isDownloaded(path)) {
            // 马上回调
            downloadCallback.onDownloadSuccess(url, path)
        } else {
            val file = File(path)
            // file.parent!! throws if the path has no parent directory, such as a bare file name.
            val request = createRequest(url, title, desc, file.parent!!, file.name)
            val downloadId = downloadManager.enqueue(request)
            monitorDownload(downloadId, url, path)
        }
    }

    private fun createRequest(url: String, title: String, desc: String, path: String, name: String): DownloadManager.Request {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(title)
        request.setDescription(desc)
        request.setVisibleInDownloadsUi(true)

        request.setMimeType("application/vnd.android.package-archive")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Without mounted external storage no destination is set, so DownloadManager stores the
        // file in its own default location rather than at the given path.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            request.setDestinationUri(createUri(path, name))
        }

        return request
    }

    private fun createUri(path: String, name: String): Uri {
        val storageDirectory = File(path)

        if (storageDirectory.exists()) {
            // A failed check throws IllegalStateException out of download before anything is
            // enqueued.
            check(storageDirectory.isDirectory) { storageDirectory.absolutePath + " already exists and is not a directory" }
        } else {
            check(storageDirectory.mkdirs()) { "Unable to create directory: " + storageDirectory.absolutePath }
        }
        return Uri.withAppendedPath(Uri.fromFile(storageDirectory), name)
    }


    private fun monitorDownload(downloadId: Long, downloadUrl: String, savedPath: String) {
        downloadCallback.onDownloadStart(downloadUrl)
        getProgressObservable(downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throwable: Throwable ->
                            downloadCallback.onDownloadFailed(downloadUrl, throwable)
                        },
                        onComplete = {
                            downloadCallback.onDownloadSuccess(downloadUrl, savedPath)
                        },
                        onNext = { progress ->
                            downloadCallback.onDownloadProgressChange(downloadUrl, progress)
                        }
                )
    }

    private fun getProgressObservable(downloadId: Long): Observable<Int> {
        // The interval first emits after two seconds. takeUntil still passes on the value that
        // meets the condition, so 100 is delivered as progress before completion.
        return Observable.interval(2, TimeUnit.SECONDS)
                .map { getProgress(downloadId) }
                .takeUntil { it >= 100 }
    }

    private fun getProgress(downloadId: Long): Int {
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use {
            if (it != null && it.moveToFirst()) {
                // A failed download never reaches its total, so it ends the polling as an error.
                if (it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    throw IllegalStateException("download failed")
                }
                val downloadBytesSoFar = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val totalBytes = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                // For example, 512 of 2048 bytes gives 0.25 * 100 = 25. While the total size is
                // still unknown (-1), the result is negative and polling continues.
                return ((downloadBytesSoFar * 1f) / totalBytes * 100).toInt()
            } else {
                // No matching row means the id is gone from DownloadManager, and the exception
                // ends the stream through onError.
                throw IllegalStateException("can not get download progress, is it canceled?")
            }
        }
    }
}
