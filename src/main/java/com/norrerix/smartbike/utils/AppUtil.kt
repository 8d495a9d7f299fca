/*
 * Package helpers that open an APK in the system installer, read this app's label, and check
 * whether a given package is installed.
 */
package com.norrerix.smartbike.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

object AppUtil {

    /**
     * Opens the system installer for the APK; from Android N the file goes out through the
     * FileProvider of the given authority.
     */
    fun install(apkPath: String, fileProviderAuthority: String) {
        val context = ContextUtil.getContext()
        val file = File(apkPath)
        // NEW_TASK is needed because the activity is started from a context that may not be an
        // Activity.
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this file, otherwise getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(context, fileProviderAuthority, file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    fun getAppName(context: Context): String =
            context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * the false case.
     */
    fun isInstallApp(context: Context, pkg: String): Boolean = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
