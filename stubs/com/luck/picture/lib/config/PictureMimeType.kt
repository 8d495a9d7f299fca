// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib.config): the kinds of media a gallery may show.
package com.luck.picture.lib.config

object PictureMimeType {
    const val TYPE_IMAGE = 1

    @JvmStatic
    fun ofImage(): Int = TYPE_IMAGE
}
