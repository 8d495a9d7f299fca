/*
 * Contract for launching external navigation to a destination given by name and coordinates, with
 * integer travel modes defined in NavigationType.
 */
package com.norrerix.smartbike.map.base

import android.support.annotation.IntDef

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

interface INavigation {
    object NavigationType {
        const val WALKING = 0
        const val RIDING = 1
        const val TRANSIT = 2
        const val DRIVING = 3
    }

    /**
     * IntDef lets lint check that an int annotated with NavigationTypeValue is one of the four
     * NavigationType constants.
     */
    @IntDef(NavigationType.WALKING, NavigationType.RIDING, NavigationType.TRANSIT, NavigationType.DRIVING)
    @Retention(RetentionPolicy.RUNTIME)
    private annotation class NavigationTypeValue

    @Retention(RetentionPolicy.RUNTIME)
    private annotation class GoogleNavigationTypeValue

    fun navigationTo(destName: String, destLat: Double, destLon: Double, @GoogleNavigationTypeValue navigationType: Int)
}
