/*
 * Wraps the application context's default SharedPreferences. Each method fetches that store
 * afresh, and each write goes through an editor committed with apply(). Callers reach the single
 * instance through getInstance().
 */
package com.norrerix.smartbike.utils

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager

/**
 *@description: 保存数据到SharedPreference工具类
 */
class SpUtil private constructor(val ctx: Context) {

    // 保存或者更新数据
    fun saveOrUpdate(key: String, json: String) {
        PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext).edit().putString(key, json).apply()
    }

    //获取数据
    fun find(key: String): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
        // Returns null when key is absent, because null is the default passed.
        return sp.getString(key, null)
    }

    //获取数据
    fun findBoolean(key: String, defaultValue: Boolean = false): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
        return sp.getBoolean(key, defaultValue)
    }

    //获取数据
    fun findInt(key: String, defaultValue: Int = 0): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
        return sp.getInt(key, defaultValue)
    }

    // 保存或者更新数据
    fun <T> saveCustom(key: String, value: T) {
        // Only String, Boolean and Int values are written. Any other type leaves the editor empty,
        // so the call changes nothing.
        PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext).edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
            }
        }.apply()
    }

    //删除数据
    fun delete(key: String) {
        PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext).edit().remove(key).apply()
    }

    //清空数据
    fun clearAll() {
        PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext).edit().clear().apply()
    }

    //移动数据并且删除
    fun copyAndDelete(from: String, to: String) {
        // When from has no string value, nothing happens. Otherwise the value is written under to
        // before from is removed.
        find(from)?.let {
            saveOrUpdate(to, it)
            delete(from)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SpUtil? = null

        /**
         * Double-checked locking on the volatile field creates the instance at most once. The
         * context is read on every call but used only by the first.
         */
        fun getInstance(): SpUtil {
            val ctx = ContextUtil.getContext()
            if (instance == null) {
                synchronized(SpUtil::class) {
                    if (instance == null)
                        instance = SpUtil(ctx)
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
