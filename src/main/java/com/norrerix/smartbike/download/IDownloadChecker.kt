package com.norrerix.smartbike.download

/**
 * Tells Downloader whether the file at path is already downloaded, so it need not be fetched again.
 */
interface IDownloadChecker {
    fun isDownloaded(path: String): Boolean
}
