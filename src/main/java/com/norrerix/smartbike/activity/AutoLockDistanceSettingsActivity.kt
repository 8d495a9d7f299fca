/*
 * Lets the user pick an auto-lock distance level on a seek bar and stores it in Glob. On create,
 * the bar is set from the stored level. The level is written back only when the save menu item is
 * tapped, which also closes the screen. Leaving by the back icon finishes without writing, so the
 * change is dropped.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.ble.AutoLockDistance
import kotlinx.android.synthetic.main.activity_auto_lock_distance_settings.*

class AutoLockDistanceSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_lock_distance_settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar_title.text = getText(R.string.auto_lock_distance)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }

        val distanceLevel = Glob.getAutoLockDistanceLevel()
        seek_bar.progress = distanceLevel2Progress(distanceLevel)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            // Only the save item writes the level. Other items go to the default handling.
            val distanceLevel = progress2DistanceLevel(seek_bar.progress)
            Glob.setAutoLockDistanceLevel(distanceLevel)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // The seek bar position is the ordinal of the distance level
    private fun progress2DistanceLevel(progress: Int): AutoLockDistance.Level {
        // For example, progress 2 gives the third declared level. A progress at or beyond the
        // number of levels throws ArrayIndexOutOfBoundsException, so the bar's maximum has to stay
        // below that count.
        return AutoLockDistance.Level.values()[progress]
    }

    private fun distanceLevel2Progress(distanceLevel: AutoLockDistance.Level): Int {
        return distanceLevel.ordinal
    }

}
