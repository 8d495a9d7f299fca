/*
 * Decides which UI pieces to show by checking for fixed feature codes. Most checks read
 * Glob.funCodes at call time, so a check reflects the current list.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob

object UIModel {

    fun isShowOnlineState():Boolean{
        return Glob.funCodes.contains("ONLINE_STATUS")
    }

    fun isShowPowerOffState():Boolean{
        return Glob.funCodes.contains("INTERRUPT_STATUS")
    }

    fun isShowHistoryCard():Boolean{
        return Glob.funCodes.contains("HISTORY_STATUS")
    }

    fun isShowLocationCard():Boolean{
        return Glob.funCodes.contains("MONITOR_CARD")
    }

    fun isShowDashboardCard():Boolean{
        return Glob.funCodes.contains("DASHBOARD_CARD")
    }

    /**
     * Unlike the others, this one checks the list it is given instead of Glob.funCodes.
     */
    fun isShowDashboardSettings(funCodes: List<String>):Boolean{
        return funCodes.contains("DASHBOARD_PARAM")
    }
}
