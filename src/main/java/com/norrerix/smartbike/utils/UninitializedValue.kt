package com.norrerix.smartbike.utils

/**
 * Marks a BaseLocalDelegate that has not loaded its value yet; null is a real value there.
 */
internal object UNINITIALIZED_VALUE
