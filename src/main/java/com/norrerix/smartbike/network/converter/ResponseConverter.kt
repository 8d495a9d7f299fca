package com.norrerix.smartbike.network.converter

/**
 * Picks the converter of an ApiService method's response: "xml" parses the body with SimpleXML,
 * without the UResponse envelope.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ResponseConverter(val value: String)
