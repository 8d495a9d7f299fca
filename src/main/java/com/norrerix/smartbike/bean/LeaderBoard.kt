/*
 * Holds the current user's rank and the ranked entries from a leaderboard reply.
 */
package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class LeaderBoard{

    /**
     * list : [{"remark":"222","countrycode":"+8601","dateStamp":1542038400000,"mile":345.55,"time":368}]
     * rank : 1
     */

    @SerializedName("rank")
    val myRank: Int? = null
    /**
     * This defaults to an empty list when the key is absent, whereas myRank stays null.
     */
    @SerializedName("list")
    val infoList: List<LeaderBoardInfo> = emptyList()


}
