// Stand-in for the bike SDK's state record (com.norrerix.tbitblesdk).
package com.norrerix.tbitblesdk.Bike.model

/**
 * systemState holds one entry per bit of the bike's system state byte (0 lock, 3 started,
 * 4 and 5 set when the power is cut); battery is the battery voltage in millivolts.
 */
class BikeState(val systemState: IntArray, val battery: Int)
