/*
 * Groups the app's fixed values into nested objects: event names, key strings, numeric codes for
 * pushes, alarms, logins and commands, BLE parameter keys with their values, storage directories
 * and notification channels. Everything outside DIR is a compile-time constant, inlined where it
 * is used. DIR's paths are built from ContextUtil.context the first time DIR is touched, so that
 * context must already be set by then.
 */
package com.norrerix.smartbike.config

import android.os.Environment

import com.norrerix.smartbike.utils.ContextUtil

import java.io.File

object Constant {
    /**
     * Each value repeats its constant's name, so the strings stay unique as long as the names do.
     */
    object Event {
        const val LOGIN = "LOGIN"
        const val LOGOUT = "LOGOUT"
        const val BLE_STATE_CHANGE = "BLE_STATE_CHANGE"
        const val VEHICLE_STATE_UPDATE = "VEHICLE_STATE_UPDATE"
        const val REAL_TIME_STATUS_UPDATE = "REAL_TIME_STATUS_UPDATE"
        const val RESET_MAIN_UI = "RESET_MAIN_UI"
        const val BIKE_STATE_CHANGE = "BIKE_STATE_CHANGE"
        const val BIND_INFO_UPDATE = "BIND_INFO_UPDATE"
        const val FUN_SETTING_UPDATE = "FUN_SETTING_UPDATE"
        const val UI_SETTING_UPDATE = "UI_SETTING_UPDATE"
        const val READ_ALARM_MSG = "READ_ALARM_MSG"
        const val ALARM_MSG_UPDATE = "ALARM_MSG_UPDATE"
        const val MESSAGE_COUNT_UPDATE = "MESSAGE_COUNT_UPDATE"
        const val ACCOUNT_UPDATE = "ACCOUNT_UPDATE"
        const val CURRENT_MACHINE_NO_CHANGE = "CURRENT_MACHINE_NO_CHANGE"
        const val LOCATION_UPDATE = "LOCATION_UPDATE"
        const val RIDE_STATISTICS_UPDATE = "RIDE_STATISTICS_UPDATE"
    }

    /**
     * The codes are not in declaration order: RIDE_RECORD is 2 and SIM_EXPIRE is 3.
     */
    object PushType {
        const val ALARM = 1
        const val SIM_EXPIRE = 3
        const val RIDE_RECORD = 2
    }
    
    /**
     * Each nested object pairs a switch TYPE code with VALUE_ON of 1 and VALUE_OFF of 0; only
     * types 1 and 3 are defined here.
     */
    object UserSwitch {
        object PUSH {
            const val TYPE = 1

            const val VALUE_ON = 1
            const val VALUE_OFF = 0
        }
        object CHARGE_STATE_NOTIFICATION {
            const val TYPE = 3

            const val VALUE_ON = 1
            const val VALUE_OFF = 0
        }
    }

    /**
     * The string values, not the constant names, are the keys. LOGIN_COOKIE, TOKEN and ACCOUNT
     * carry an SP_ prefix that the others lack, so a value must be kept exactly as it is when a
     * constant is renamed.
     */
    object SpKey {
        const val CLIENT_ID = "CLIENT_ID"
        const val LOGIN_COOKIE = "SP_LOGIN_COOKIE"
        const val TOKEN = "SP_TOKEN"
        const val USER_ID = "USER_ID"
        const val ACCOUNT_INFO = "ACCOUNT_INFO"
        const val ACCOUNT = "SP_ACCOUNT"
        const val AUTO_CHECK_VERSION = "AUTO_CHECK_VERSION"
        const val AUTO_LOCK = "AUTO_LOCK"
        const val FIRE_BASE_CLIENT_ID = "FIRE_BASE_CLIENT_ID"
        const val AUTO_LOCK_DISTANCE_LEVEL = "AUTO_LOCK_DISTANCE_LEVEL"
        const val SHOW_EXPIRE_ITEM_TIME = "SHOW_EXPIRE_ITEM_TIME"
        const val USER_IMAGE_ID = "USER_IMAGE_ID"
        const val SHOW_LEADER_BOARD = "SHOW_LEADER_BOARD"
        const val PHONE_COUNTRY = "PHONE_COUNTRY"
        const val READ_GUIDE_VERSION = "READ_GUIDE_VERSION"
        const val READ_MESSAGE_TIME = "READ_MESSAGE_TIME"
        const val CURRENT_MACHINE_NO = "CURRENT_MACHINE_NO"
        const val FUN_AUTO_LOCK = "FUN_AUTO_LOCK"
        const val FUN_SADDLE_LOCK = "FUN_SADDLE_LOCK"
    }


    object AttributeKey {
        const val SMS_REX = "SMS_REX"
    }

    /**
     * No code is 0: failure is -1, success 1 and timeout 2, so a zero value matches none of them.
     */
    object ErrCode {
        const val FAILED = -1
        const val SUCCESS = 1
        const val TIMEOUT = 2
    }

    object SimState {
        const val OUT_OF_SERVICE = 0
        const val NORMAL = 1
    }

    /**
     * SHOCK and SHOCK2 are separate codes, 1 and 21; LOW_POWER is 0, and the codes from 100 up
     * belong to the component errors.
     */
    object AlarmType {
        const val SHOCK = 1
        const val SHOCK2 = 21
        const val LOW_POWER = 0
        const val POWER_OFF = 5
        const val MOTOR_ERROR = 100
        const val BRAKE_ERROR = 101
        const val CRUISE_ERROR = 102
        const val CTRL_ERROR = 104
        const val HANDLEBAR_ERROR = 105

        const val WHEELING = 7
    }
    object FunCode {
        const val ONLINE_STATUS = "ONLINE_STATUS"
        const val LOCK_COMMAND = "LOCK_COMMAND"
        const val UNLOCK_COMMAND = "UNLOCK_COMMAND"
        const val LIGHT_COMMAND = "LIGHT_COMMAND"
        const val FINDCAR_COMMAND = "FINDCAR_COMMAND"
        const val BEL_COMMAND = "BEL_COMMAND"

        const val HISTORY_STATUS = "HISTORY_STATUS"
        const val INTERRUPT_STATUS = "INTERRUPT_STATUS"
        /**
         * Unlike most entries here, the value differs from the name, as it also does for
         * SADDLE_LOCK, so searching for the string "AUTO_LOCK" finds SpKey.AUTO_LOCK and not this
         * code.
         */
        const val AUTO_LOCK = "INDUCTION"
        const val SADDLE_LOCK = "SADDLELOCK"
        const val LAUNCH_COMMAND = "LAUNCH_COMMAND"

        const val DASHBOARD_CARD = "DASHBOARD_CARD"
        const val MONITOR_CARD = "MONITOR_CARD"
        const val DASHBOARD_PARAM = "DASHBOARD_PARAM"
    }

    /**
     * Values rise 0, 1, 2 from initial through sent to executed, so a larger number is the later
     * stage.
     */
    object CommandState {
        const val STATE_INIT = 0
        const val STATE_SEND_SUCCESS = 1
        const val STATE_EXECUTE_SUCCESS = 2
    }

    object TransactionType {
        const val CONSUMPTION = 0
        const val RECHARGE = 1
    }

    /**
     * The four login types span 11 to 14 but are declared out of order: phone auth code is 13 and
     * email auth code is 14.
     */
    object LoginType {
        const val PHONE_PASSWORD = 11
        const val EMAIL_PASSWORD = 12
        const val EMAIL_AUTH_CODE = 14
        const val PHONE_AUTH_CODE = 13
    }

    /**
     * The tens digit marks the channel (1 phone, 2 email) and the units digit the purpose (1
     * login, 2 password change), so 22 is an email password change.
     */
    object AuthCodeType {
        const val PHONE_LOGIN = 11
        const val PHONE_MODIFY_PASSWORD = 12
        const val EMAIL_LOGIN = 21
        const val EMAIL_MODIFY_PASSWORD = 22
    }

    object DIR {
        /**
         * UPDATE stays a File while LOG and IMAGE are absolute path strings. Only IMAGE is under
         * the internal filesDir; the other two are under external app-specific directories.
         */
        val UPDATE = File(ContextUtil.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update")

        val LOG = File(ContextUtil.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log").absolutePath

        val IMAGE = File(ContextUtil.context.filesDir, "image").absolutePath
    }

    object SwitchType {
        /**
         * This is 1, the same number as PushType.ALARM and UserSwitch.PUSH.TYPE; the objects are
         * separate namespaces, so the values do not clash.
         */
        const val ALARM = 1
    }

    object MapType {
        const val ORIGIN = 0
        const val BAIDU = 1
        const val GOOGLE = 2
    }

    /**
     * Each nested object holds a KEY string and, where it defines any, its allowed values as
     * strings, even numeric ones; objects with only a KEY define no fixed values.
     */
    object BleParam {
        object SpeedUnit {
            const val KEY = "WP_SPEUNIT"
            const val VALUE_KM_H = "0"
            const val VALUE_MPH = "1"
        }

        object MileUnit {
            const val KEY = "WP_MILE"
            const val VALUE_KM = "0"
            const val VALUE_MILE = "1"
        }

        object VoltageLevel {
            const val KEY = "WP_VOLLEV"
        }

        object Sleep {
            const val KEY = "WP_SLEEPT"
            const val VALUE_DISABLE = "0"
        }

        object BackLight {
            const val KEY = "WP_BACKLIGHT"
            const val VALUE_LOW_LIGHT = "1"
            const val VALUE_MIM_LIGHT = "2"
            const val VALUE_HIGH_LIGHT = "3"
        }

        object BoostLevel {
            const val KEY = "WP_ASSLEV"
            const val VALUE_MODE3 = "0"
            const val VALUE_MODE5 = "1"
            const val VALUE_MODE9 = "2"
        }

        /**
         * Unlike its siblings, GearLevel has Int values and no KEY.
         */
        object GearLevel {
            const val VALUE_MODE_P = 254
            const val VALUE_MODE_D = 255
        }

        object Wheel {
            const val KEY = "WP_WHEEL"
        }

        object SteelCount {
            const val KEY = "WP_STEEL"
        }

        object SpeedLimit {
            const val KEY = "WP_SPEED"
        }

        /**
         * Here "0" enables and "1" disables.
         */
        object ZeroStart {
            const val KEY = "WP_ZERO"
            const val VALUE_ENABLE = "0"
            const val VALUE_DISABLE = "1"
        }

        object DriveMode {
            const val KEY = "WP_DRIVE"
            const val VALUE_BOOST = "0"
            const val VALUE_TURN = "1"
            const val VALUE_BOTH = "2"
        }

        object BoostSensitivity {
            const val KEY = "WP_ASSEN"
        }

        object BoostStrength {
            const val KEY = "WP_ASSINT"
        }

        object ODO {
            const val KEY = "WP_ODO"
            const val VALUE_CANCEL = "0"
            const val VALUE_CONFIRM = "1"
        }

        object Mute {
            const val KEY = "MUTE"
            const val VALUE_CLOSE = "0"
            const val VALUE_OPEN = "1"
        }

        /**
         * VALUE_CLOSE is "1" and VALUE_OPEN is "0", the reverse of Mute, SpeedAlarm, ShiftAlarm
         * and VibrationAlarm.
         */
        object SpeedMute {
            const val KEY = "OSDSWITCH"
            const val VALUE_CLOSE = "1"
            const val VALUE_OPEN = "0"
        }

        object SpeedAlarm {
            const val KEY = "OSPEDS"
            const val VALUE_CLOSE = "0"
            const val VALUE_OPEN = "1"
        }

        object ShiftAlarm {
            const val KEY = "WAS"
            const val VALUE_CLOSE = "0"
            const val VALUE_OPEN = "1"
        }

        object VibrationAlarm {
            const val KEY = "VIBS"
            const val VALUE_CLOSE = "0"
            const val VALUE_OPEN = "1"
        }
    }


    /**
     * Each group has its own channel and notification ID, 2 and 3. Android replaces a shown
     * notification when another is posted with the same ID, so distinct IDs let both notifications
     * show at once.
     */
    object NotificationConfig {
        object AutoLock {
            const val CHANNEL_ID = "com.norrerix.znddc"
            const val CHANNEL_NAME = "Channel One"
            const val NOTIFICATION_ID = 2
        }
        object Upload {
            const val CHANNEL_ID = "Upload"
            const val CHANNEL_NAME = "Upload"
            const val NOTIFICATION_ID = 3
        }
    }
}
