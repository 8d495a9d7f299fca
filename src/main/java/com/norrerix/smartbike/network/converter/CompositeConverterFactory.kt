/*
 * Retrofit converter factory that picks, per service method, between SimpleXML and the given
 * default adapter. Only response bodies are routed. Request bodies and strings keep
 * Converter.Factory's defaults, which return null, so Retrofit asks the factories registered after
 * this one.
 */
package com.norrerix.smartbike.network.converter

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import java.lang.reflect.Type

/**
 * Routes each response by its method's @ResponseConverter: "xml" goes to SimpleXML, everything
 * else to the default adapter.
 */
class CompositeConverterFactory private constructor(private val default: UqConverterAdapter) : Converter.Factory() {

    @Suppress("DEPRECATION")
    private val xmlFactory = SimpleXmlConverterFactory.create()

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        // Retrofit passes the service method's annotations here. Without @ResponseConverter the
        // value is null and the default adapter is used. The comparison is exact, so "XML" also
        // goes to the default.
        val converter = annotations.filterIsInstance<ResponseConverter>().firstOrNull()?.value
        return if (converter == "xml") xmlFactory.responseBodyConverter(type, annotations, retrofit)
        else default.responseBodyConverter(type, annotations, retrofit)
    }

    companion object {
        fun create(default: UqConverterAdapter) = CompositeConverterFactory(default)
    }
}
