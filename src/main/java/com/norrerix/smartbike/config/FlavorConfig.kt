/*
 * Central app settings: the server base address with its relative request paths, the guide
 * version, the map factory, and device locale values read whenever the server needs a language or
 * time zone.
 */
package com.norrerix.smartbike.config

import com.norrerix.maintenance.factory.BAppMapFactory
import java.util.Locale
import java.util.TimeZone

object FlavorConfig {
    /**
     * APP请求服务器地址(必须以"/"结尾)
     */
    const val BASE_URL = "http://api.app.example/"

    const val ACCOUNT_ID = "2" // 账户ID
    /**
     * Request paths carry no leading slash, so they append directly onto BASE_URL.
     */
    const val LOGIN_PATH = "user/login.do"

    const val UPDATE_URL = "version/android/version_app.xml"
    const val UPGRADE_DESC_URL = "version/android/Explain_app_v1.xml"

    /**
     * 引导版本号
     */
    const val GUIDE_VERSION = 1

    /**
     * 地图简单工厂类
     */
    val mapFactory = BAppMapFactory

    /**
     * Each getter reads the default locale again on every access. For Chinese the country code
     * goes to the server, so zh-TW sends "TW" while en-US sends "en".
     */
    object Local {
        /**
         * 服务端使用的语言，设备语言为中文时使用国家代码
         */
        val serviceLanguage get() = if (language.equals("zh", true)) country else language

        /**
         * 设备使用的语言 "","zh",...
         */
        val language get() = Locale.getDefault().language ?: ""

        /**
         * 设备使用的国家 位置，中文以此参数为准：HK（香港）、TW（台湾） "AR","CN"...
         */
        val country get() = Locale.getDefault().country ?: ""

        /**
         * 当前时区
         */
        val timeZone get() = TimeZone.getDefault()
    }
}
