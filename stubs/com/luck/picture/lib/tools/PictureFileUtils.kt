// Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib.tools): the cache that holds copies of picked files.
package com.luck.picture.lib.tools

import android.content.Context
import java.io.File

object PictureFileUtils {

    @JvmStatic
    fun getCacheDir(context: Context): File = File(context.cacheDir, "picture_selector").apply { mkdirs() }

    @JvmStatic
    fun deleteCacheDirFile(context: Context) {
        File(context.cacheDir, "picture_selector").deleteRecursively()
    }
}
