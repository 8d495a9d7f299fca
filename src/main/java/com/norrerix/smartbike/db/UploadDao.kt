/*
 * Stores upload records as type, key and value rows in TABLE_UPLOAD and reads them back one at a
 * time in id order. ceiling(n) returns the row with the lowest id of at least n, so a reader can
 * step through the table with ceiling(lastId + 1) and delete each row once it is handled.
 */
package com.norrerix.smartbike.db

import android.content.ContentValues
import com.norrerix.smartbike.bean.UploadData
import com.norrerix.smartbike.db.DbHelper.TABLE_UPLOAD

class UploadDao {

    fun insert(type: Int, key: String, value: String?) {
        val values = ContentValues().apply {
            put("type", type)
            put("key", key)
            put("value", value)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that result is
        // ignored here.
        DbHelper.writableDatabase.insert(TABLE_UPLOAD, null, values)
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this id.
     */
    fun delete(id: Int): Long =
            DbHelper.writableDatabase.delete(TABLE_UPLOAD, "id = ?", arrayOf(id.toString())).toLong()

    /**
     * The first row whose id is at least the given one, or null.
     */
    fun ceiling(id: Int): UploadData? =
            DbHelper.readableDatabase.query(TABLE_UPLOAD, arrayOf("id", "type", "key", "value"),
                    "id >= ?", arrayOf(id.toString()), null, null, "id", "1").use {
                // The column indexes follow the projection array: 0 is id, 1 is type, 2 is key and
                // 3 is value.
                if (it.moveToFirst()) UploadData(it.getInt(0), it.getInt(1), it.getString(2), it.getString(3))
                else null
            }
}
