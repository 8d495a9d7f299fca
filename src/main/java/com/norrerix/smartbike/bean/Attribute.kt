/*
 * Holds one key/value attribute parsed by Gson. The value stays a string even when it is numeric,
 * as with the sample -8.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class Attribute{

    /**
     * attrvalue : -8
     * attributeId : 038254cd2e624a9fa6605d97b0e45d1c
     * attrkey : cLoc
     * updateTime : null
     */
    @SerializedName("attributeId")
    val id: String? = null
    /**
     * This is nullable because the sample shows updateTime arriving as null.
     */
    @SerializedName("updateTime")
    val updateTime: String? = null
    @SerializedName("attrkey")
    val key: String? = null
    @SerializedName("attrvalue")
    val value: String? = null


}
