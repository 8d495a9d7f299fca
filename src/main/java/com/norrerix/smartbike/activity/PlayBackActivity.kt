/*
 * Only shows the activity_play_back layout and has no logic of its own.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R

class PlayBackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_back)
    }
}
