/*
 * Serves key-value attributes from an in-memory list that is filled lazily from CacheModel, or
 * from a built-in default when nothing is stored; a network fetch replaces both the stored and the
 * in-memory list.
 */
package com.norrerix.smartbike.mvp.model

import com.google.gson.reflect.TypeToken
import com.norrerix.smartbike.bean.Attribute
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.gson
import io.reactivex.Observable

object AttributeModel {

    private var cache: List<Attribute>? = null

    fun getAttribute(key: String): Attribute? {
        // Returns the first attribute with that key, or null when none matches.
        return getAttributes().find { it.key == key }
    }

    fun getAttributes(): List<Attribute> {
        cache?.let { return it }
        // An empty stored list is treated like a missing one, and the default list is kept in
        // memory just like a stored one.
        val cacheValue = CacheModel.getAttributes()?.takeIf { it.isNotEmpty() } ?: getDefaultAttribute()
        cache = cacheValue
        return cacheValue
    }

    fun getAllAttributeFromNet(): Observable<List<Attribute>> {
        return RxUtil.requestNetwork(
            RetrofitClient.client.getAttributes("2")
        )
            .doOnNext { CacheModel.saveAttributes(it) }
            .compose(RxUtil.applySchedulers())
            .doOnNext { cache = it }
    }

    private fun getDefaultAttribute(): List<Attribute> {
        val json = """[{
                "attributeId": 1,
                "attrkey": "SMS_REX",
                "attrvalue": "^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}${'$'}",
                "updateTime": "2019-11-29 15:00:05.0"
            }]"""
        // If parsing yields null, an empty list is returned and kept as the in-memory cache.
        return gson.fromJson<List<Attribute>>(json, object : TypeToken<List<Attribute>>() {}.type) ?: emptyList()
    }
}
