package com.norrerix.smartbike.bean

/**
 * Immutable holder of an id, a type and a nullable key/value pair, all set once through the
 * constructor.
 */
class UploadData(val id: Int, val type: Int, val key: String?, val value: String?)
