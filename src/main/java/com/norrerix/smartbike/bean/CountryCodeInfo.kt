/*
 * One country entry with its dialing code, a regx pattern string and a relative image path, all
 * nullable strings parsed by Gson.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class CountryCodeInfo {

    /**
     * code : 00
     * countrycode : 0086
     * remark :
     * regx :
     * country : 中国
     * url : file/countrycode/china.png
     */

    @SerializedName("code")
    val code: String? = null
    @SerializedName("countrycode")
    val countryCode: String? = null
    @SerializedName("remark")
    val remark: String? = null
    /**
     * This may be empty, as in the sample.
     */
    @SerializedName("regx")
    val regex: String? = null
    @SerializedName("country")
    val country: String? = null
    @SerializedName("url")
    val url: String? = null

}
