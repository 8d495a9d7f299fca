// Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib.entity): one picked file.
package com.luck.picture.lib.entity

class LocalMedia(var path: String, var compressPath: String = "", var isCompressed: Boolean = false)
