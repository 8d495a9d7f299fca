// Stand-in for the Baidu Map SDK's bounds (com.baidu.mapapi.model).
package com.baidu.mapapi.model

class LatLngBounds(val northeast: LatLng, val southwest: LatLng) {
    val center: LatLng
        get() = LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        /** At least one point must have been included. */
        fun build(): LatLngBounds = LatLngBounds(
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }))
    }
}
