/*
 * Carries one vehicle's live status as Gson fills it from JSON. It includes raw and corrected
 * coordinates, position and status timestamps, charge and range strings, lock, start, power and
 * online flags, and a list of machine functions. Several properties are bound to a JSON key that
 * differs from their Kotlin name, so renaming a property does not change the key it reads. equals
 * and hashCode are written by hand over the same twenty-four stored fields, so a field added to
 * one must be added to the other to keep equal objects hashing alike.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class VehicleState {
    @SerializedName("ble")
    var ble = 0 //蓝牙连接
    @SerializedName("machineId")
    var machineId = 0
    @SerializedName("machineNO")
    var machineNO: String? = null//机器编号 Y
    @SerializedName("posDt")
    var posDt: String? = null
    @SerializedName("posStamp")
    var posStamp: Long? = null
    @SerializedName("batDt")
    var batDt: String? = null //状态时间
    @SerializedName("batStamp")
    var batStamp: Long? = null //状态时间戳


    @SerializedName("lon")
    var lon = 0.0
    @SerializedName("lat")
    var lat = 0.0

    @SerializedName("lonC")
    var lonC = 0.0 //纠偏后的经度
    @SerializedName("latC")
    var latC = 0.0 //纠偏后的纬度
    @SerializedName("soc")
    var soc: String? = null //电量 N

    @SerializedName("batteryEI")
    var batteryEI: String? = null //电池1电量
    @SerializedName("batteryEU")
    var batteryEU: String? = null //电池2电量

    /**
     * Read from the socPercent key, and mileageRemain below from surplusMileage, not from keys
     * matching their names.
     */
    @SerializedName("socPercent")
    var powerRemain: String? = null //电量剩余百分比
    @SerializedName("surplusMileage")
    var mileageRemain: String? = null //剩余里程

    @SerializedName("isBorrow")
    var isBorrow = 0 //是否允许长闪借车
    @SerializedName("lock")
    var lock = false //锁 Y
    @SerializedName("start")
    var start = false //启动状态 Y
    /**
     * Has no SerializedName, so under Gson's default naming policy it maps to a key spelled
     * exactly headlight.
     */
    var headlight = false
    @SerializedName("power")
    var power = false //电源状态 Y
    /**
     * Bound to the onLine key, with a capital L, and read as a boolean.
     */
    @SerializedName("onLine")
    var online = false //0:表示离线，1：表示在线 Y
    @SerializedName("mcode")
    var machineType: String? = null //机器类型

    /**
     * True for any nonzero ble, for example 1 or 2. It is a getter with no backing field, so Gson
     * never reads or writes it and equals ignores it.
     */
    val isOnlyBlue: Boolean
        get() = ble != 0

    /**
     * Stays empty when the JSON omits the key, because Gson builds this class through its
     * no-argument constructor, which runs initializers.
     */
    @SerializedName("machineFunctions")
    var machineFunctions: List<MachineFunction> = emptyList()//设备功能集合，由此集合确定设备功能，例如是否有功能（里程）

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // VehicleState.
        if (javaClass != o?.javaClass) return false
        val vehicleState = o as VehicleState
        if (machineId != vehicleState.machineId) return false
        if (machineNO != vehicleState.machineNO) return false
        if (posDt != vehicleState.posDt) return false
        if (posStamp != vehicleState.posStamp) return false
        if (batDt != vehicleState.batDt) return false
        if (batStamp != vehicleState.batStamp) return false
        if (lon != vehicleState.lon) return false
        if (lat != vehicleState.lat) return false
        if (lonC != vehicleState.lonC) return false
        if (latC != vehicleState.latC) return false
        if (soc != vehicleState.soc) return false
        if (batteryEI != vehicleState.batteryEI) return false
        if (batteryEU != vehicleState.batteryEU) return false
        if (powerRemain != vehicleState.powerRemain) return false
        if (mileageRemain != vehicleState.mileageRemain) return false
        if (isBorrow != vehicleState.isBorrow) return false
        if (lock != vehicleState.lock) return false
        if (start != vehicleState.start) return false
        if (power != vehicleState.power) return false
        if (online != vehicleState.online) return false
        if (machineType != vehicleState.machineType) return false
        if (ble != vehicleState.ble) return false
        if (headlight != vehicleState.headlight) return false
        return if (machineFunctions != vehicleState.machineFunctions) false else true
    }

    override fun hashCode(): Int {
        // Seeds the hash with machineId, then folds in each field as 31 * result + hash, with a
        // null counting as 0. For example, machineId 5 with a null machineNO gives 155 after the
        // next line.
        var result = machineId
        result = 31 * result + (machineNO?.hashCode() ?: 0)
        result = 31 * result + (posDt?.hashCode() ?: 0)
        result = 31 * result + (posStamp?.hashCode() ?: 0)
        result = 31 * result + (batDt?.hashCode() ?: 0)
        result = 31 * result + (batStamp?.hashCode() ?: 0)
        // Doubles contribute Double.hashCode, derived from their bit pattern, so 0.0 and -0.0 hash
        // differently.
        result = 31 * result + lon.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lonC.hashCode()
        result = 31 * result + latC.hashCode()
        result = 31 * result + (soc?.hashCode() ?: 0)
        result = 31 * result + (batteryEI?.hashCode() ?: 0)
        result = 31 * result + (batteryEU?.hashCode() ?: 0)
        result = 31 * result + (powerRemain?.hashCode() ?: 0)
        result = 31 * result + (mileageRemain?.hashCode() ?: 0)
        result = 31 * result + isBorrow
        result = 31 * result + lock.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + power.hashCode()
        result = 31 * result + online.hashCode()
        result = 31 * result + (machineType?.hashCode() ?: 0)
        result = 31 * result + ble
        result = 31 * result + headlight.hashCode()
        result = 31 * result + machineFunctions.hashCode()
        return result
    }


}
