package com.norrerix.smartbike.map.base

/**
 * A marker icon; provide() returns the active map SDK's own descriptor.
 */
interface IBitmapDescriptor : IProvider
