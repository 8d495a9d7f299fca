/*
 * Keeps a per-machine auto-lock distance level, cached in memory and persisted through SpUtil
 * under a key made of a constant prefix and the machine number. A null machine number is ignored
 * on set and reads as MEDIUM.
 */
package com.norrerix.smartbike.ble

import android.util.LruCache
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.SpUtil

object AutoLockDistance {

    fun setLevel(machineNo: String?, level: Level) {
        if (machineNo == null) return
        lruCache.put(machineNo, level)
        setLevelId(machineNo, level.id)
    }

    fun getLevel(machineNo: String?): Level {
        if (machineNo == null) return Level.MEDIUM
        val level = lruCache.get(machineNo)
        if (level != null) return level
        val id = getLevelId(machineNo)
        // A missing or unknown stored id falls back to MEDIUM, and that value is cached so later
        // reads skip storage.
        val findLevel = Level.values().find { id != null && it.id == id } ?: Level.MEDIUM
        lruCache.put(machineNo, findLevel)
        return findLevel
    }

    private fun getLevelId(machineNo: String): Int? {
        return SpUtil.getInstance().find(createKey(machineNo))?.toIntOrNull()
    }

    private fun setLevelId(machineNo: String, levelId: Int) {
        SpUtil.getInstance().saveOrUpdate(createKey(machineNo), levelId.toString())
    }

    private fun createKey(machineNo: String): String {
        return "${Constant.SpKey.AUTO_LOCK_DISTANCE_LEVEL}-$machineNo"
    }

    /**
     * In every level, unlockLimit is 15 above lockLimit.
     */
    enum class Level(val id: Int, val unlockLimit: Int, val lockLimit: Int) {
        FAR_AWAY(0, -90, -105),
        FARTHER(1, -80, -95),
        MEDIUM(2, -70, -85),
        CLOSER(3, -60, -75),
        VERY_CLOSE(4, -50, -65)
    }

    /**
     * Holds at most 10 machines, and evicted entries are read again from storage.
     */
    private val lruCache = LruCache<String, Level>(10)
}
