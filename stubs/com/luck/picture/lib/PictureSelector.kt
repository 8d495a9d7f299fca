// Stand-in for PictureSelector (com.luck.picture.lib): opens the system picker and reads back the picked files as LocalMedia.
package com.luck.picture.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import java.io.File

class PictureSelector private constructor(private val activity: Activity) {

    fun openGallery(mimeType: Int): PictureSelectionModel = PictureSelectionModel(activity, mimeType)

    companion object {
        /**
         * Kept to copy picked content into files; set by create().
         */
        private var appContext: Context? = null

        @JvmStatic
        fun create(activity: Activity): PictureSelector {
            appContext = activity.applicationContext
            return PictureSelector(activity)
        }

        /**
         * The picked files of a picker result: file URIs give their path, content URIs are copied into
         * the cache (PictureFileUtils) and give the copy's path.
         */
        @JvmStatic
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> {
            data ?: return emptyList()
            val uris = mutableListOf<Uri>()
            data.clipData?.let { clip -> (0 until clip.itemCount).mapNotNullTo(uris) { clip.getItemAt(it).uri } }
            if (uris.isEmpty()) data.data?.let { uris.add(it) }
            return uris.mapNotNull { uri -> pathOf(uri)?.let { LocalMedia(it) } }
        }

        private fun pathOf(uri: Uri): String? {
            if (uri.scheme == null || uri.scheme == "file") return uri.path
            val context = appContext ?: return null
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val copy = File(PictureFileUtils.getCacheDir(context), "${System.currentTimeMillis()}_${uri.lastPathSegment?.substringAfterLast('/') ?: "image"}")
            input.use { source -> copy.outputStream().use { source.copyTo(it) } }
            return copy.path
        }
    }
}

/**
 * The picker's settings. Only the number of files and the kind of media reach the system picker; the
 * rest belong to the library's own gallery screen, which this stand-in does not have.
 */
class PictureSelectionModel internal constructor(private val activity: Activity, private val mimeType: Int) {
    private var maxSelectNum = 9

    fun theme(themeStyleId: Int) = this
    fun maxSelectNum(num: Int) = apply { maxSelectNum = num }
    fun minSelectNum(num: Int) = this
    fun imageSpanCount(count: Int) = this
    fun selectionMode(mode: Int) = this
    fun previewImage(enable: Boolean) = this
    fun isCamera(enable: Boolean) = this
    fun isZoomAnim(enable: Boolean) = this
    fun compress(enable: Boolean) = this
    fun synOrAsy(enable: Boolean) = this
    fun minimumCompressSize(kb: Int) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(if (mimeType == PictureMimeType.ofImage()) "image/*" else "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1)
        activity.startActivityForResult(intent, requestCode)
    }
}
