/*
 * An unchecked exception whose shorter constructors disable suppression and keep a writable stack
 * trace, while the four-argument constructor passes both flags through as given.
 */
package com.norrerix.smartbike.exception

class UnsupportedOperationException : RuntimeException {
    constructor() : super(null, null, false, true)
    constructor(message: String?) : super(message, null, false, true)
    constructor(message: String?, cause: Throwable?) : super(message, cause, false, true)
    constructor(cause: Throwable?) : super(null, cause, false, true)
    constructor(message: String?, cause: Throwable?, enableSuppression: Boolean, writableStackTrace: Boolean) : super(message, cause, enableSuppression, writableStackTrace)
}
