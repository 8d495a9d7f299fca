/*
 * Shows the account-entry screen. start() logs out through AccountModel before launching it.
 * NEW_TASK lets a non-activity context start it, and SINGLE_TOP reuses an instance already on top
 * of the stack.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.mvp.model.AccountModel

class InputAccountActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_input_account)
	}

	override fun onBackPressed() {
		super.onBackPressed()
		// Runs after the default back handling, so leaving this screen also calls
		// MainActivity.exit.
		MainActivity.exit(this)
	}

	companion object {

		fun start(context: Context) {
			AccountModel.logout()
			val intent = Intent(context, InputAccountActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			context.startActivity(intent)
		}

	}

}
