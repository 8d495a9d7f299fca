package com.norrerix.smartbike.db

import android.content.ContentValues
import com.norrerix.smartbike.db.DbHelper.TABLE_CACHE

class CacheDao {

    private val where = "type = ? AND key = ?"

    private fun args(type: Int, key: String) = arrayOf(type.toString(), key)

    fun insert(type: Int, key: String, value: String?) {
        val values = ContentValues().apply {
            put("type", type)
            put("key", key)
            put("value", value)
        }
        DbHelper.writableDatabase.insert(TABLE_CACHE, null, values)
    }

    fun update(type: Int, key: String, value: String?) {
        val values = ContentValues().apply { put("value", value) }
        DbHelper.writableDatabase.update(TABLE_CACHE, values, where, args(type, key))
    }

    fun delete(type: Int, key: String): Long =
            DbHelper.writableDatabase.delete(TABLE_CACHE, where, args(type, key)).toLong()

    fun query(type: Int, key: String): String? =
            DbHelper.readableDatabase.query(TABLE_CACHE, arrayOf("value"), where, args(type, key),
                    null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    fun contains(type: Int, key: String): Boolean =
            DbHelper.readableDatabase.query(TABLE_CACHE, arrayOf("type"), where, args(type, key),
                    null, null, null).use { it.moveToFirst() }
}
