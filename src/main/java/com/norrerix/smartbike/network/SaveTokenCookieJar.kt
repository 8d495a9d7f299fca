package com.norrerix.smartbike.network

import com.norrerix.smartbike.config.FlavorConfig
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps one cookie list per URL authority (host plus any port), so each response replaces that
 * host's cookies rather than merging with them.
 */
class SaveTokenCookieJar : CookieJar {
    // Seeded with the saved login cookies for the API host
    private val cookieStore by lazy {
        val host = HttpUrl.parse("http://api.bikeshare.example/")?.uri()?.authority
        // Requests on several dispatcher threads save and load at once, so access is synchronized.
        java.util.Collections.synchronizedMap(mutableMapOf<String?, List<Cookie>>(host to CookieStore.restoreCookie()))
    }

    /**
     * Only responses from the login endpoint are persisted; other cookies live in memory only.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
        cookieStore.put(url.uri().authority, cookies)
        if (isLoginUrl(url))
            saveLoginCookies(cookies)
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore[url.uri().authority] ?: emptyList()
    }

    private fun isLoginUrl(url: HttpUrl): Boolean {
        return url.toString().endsWith(FlavorConfig.LOGIN_PATH)
    }

    private fun saveLoginCookies(cookies: MutableList<Cookie>) {
        CookieStore.saveCookie(cookies)
    }
}
