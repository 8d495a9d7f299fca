/*
 * A single shared entry point that forwards cache and upload-queue operations to one CacheDao and
 * one UploadDao, both created when the object is first used. It adds no logic of its own, so
 * results and failures are whatever the DAOs return.
 */
package com.norrerix.smartbike.db

import com.norrerix.smartbike.bean.UploadData

object DbManager {
    private val cacheDao = CacheDao()
    private val uploadDao = UploadDao()

    fun insertCache(type: Int, key: String, value: String?) {
        cacheDao.insert(type, key, value)
    }

    fun updateCache(type: Int, key: String, value: String?) {
        cacheDao.update(type, key, value)
    }

    fun deleteCache(type: Int, key: String): Long = cacheDao.delete(type, key)

    fun queryCache(type: Int, key: String): String? = cacheDao.query(type, key)

    fun containsCache(type: Int, key: String): Boolean = cacheDao.contains(type, key)

    fun insertUploadData(type: Int, key: String, value: String?) {
        uploadDao.insert(type, key, value)
    }

    fun deleteUploadData(id: Int): Long = uploadDao.delete(id)

    fun ceilingUploadData(id: Int): UploadData? = uploadDao.ceiling(id)
}
