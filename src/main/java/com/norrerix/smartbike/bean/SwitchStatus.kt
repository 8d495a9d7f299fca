package com.norrerix.smartbike.bean

import com.google.gson.annotations.SerializedName

class SwitchStatus {
    @SerializedName("status")
    var status: Boolean = false
        private set
}
