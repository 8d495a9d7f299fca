/*
 * An account's bound image record parsed by Gson. accountId and type default to 0 when absent.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class ImageInfo{

    /**
     * imageIds : 1
     * boundTime : 2016-04-27 18:20:53.0
     * accountId : 49
     * type : 2
     */
    @SerializedName("imageIds")
    val imageIds: String? = null
    @SerializedName("boundTime")
    val boundTime: String? = null
    @SerializedName("accountId")
    val accountId: Int = 0
    @SerializedName("type")
    val type: Int = 0


}
