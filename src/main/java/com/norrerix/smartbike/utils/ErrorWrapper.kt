/*
 * Pairs a result that may be null with an error that may be null.
 */
package com.norrerix.smartbike.utils

class ErrorWrapper<out T : Any?>(val data: T?, val throwable: Throwable?)
