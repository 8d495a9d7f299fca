package com.norrerix.smartbike.utils

import com.norrerix.smartbike.db.DbManager
import java.lang.reflect.Type

/**
 * type is T's full type, as in SpDelegate, so the JSON is read back as T and not as a map.
 */
class CacheDbDelegate<U, T : Any>(private val cacheType: Int, private val key: String, private val type: Type) : BaseLocalDelegate<U, T>() {

    /**
     * A missing row reads as null.
     */
    override fun getValueFromLocal(): T? {
        val json = DbManager.queryCache(cacheType, key)
        return if (json != null) gson.fromJson(json, type) else null
    }

    override fun saveToLocal(value: T?) {
        // The first save inserts the row and later saves update it. A null value is stored with
        // null JSON.
        if (DbManager.queryCache(cacheType, key) == null) {
            DbManager.insertCache(cacheType, key, value?.let { gson.toJson(it) })
        } else {
            DbManager.updateCache(cacheType, key, value?.let { gson.toJson(it) })
        }
    }
}
