/*
 * Receives, keyed by URL, the start, the percentage progress, the saved path on success or the
 * failure cause of a download.
 */
package com.norrerix.smartbike.download

interface DownloadCallback {
    fun onDownloadStart(url: String)
    fun onDownloadProgressChange(url: String, progress: Int)
    fun onDownloadSuccess(url: String, path: String)
    fun onDownloadFailed(url: String, throwable: Throwable)
}
