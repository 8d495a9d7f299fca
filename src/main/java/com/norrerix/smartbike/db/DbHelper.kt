package com.norrerix.smartbike.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norrerix.smartbike.utils.ContextUtil

/**
 * The app's database: the cache table (one value per type and key) and the upload queue.
 */
object DbHelper : SQLiteOpenHelper(ContextUtil.getContext(), "smartbike.db", null, 1) {

    const val TABLE_CACHE = "cache"
    const val TABLE_UPLOAD = "upload"

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_CACHE (type INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, PRIMARY KEY (type, key))")
        db.execSQL("CREATE TABLE $TABLE_UPLOAD (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, key TEXT, value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
