/*
 * Shows the about screen with a back-navigating toolbar, a fixed version label, and a tap target
 * that asks the embedded update fragment to check for a newer version.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import android.widget.Toast
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.fragment.UpdateFragment

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.about)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.text_version).text = "V1.5.0"

        findViewById<TextView>(R.id.text_check_version).setOnClickListener {
            // The fragment comes from the layout, and the non-null cast throws if no
            // UpdateFragment is found under fragment_update.
            val fragment = this@AboutActivity.supportFragmentManager.findFragmentById(R.id.fragment_update) as UpdateFragment
            // The toast appears only if checkVersion invokes this callback; UpdateFragment decides
            // when that happens.
            fragment.checkVersion {
                Toast.makeText(this@AboutActivity, R.string.about_version_new, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
