/*
 * Builds a single Retrofit instance and exposes the ApiService created from it. The companion's
 * initializers run in order: client calls createService, which reaches the lazy instance, then
 * Holder creates RetrofitClient, whose init calls initRetrofit. Every request goes through an
 * OkHttp client that adds locale, time zone and brand headers, logs the call, reports to Stetho,
 * keeps cookies in SaveTokenCookieJar and times out after 20 seconds.
 */
package com.norrerix.smartbike.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.norrerix.smartbike.R
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.converter.CompositeConverterFactory
import com.norrerix.smartbike.network.converter.UqConverterAdapter
import com.norrerix.smartbike.utils.ResUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * @description: Retrofit 网络请求客户端
 */
class RetrofitClient private constructor() {
    var retrofit: Retrofit

    init {

        // The base URL comes from the smartbike.base.url system property, falling back to the
        // default given here.
        retrofit = initRetrofit(System.getProperty("smartbike.base.url", "http://api.example/"))
    }


    private object Holder {
        var INSTANCE: RetrofitClient = RetrofitClient()
    }

    companion object {

        /**
         * This is declared before client, so it already holds 20 when client's initializer reaches
         * initRetrofit. Moved below client, it would still be 0 at that point.
         */
        private var DEFAULT_TIMEOUT: Long = 20

        private val instance: RetrofitClient by lazy { Holder.INSTANCE }

        /**
         * 获取 ApiService
         */
        var client: ApiService = createService(ApiService::class.java)

        /**
         * Uses the shared instance, so every service created shares the same OkHttp client and
         * cookie jar.
         */
        private fun <T> createService(serviceClass: Class<T>): T {
            return RetrofitClient.instance.retrofit.create(serviceClass)
        }

        /**
         * 获取 Retrofit 配置
         */
        private fun initRetrofit(baseUrl: String): Retrofit {

            /**********************************************************
             * @description:日志拦截器
             */
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                // BASIC logs only the request and response lines, not headers or bodies.
                level = HttpLoggingInterceptor.Level.BASIC
            }


            /**********************************************************
             * @description:OKHttp 拦截器
             */
            val okClient = OkHttpClient.Builder().apply {

                // 链接拦截器
                addInterceptor(Interceptor {
                    // rawOffset is in milliseconds and excludes daylight saving. Dividing by
                    // 60,000 and then by 60 gives whole hours, truncated toward zero: 28,800,000
                    // gives 8, and -12,600,000 gives -3.
                    return@Interceptor it.proceed(it.request().newBuilder()
                            // 服务语言环境
                            .addHeader("locale", FlavorConfig.Local.serviceLanguage)
                            // 时区（小时）
                            .addHeader("timeZone", (FlavorConfig.Local.timeZone.rawOffset.div(60 * 1000).div(60)).toString())
                            // 品牌
                            .addHeader("brand", ResUtil.getString(R.string.brand))
                            .build())
                })

                //开启日志记录
                addInterceptor(loggingInterceptor)

                // 添加 Stetho 网络请求监听器
                addNetworkInterceptor(StethoInterceptor())

                //错误重连
                retryOnConnectionFailure(true)

                // 设置链接超时
                connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

                // 设置读取超时
                readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

                // 设置写入超时
                writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

                // 设置 Cookie
                cookieJar(SaveTokenCookieJar())
            }

            /**********************************************************
             * @description:Retrofit 构建
             */
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okClient.build())
                    .addConverterFactory(CompositeConverterFactory.create(UqConverterAdapter(Gson())))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

            return retrofit
        }
    }

}
