/*
 * Shows a single web page in a WebView, with the toolbar title and page address read from intent
 * extras under the TITLE and URL keys. The page is loaded with JavaScript and DOM storage enabled,
 * caching off, and a Referer header equal to its own URL. Links whose scheme is not http or https
 * go to other apps through an ACTION_VIEW intent. Pages with certificate errors are cancelled, and
 * Back walks the WebView history before it closes the screen.
 */
package com.norrerix.smartbike.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.utils.bindExtra

class WebActivity : BaseActivity() {

    /**
     * Both values are read from the launching intent's extras under the companion keys.
     */
    private val pageTitle by bindExtra<String>(TITLE)
    private val pageUrl by bindExtra<String>(URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initView()
        initWebView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = pageTitle
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        findViewById<WebView>(R.id.webView).settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
        }
        // Clearing the cache and using LOAD_NO_CACHE makes each opening fetch the page from the
        // network.
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Applies from API 22 upward and blocks HTTP resources inside HTTPS pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webView).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        findViewById<WebView>(R.id.webView).loadUrl(pageUrl, HashMap<String, String>().apply {
            put("Referer", pageUrl)
        })
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A link such as tel:123 is handed to an ACTION_VIEW intent; http and https links
                // return false, so the WebView loads them itself.
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        // no app handles this scheme; ignore the link
                    }
                    // Returns true even when no app accepted the intent, so the WebView never
                    // tries to load that scheme.
                    return true
                } else {
                    return false
                }
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Cancelling stops the page load; the handler never proceeds past a certificate
                // error.
                handler.cancel()
            }
        }
    }

    override fun onBackPressed() {
        // Back first goes through the page history, and the activity closes only when there is
        // none.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Other classes can read these keys but only the companion can assign them.
         */
        var TITLE = "title"
            private set
        var URL = "url"
            private set
    }
}
