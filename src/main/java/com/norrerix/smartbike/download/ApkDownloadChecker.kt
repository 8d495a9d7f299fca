/*
 * Reports whether the file at a path is already the expected APK version, and deletes an APK of
 * any other version so that the caller downloads it again.
 */
package com.norrerix.smartbike.download

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.io.File

// 通过客户端存储的线上版本和这里的版本比较，如果不一样，直接删除这里的版本并重新下载
class ApkDownloadChecker(val context: Context, val newVersionCode: Int): IDownloadChecker {
    override fun isDownloaded(path: String): Boolean {
        val file = File(path)
        if (!file.exists()){
            return false
        }
        // A file that exists but cannot be read as a package archive returns false and is not
        // deleted.
        val packageArchiveInfo = context.packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                ?: return false

        val versionCode = packageArchiveInfo.versionCode.toString()
        Log.i("ddd", "checkHasBeenDownloaded: versioncode = $versionCode")

        if (newVersionCode.toString() == versionCode){
            return true
        }else {
            file.delete()
            return false
        }
    }
}
