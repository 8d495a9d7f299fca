/*
 * Mutable snapshot of a bike's live state with no Gson annotations; Boolean flags start false
 * while every numeric reading starts null until assigned.
 */
package com.norrerix.smartbike.bean

class RealTimeStatus {
    var power: Boolean = false
    var powerRemain: Int? = null
    var voltage: Float? = null
    var lock: Boolean = false
    var headlight: Boolean = false
    var speed: Float? = null
    var start: Boolean = false
    var totalMileage: Float? = null
    var mileageRemain: Int? = null
    var singleMileage: Float? = null
    var rideTime: Int? = null
    var averageSpeed: Float? = null
    var maxSpeed: Float? = null
    var gear: Int? = null
}
