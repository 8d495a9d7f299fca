/*
 * Keeps per-user on/off switches for the auto-lock and saddle-lock functions in DefaultLocalLoader
 * entries, keyed by user id or, when there is none, by account. The loader map for the current key
 * sits in an LRU cache of size one, so a new key replaces the cached map. Reads and writes go
 * through each loader as a property delegate, and notifySettingUpdate emits an Apollo event.
 */
package com.norrerix.smartbike.mvp.model

import android.support.v4.util.LruCache

import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.DefaultLocalLoader
import com.norrerix.smartbike.utils.SpUtil

object FunSettingModel {

    private val funMapCache = LruCache<String, Map<String, DefaultLocalLoader<Any?, Boolean>>>(1)

    private fun getAccount(): String? {
        return Glob.accountHelper?.account
    }

    private fun getUserId(): String? {
        return Glob.accountHelper?.userId
    }

    private fun getFunMap(): Map<String, DefaultLocalLoader<Any?, Boolean>> {
        val account = getAccount()
        // With no account, the map is empty, so isFunEnable returns true and setFunEnable does
        // nothing.
        if (account == null) {
            return emptyMap()
        } else {
            val userId = getUserId()
            val key = userId ?: account
            var map = funMapCache.get(key)
            if (map == null) {
                map = createFunMap(key, account, userId)
                funMapCache.put(key, map)
            }
            return map
        }
    }

    private fun createFunMap(key: String, account: String, userId: String?): Map<String, DefaultLocalLoader<Any?, Boolean>> {
        // When the key is the user id, copyAndDelete is called from each account-named key to the
        // matching user-id key before the loaders are built.
        if (key == userId) {
            SpUtil.getInstance().copyAndDelete(
                    "FUN_AUTO_LOCK_" + account,
                    "FUN_AUTO_LOCK_" + userId
            )
            SpUtil.getInstance().copyAndDelete(
                    "FUN_SADDLE_LOCK_" + account,
                    "FUN_SADDLE_LOCK_" + userId
            )
        }
        return mapOf(
                Constant.FunCode.AUTO_LOCK to DefaultLocalLoader("FUN_AUTO_LOCK_" + key, true, Boolean::class.java),
                Constant.FunCode.SADDLE_LOCK to DefaultLocalLoader("FUN_SADDLE_LOCK_" + key, true, Boolean::class.java)
        )
    }

    fun setFunEnable(funCode: String, enable: Boolean) {
        getFunMap()[funCode]?.let {
            var isEnable by it
            isEnable = enable
        }
    }

    fun isFunEnable(funCode: String): Boolean {
        getFunMap()[funCode]?.let {
            var isEnable by it
            return isEnable
        }
        // Unknown function codes and the empty map both count as enabled.
        return true
    }

    fun notifySettingUpdate() {
        Apollo.emit(Constant.Event.FUN_SETTING_UPDATE)
    }

}
