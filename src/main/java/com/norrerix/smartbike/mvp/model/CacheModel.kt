/*
 * Stores per-machine, per-account and per-language data as strings in the DbManager cache, where
 * each row is addressed by a numeric type constant plus a string key. Each save method serializes
 * its value with gson (the machine type is stored as a plain string) and passes it to save, which
 * updates an existing (type, key) row or inserts a new one. Each getter reads the string back and
 * deserializes it, returning null when the row is absent or its value is null. The machine type
 * and the BLE-only flag also keep the last looked-up machine in a volatile single-entry memory
 * cache, while alarm messages live only in memory.
 */
package com.norrerix.smartbike.mvp.model

import com.google.gson.reflect.TypeToken
import com.norrerix.smartbike.bean.AlarmMsg
import com.norrerix.smartbike.bean.Attribute
import com.norrerix.smartbike.bean.BatteryScope
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.CountryCodeInfo
import com.norrerix.smartbike.bean.SecretMsg
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.db.DbManager
import com.norrerix.smartbike.utils.gson

/**
 * 负责和缓存数据库交互
 */
object CacheModel {

    /**
     * These codes form the first half of every row key, so each must stay distinct and unchanged,
     * or rows already stored would be read back as the wrong kind.
     */
    private const val TYPE_KEY = 1
    private const val TYPE_BIND_INFO = 2
    private const val TYPE_BATTERY_SCOPE =3
    private const val TYPE_VEHICLE_STATE =4
    private const val TYPE_ALARM_MSG =5
    private const val TYPE_COUNTRY_CODE =6
    private const val TYPE_ATTRIBUTE = 7
    private const val TYPE_MACHINE_TYPE = 8
    private const val TYPE_IS_ONLY_BLE = 9


    /**
     * Holds only the most recently saved or looked-up machine number and its type, so a lookup for
     * any other machine goes to the database and replaces this pair.
     */
    @Volatile
    private var cacheMachineType: Pair<String, String?>? = null

    @Volatile
    private var cacheOnlyBle: Pair<String, Boolean>? = null


    fun saveKey(machineNO: String, key: SecretMsg?) {
        // A null key is stored as a null value rather than removing the row, so getKey then
        // returns null for this machine.
        val keyJson = key?.let { gson.toJson(it) }
        save(TYPE_KEY, machineNO, keyJson)
    }

    fun getKey(machineNO: String): SecretMsg? {
        val keyJson = DbManager.queryCache(TYPE_KEY, machineNO)
        return keyJson?.let { gson.fromJson<SecretMsg>(keyJson, object : TypeToken<SecretMsg>() {}.type) }
    }

    fun saveBindInfo(account: String, bindInfo: List<BindInfo>?) {
        val json = bindInfo?.let { gson.toJson(bindInfo) }
        save(TYPE_BIND_INFO, account, json)
    }

    fun getBindInfo(userId: String): List<BindInfo>? {
        val json = DbManager.queryCache(TYPE_BIND_INFO, userId)
        return json?.let { gson.fromJson<List<BindInfo>>(json, object : TypeToken<List<BindInfo>>() {}.type) }
    }

    fun saveBatteryScope(machineNO: String,batteryScopes: List<BatteryScope>?) {
        val json = batteryScopes?.let { gson.toJson(batteryScopes) }
        save(TYPE_BATTERY_SCOPE, machineNO, json)
    }



    fun getBatteryScope(machineNO: String):List<BatteryScope>? {
        val json = DbManager.queryCache(TYPE_BATTERY_SCOPE, machineNO)
        return json?.let { gson.fromJson<List<BatteryScope>>(json, object : TypeToken<List<BatteryScope>>() {}.type) }
    }


    fun saveVehicleState(machineNO: String,vehicleState: VehicleState?) {
        val json = vehicleState?.let { gson.toJson(vehicleState) }
        save(TYPE_VEHICLE_STATE, machineNO, json)
    }

    fun getVehicleState(machineNO: String):VehicleState? {
        val json = DbManager.queryCache(TYPE_VEHICLE_STATE, machineNO)
        return json?.let { gson.fromJson<VehicleState>(json, object : TypeToken<VehicleState>() {}.type) }
    }

    /**
     * Alarm messages are held only in this map and never written to the database, so they are lost
     * when the process ends.
     */
    private val alarmMsgMap = LinkedHashMap<String,AlarmMsg?>()
    fun saveAlarmMsg(machineNO: String,alarmMsg: AlarmMsg?) {
        alarmMsgMap.put(machineNO,alarmMsg)
    }

    fun getAlarmMsg(machineNO: String): AlarmMsg? {
        return alarmMsgMap[machineNO]
    }



    fun saveCountryCode(language:String,countryCodeInfoList: List<CountryCodeInfo>) {
        val json =gson.toJson(countryCodeInfoList)
        save(TYPE_COUNTRY_CODE, language, json)
    }

    fun getCountryCode(language:String):List<CountryCodeInfo>? {
        val json = DbManager.queryCache(TYPE_COUNTRY_CODE, language)
        return json?.let { gson.fromJson<List<CountryCodeInfo>>(json, object : TypeToken<List<CountryCodeInfo>>() {}.type) }
    }

    fun saveAttributes(attributes: List<Attribute>) {
        val json = gson.toJson(attributes)
        save(TYPE_ATTRIBUTE, "", json)
    }

    fun getAttributes(): List<Attribute>? {
        val json = DbManager.queryCache(TYPE_ATTRIBUTE, "")
        return json?.let { gson.fromJson<List<Attribute>>(json, object : TypeToken<List<Attribute>>() {}.type) }
    }


    fun saveMachineType(machineNO: String, machineType: String?){
        cacheMachineType = machineNO to machineType
        // The machine type is stored as the raw string rather than JSON, and getMachineType
        // returns it unchanged.
        save(TYPE_MACHINE_TYPE,machineNO,machineType)
    }


    fun getMachineType(machineNO: String):String?{
        // A hit depends only on the machine number matching, so a cached null type is returned
        // without querying the database again.
        cacheMachineType.takeIf { it?.first == machineNO }?.let { return it.second }
        val machineType = DbManager.queryCache(TYPE_MACHINE_TYPE,machineNO)
        cacheMachineType = machineNO to machineType
        return machineType
    }


    fun saveOnlyBle(machineNO: String,onlyBle:Boolean){
        cacheOnlyBle = machineNO to onlyBle
        val jsonStr = gson.toJson(onlyBle)
        save(TYPE_IS_ONLY_BLE,machineNO,jsonStr)
    }

    fun isOnlyBle(machineNO: String):Boolean{
        cacheOnlyBle.takeIf { it?.first == machineNO }?.let { return it.second }
        val jsonStr = DbManager.queryCache(TYPE_IS_ONLY_BLE,machineNO)
        // A missing row yields false, and that false is cached just like a stored value.
        val onlyBle = jsonStr?.let {  gson.fromJson<Boolean>(jsonStr, object : TypeToken<Boolean>() {}.type) } ?: false
        cacheOnlyBle = machineNO to onlyBle
        return onlyBle
    }

    /**
     * Because insert is used only when containsCache reports no row for this type and key,
     * repeated saves for one key overwrite the value instead of adding rows.
     */
    private fun save(type: Int, key: String, value: String?) {
        if (DbManager.containsCache(type, key)) {
            DbManager.updateCache(type, key, value)
        } else {
            DbManager.insertCache(type, key, value)
        }
    }
}
