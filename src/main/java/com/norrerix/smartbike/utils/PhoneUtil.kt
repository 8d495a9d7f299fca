package com.norrerix.smartbike.utils

import android.content.Intent
import android.net.Uri

object PhoneUtil {

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    fun call(phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextUtil.getContext().startActivity(intent)
    }
}
