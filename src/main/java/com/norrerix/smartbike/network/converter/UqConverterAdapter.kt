/*
 * Default response converter that hands every body to a GsonConverterFactory built on the Gson
 * passed in. Only response bodies are handled here.
 */
package com.norrerix.smartbike.network.converter

import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Default converter: the JSON body, a UResponse envelope, is read by Gson.
 */
class UqConverterAdapter(gson: Gson) : Converter.Factory() {

    private val gsonFactory = GsonConverterFactory.create(gson)

    /**
     * GsonConverterFactory accepts any type, so this never returns null. A body that does not fit
     * the type fails only when conversion runs.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? =
            gsonFactory.responseBodyConverter(type, annotations, retrofit)
}
