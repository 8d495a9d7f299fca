/*
 * Handles app updates: checkVersion asks UpdatePresenter to check for a newer version, and
 * onGetUpdateDesc shows an update dialog. Tapping update in that dialog makes the presenter
 * download the APK into Constant.DIR.UPDATE. The download callbacks drive one shared progress
 * dialog. On success the APK is passed to AppUtil.install; on failure an error toast appears. The
 * fragment's own view is an empty TextView, so all output comes from dialogs and toasts.
 */
package com.norrerix.smartbike.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.Update
import com.norrerix.smartbike.bean.UpdateDesc
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.dialog.UpdateInfoDialogFragment
import com.norrerix.smartbike.mvp.contract.UpdateContract
import com.norrerix.smartbike.mvp.presenter.UpdatePresenter
import com.norrerix.smartbike.utils.AppUtil

import java.io.File

class UpdateFragment : BaseFragment(), UpdateContract.View {
    private val presenter = UpdatePresenter(this)

    /**
     * Lazy, so the dialog is built on first use, when a context exists. It is not cancelable, so
     * the user cannot dismiss it during a download.
     */
    private val updateProgressDialog: ProgressDialog by lazy {
        ProgressDialog(context).apply {
            setMessage(getString(R.string.download_downloading))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(presenter)
    }

    /**
     * The optional callback is only passed on; when it runs is up to the presenter.
     */
    fun checkVersion(onIsLatestVersion: (() -> Unit)? = null) {
        presenter.checkVersion(onIsLatestVersion)
    }

    override fun onGetUpdateDesc(update: Update, url: String, updateDesc: UpdateDesc) {
        showUpdateDialog(update, url, updateDesc)
    }

    private fun showUpdateDialog(update: Update, url: String, updateDesc: UpdateDesc) {
        UpdateInfoDialogFragment().apply {
            versionName = getVersionName(update)
            updateContent = getMessage(updateDesc) ?: emptyList() // 没有更新说明时使用空列表
            // A forced update hides the close button, so the dialog can't be skipped.
            showClose = !update.forceUpdate

            onUpdateClickListener = {
                val updateFilePath = File(Constant.DIR.UPDATE, "v_${update.version}.apk").absolutePath
                downloadApk(url, updateFilePath, update.version, getVersionName(update))
            }

            // Needs this@UpdateFragment because inside apply `this` is the dialog itself.
            this@UpdateFragment.lifecycleDialogHelper.show(this)
        }
    }

    private fun getVersionName(update: Update): String {
        return update.versionName ?: ""
    }

    /**
     * Picks descriptions case-insensitively: the service language first, then "en", then the first
     * entry. Entries [zh, en] with service language "fr" give the en text. Returns null when desc
     * is null or empty.
     */
    private fun getMessage(updateDesc: UpdateDesc): List<String>? {
        val desc = updateDesc.desc ?: return null

        return (desc.firstOrNull { it.language.equals(FlavorConfig.Local.serviceLanguage, true) }
                ?: desc.firstOrNull { it.language.equals("en", true) }
                ?: desc.firstOrNull())?.desc
    }

    private fun downloadApk(url: String, path: String, versionCode: Int, versionName: String) {
        // Does nothing if the fragment has no context. The title joins app name and version with
        // no separator, so "App" and "1.2" give "App1.2".
        context?.apply {
            val title = getString(R.string.app_name) + versionName
            val description = getString(R.string.new_version)
            presenter.downloadApk(this, url, title, description, path, versionCode)
        }
    }

    override fun onDownloadStart(url: String) {
        // The same dialog instance is reused, so progress is reset to 0 of 100 on each start.
        updateProgressDialog.progress = 0
        updateProgressDialog.max = 100
        updateProgressDialog.show()
    }

    override fun onDownloadProgressChange(url: String, progress: Int) {
        updateProgressDialog.progress = progress
    }

    override fun onDownloadSuccess(url: String, path: String) {
        updateProgressDialog.dismiss()
        AppUtil.install(path, "com.norrerix.xiaomachuxing.android_common.fileProvider")
    }

    override fun onDownloadFailed(url: String, throwable: Throwable) {
        // Goes through showErrMsg so the progress dialog is also dismissed.
        showErrMsg(getString(R.string.download_fail))
    }

    override fun showErrMsg(message: String) {
        // Reading the lazy property creates the dialog if no download has shown it yet.
        updateProgressDialog.dismiss()
        activity?.apply {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}
