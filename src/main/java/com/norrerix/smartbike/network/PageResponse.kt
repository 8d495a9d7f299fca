/*
 * Holds one page of list data plus its page number, page size and total record count.
 */
package com.norrerix.smartbike.network

import com.google.gson.annotations.SerializedName

class PageResponse<T> {

    @SerializedName("currentPage")
    val currentPage: Int = 0
    @SerializedName("data")
    val data: T? = null
    @SerializedName("pageSize")
    val pageSize: Int = 0
    @SerializedName("recordCount")
    val recordCount: Int = 0

}
