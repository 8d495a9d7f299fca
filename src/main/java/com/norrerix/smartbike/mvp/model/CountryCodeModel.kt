/*
 * Supplies the country dialling-code list for the current language and picks the entry for the
 * selected country. The list is resolved in layers: first an in-memory copy tied to the language
 * it was loaded for, then the rows CacheModel stores per language, then a built-in one-entry JSON
 * default. getAllCountryCodeInfoFromNet refreshes both the database rows and the in-memory copy
 * from the network. The selected country comes from a LocalLoader-backed property and falls back
 * to FlavorConfig.Local.country.
 */
package com.norrerix.smartbike.mvp.model

import com.google.gson.reflect.TypeToken
import com.norrerix.smartbike.bean.CountryCodeInfo
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.LocalLoader
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.gson

import io.reactivex.Observable

/**
 * 借助FlavorConfig获取当前国家码（包含手机区号）
 */
object CountryCodeModel {

    //获取当前国家（也即当前选择国家）信息
    fun getCountryCodeInfo(): CountryCodeInfo {
        //获取当前国家
        val country = this.country ?: FlavorConfig.Local.country
        //获取所有国家码信息
        val allCountryCodeInfo = getAllCountryCodeInfo()

        //用国家查找国家码信息
        return allCountryCodeInfo.find { it.country == country } ?: allCountryCodeInfo.first()
    }

    //获取所有国家的国家码信息
    fun getAllCountryCodeInfo(): List<CountryCodeInfo> {
        //获取当前语言
        val language = FlavorConfig.Local.language

        //语言未改，无需重新获取国家码信息
        val cacheCountryCodeInfoList = cacheCountryCodeInfoList
        // The field is copied to a local first so that the null check smart-casts it. A change of
        // language, for example from en to zh, fails this check and forces a reload.
        if (language == cacheLanguage && cacheCountryCodeInfoList != null) {
            return cacheCountryCodeInfoList
        }

        //从数据库加载国家码信息，如果没有，加载本地默认国家码信息
        val countryCodeInfoList = CacheModel.getCountryCode(language).takeIf {
            // An empty stored list is treated the same as a missing one, so the built-in default
            // is used instead.
            !it.isNullOrEmpty()
        } ?: getDefaultCountryCodeInfo(language)

        //保存至内存
        cacheLanguage = language
        this.cacheCountryCodeInfoList = countryCodeInfoList

        //返回国家码列表
        return countryCodeInfoList
    }

    //获取网络中所有国家码信息
    fun getAllCountryCodeInfoFromNet(): Observable<List<CountryCodeInfo>> {
        // The language is read when the request is built, so the response is saved under that
        // language even if the language changes before the response arrives.
        val language = FlavorConfig.Local.language
        //请求网络
        return RxUtil.requestNetwork(RetrofitClient.client.getCountryCode())
                //成功保存至缓存
                .doOnNext { CacheModel.saveCountryCode(language, it) }
                //调度线程
                .compose(RxUtil.applySchedulers())
                //成功后将结果保存至内存
                .doOnNext {
                    // This step comes after applySchedulers, so it runs on the downstream
                    // scheduler, while the database save above runs before the thread switch.
                    cacheLanguage = language
                    cacheCountryCodeInfoList = it
                }
    }

    //当前选择国家
    var country:String?by LocalLoader("PHONE_COUNTRY", String::class.java)

    //在更改语言后获取到的国家码信息列表
    private var cacheCountryCodeInfoList: List<CountryCodeInfo>? = null
    //在更改语言后获取到的国家码信息对应的语言
    private var cacheLanguage: String? = null

    //在缓存中无国家码信息时的默认国家码信息
    private fun getDefaultCountryCodeInfo(language: String): List<CountryCodeInfo> {
        val jsonMap = mapOf(
        "zh" to """[
                    {
                        "code": "CN",
                        "country": "中国",
                        "countrycode": "86",
                        "regx": "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$",
                        "remark": "123",
                        "url": "http://img-host.example/image/china.gif"
                    }
                ]""".trimIndent(),
        "en" to """[
                    {
                        "code": "CN",
                        "country": "china",
                        "countrycode": "86",
                        "regx": "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$",
                        "remark": "123",
                        "url": "http://img-host.example/image/china.gif"
                    }
                ]""".trimIndent()
        )
        // A language with no entry here falls back to the first map entry, which is the zh list.
        val json = jsonMap[language] ?: jsonMap.values.first()
        // If gson yields null, an empty list is returned. getCountryCodeInfo calls first() on this
        // result, and first() throws on an empty list.
        return gson.fromJson<List<CountryCodeInfo>>(json, object : TypeToken<List<CountryCodeInfo>>() {}.type) ?: listOf()
    }
}
