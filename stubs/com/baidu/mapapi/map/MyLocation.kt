// Stand-in for the Baidu Map SDK's own-location layer settings (com.baidu.mapapi.map).
package com.baidu.mapapi.map

class MyLocationConfiguration(val locationMode: LocationMode, val enableDirection: Boolean, val customMarker: BitmapDescriptor?) {
    /**
     * Only NORMAL is defined here; the SDK's LocationMode also has FOLLOWING and COMPASS.
     */
    enum class LocationMode { NORMAL }
}

class MyLocationData private constructor(val accuracy: Float, val direction: Float, val latitude: Double, val longitude: Double) {
    class Builder {
        private var accuracy = 0f
        private var direction = 0f
        private var latitude = 0.0
        private var longitude = 0.0

        fun accuracy(accuracy: Float) = apply { this.accuracy = accuracy }
        fun direction(direction: Float) = apply { this.direction = direction }
        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun build() = MyLocationData(accuracy, direction, latitude, longitude)
    }
}
