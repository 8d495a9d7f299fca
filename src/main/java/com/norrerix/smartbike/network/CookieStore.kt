/*
 * Converts OkHttp cookies to and from a form Gson can serialise, so the login cookies can be kept
 * in SpUtil under LOGIN_COOKIE and rebuilt later. saveCookie copies each cookie's attributes into
 * a CookieStore through the init block and writes the whole list as one JSON array, replacing what
 * was stored. restoreCookie parses that array back and calls toCookie on each entry.
 */
package com.norrerix.smartbike.network

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.SpUtil
import com.norrerix.smartbike.utils.gson
import okhttp3.Cookie
import java.io.Serializable

class CookieStore(cookie: Cookie) : Serializable {

    companion object {

        fun saveCookie(cookies: List<Cookie>) {
            SpUtil.getInstance().saveOrUpdate(Constant.SpKey.LOGIN_COOKIE, gson.toJson(cookies.map { CookieStore(it) }))
        }

        /**
         * Returns an empty list when nothing is stored or the JSON parses to null. If parsing or
         * rebuilding throws, the exception is swallowed and only the cookies rebuilt before the
         * failure are returned.
         */
        fun restoreCookie(): List<Cookie> {
            val arrayList = ArrayList<Cookie>()
            val dbCookies = SpUtil.getInstance().find(Constant.SpKey.LOGIN_COOKIE)
            if (dbCookies != null) {
                try {
                    val cookieStoreList: List<CookieStore>? = gson.fromJson(dbCookies, object : TypeToken<List<CookieStore>>() {}.type)
                    val cookies = cookieStoreList.orEmpty()
                    for (cookieStore in cookies) {
                        arrayList.add(cookieStore.toCookie())
                    }
                } catch (e: Exception) {
                }
            }
            return arrayList
        }
    }

    /**
     * cookie 名称
     */
    @SerializedName("name")
    var name: String? = null
    /**
     * cookie 值
     */
    @SerializedName("value")
    var value: String? = null
    /**
     * 过期时间
     */
    @SerializedName("expiresAt")
    var expiresAt: Long = 0
    /**
     * 域名
     */
    @SerializedName("domain")
    var domain: String? = null

    /**
     * 路径
     */
    @SerializedName("path")
    var path: String? = null

    @SerializedName("secure")
    var isSecure: Boolean = false
    @SerializedName("httpOnly")
    var isHttpOnly: Boolean = false
    @SerializedName("hostOnly")
    var isHostOnly: Boolean = false
    @SerializedName("persistent")
    var isPersistent: Boolean = false

    init {
        name = cookie.name()
        value = cookie.value()
        expiresAt = cookie.expiresAt()
        domain = cookie.domain()
        path = cookie.path()

        isSecure = cookie.secure()
        isHttpOnly = cookie.httpOnly()
        isHostOnly = cookie.hostOnly()
        isPersistent = cookie.persistent()
    }

    fun toCookie(): Cookie {
        val builder = Cookie.Builder()
                .name(name)
                .value(value)
                .path(path)

        if (isSecure) {
            builder.secure()
        }
        // Only persistent cookies get their stored expiry back. Otherwise the builder is given no
        // expiry and OkHttp builds a session cookie.
        if (isPersistent) {
            builder.expiresAt(expiresAt)
        }
        if (isHttpOnly) {
            builder.httpOnly()
        }
        // hostOnlyDomain restores a cookie that matches only its exact host, while domain lets it
        // match subdomains too.
        if (isHostOnly) {
            builder.hostOnlyDomain(domain)
        } else {
            builder.domain(domain)
        }

        return builder.build()
    }

    override fun toString(): String {
        return gson.toJson(this)
    }

}
