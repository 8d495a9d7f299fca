/*
 * Holds an address lookup result parsed by Gson. Each field maps one JSON key and keeps its
 * empty-string or zero default when that key is absent.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class Address{

    /**
     * business : 上海火车站,新闸,日月光
     * cityCode : 289
     * sematic_description : 距上海站玻璃体(长寿)187米
     */
    @SerializedName("formatted_address")
    val formattedAddress: String = ""
    @SerializedName("business")
    val business: String = ""
    @SerializedName("cityCode")
    val cityCode: Int = 0
    @SerializedName("sematic_description")
    val sematicDescription: String = ""


}
