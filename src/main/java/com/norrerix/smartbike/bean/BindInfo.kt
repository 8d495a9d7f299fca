/*
 * Describes one user-to-device binding parsed by Gson: ownership, communication mode, model,
 * supported functions and battery bands. Raw integer flags are exposed as derived booleans, and
 * bindName falls back to the device number when no nickname is set.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BindInfo : Serializable {

    /**
     * machineImageId : 4
     * boundId : 5285
     * secretMsg : <secret>
     * createTime : 2016-04-28 12:00:13.000
     * updateTime : 2016-04-28 12:00:13.000
     * nickName : 好
     * isMaster : 1
     * machineId : 1
     * userId : 147
     * ble : 0
     */

    @SerializedName("machineImageId")
    val machineImageId: String? = null
    @SerializedName("boundId")
    val boundId: Int = 0
    @SerializedName("secretMsg")
    val secretMsg: SecretMsg? = null
    @SerializedName("createTime")
    val createTime: String? = null
    @SerializedName("updateTime")
    val updateTime: String? = null
    @SerializedName("nickName")
    val nickname: String? = null
    /**
     * This is a raw flag; isMaster is true only when it is exactly 1.
     */
    @SerializedName("isMaster")
    val isMasterImpl: Int = 0

    @SerializedName("machineId")
    val machineId: Int = 0
    @SerializedName("machineNo")
    val machineNo: String? = null  //设备唯一编码
    @SerializedName("userId")
    val userId: Int = 0
    @SerializedName("ble")
    var ble: Int = 0  //1为只用蓝牙跟顽鹿通讯，0即可用GPRS也可用蓝牙
    @SerializedName("mcode")
    var machineType : String? = null  // 车型

    /**
     * It defaults to an empty string, but Gson writes a JSON null into a non-primitive field,
     * hence the nullable type.
     */
    @SerializedName("phone")
    val account : String? = ""

    /**
     * It defaults to an empty list when the key is absent.
     */
    @SerializedName("machineFunction")
    var machineFunctions: List<MachineFunction> = emptyList()

    @SerializedName("batteryScopes")
    val batteryScopes: List<BatteryScope>? = null

    val isMaster: Boolean
        get() = isMasterImpl == 1

    /**
     * This tests ble != 0, so values other than 1 also count as Bluetooth-only.
     */
    val isOnlyBlue: Boolean
        get() = ble != 0

    /**
     * isNullOrEmpty treats a nickname of one space as set, so that space is shown. Otherwise
     * machineNo is returned, which may itself be null.
     */
    val bindName: String?
        get() = if (nickname.isNullOrEmpty()) machineNo else nickname

}
