/*
 * Exposes the provider-specific object behind a wrapper, typed as Any.
 */
package com.norrerix.smartbike.map.base

interface IProvider {
    fun provide(): Any
}
