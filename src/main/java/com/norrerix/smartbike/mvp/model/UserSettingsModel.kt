/*
 * Holds the leaderboard visibility setting under SHOW_LEADER_BOARD, defaulting to true, with a
 * callback that emits UI_SETTING_UPDATE.
 */
package com.norrerix.smartbike.mvp.model

import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.DefaultLocalLoader

object UserSettingsModel {

    var showLeaderBoard by DefaultLocalLoader("SHOW_LEADER_BOARD", true, Boolean::class.java) { _, _, _ ->
        Apollo.emit(Constant.Event.UI_SETTING_UPDATE)
    }
}
