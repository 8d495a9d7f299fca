package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class MessageCount {
    @SerializedName("total")
    var total: Int = 0
        private set
}
