/*
 * Maps a value of type T to one SharedPreferences entry under key: reading parses the stored JSON
 * string with the given Type, and writing null removes the entry rather than storing anything.
 */
package com.norrerix.smartbike.utils

import java.lang.reflect.Type

/**
 * @description:
 *
 * 由于SharedPreferences无法保存对象，在此选择使用gson实现序列化和反序列化
 * 注意SpDelegate是对SharedPreferences进行操作，因此无法进行单元测试，需要真机或者模拟器
 *
 */
class SpDelegate<U, T : Any>(private val key: String, private val type: Type) : BaseLocalDelegate<U, T>() {
    override fun getValueFromLocal(): T? {
        val json = SpUtil.getInstance().find(key)
        return if (json != null) {
            gson.fromJson<T>(json, type)
        } else null
    }

    override fun saveToLocal(value: T?) {
        if (value == null) {
            SpUtil.getInstance().delete(key)
        } else {
            SpUtil.getInstance().saveOrUpdate(key, gson.toJson(value))
        }
    }
}
