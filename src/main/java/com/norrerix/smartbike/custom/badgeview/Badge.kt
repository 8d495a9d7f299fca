package com.norrerix.smartbike.custom.badgeview

/**
 * A number badge drawn over a target view.
 */
interface Badge {
    fun setBadgeGravity(gravity: Int): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
    fun setBadgeNumber(badgeNumber: Int): Badge
}
