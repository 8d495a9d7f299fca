/*
 * Runs a two-page password reset flow in a ViewPager: the first page collects an auth code and the
 * second sets the new password. Both fragments get the phone, country code and mail read from the
 * launching intent's extras. Each fragment reaches the activity through its FragmentInfo init
 * callback, which stores a reference to it. When the code page's listener fires, the activity
 * hands the auth code to the password fragment and switches to that page.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.maintenance.viewpager.FragmentInfo
import com.norrerix.maintenance.viewpager.MyFragmentPagerAdapter
import com.norrerix.smartbike.R
import com.norrerix.smartbike.fragment.AuthCodeModifyPasswordFragment
import com.norrerix.smartbike.fragment.ModifyPasswordFragment
import com.norrerix.smartbike.utils.bindExtra

import kotlinx.android.synthetic.main.activity_modify_password.*

import org.jetbrains.anko.intentFor

class ForgetPasswordActivity : BaseActivity() {

	/**
	 * Filled from the extras that getIntent puts under the keys in the companion object.
	 */
	private val phone: String by bindExtra(EXTRA_PHONE)
	private val countryCode: String by bindExtra(EXTRA_COUNTRY_CODE)
	private val mail: String by bindExtra(EXTRA_EMAIL)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_modify_password)

		toolbar_title.text = getString(R.string.modify_password)
		toolbar.setNavigationIcon(R.drawable.icon_back)
		toolbar.setNavigationOnClickListener {
			onBackPressed()
		}

		// With only two pages, a limit of 1 keeps the page beside the current one alive, so both
		// fragments stay in memory.
		view_pager.offscreenPageLimit = 1
		view_pager.adapter = MyFragmentPagerAdapter(supportFragmentManager, createFragmentInfo())
	}

	// Steps back one page before leaving the screen
	override fun onBackPressed() {
		if (view_pager.currentItem != 0) {
			// From the password page this goes back to the auth code page, so the user can request
			// a new code.
			view_pager.currentItem = view_pager.currentItem - 1
		} else {
			super.onBackPressed()
		}
	}


	private fun showPasswordView() {
		// Passing false switches pages without the smooth-scroll animation.
		view_pager.setCurrentItem(PASSWORD_POS, false)
	}

	private fun createFragmentInfo(): List<FragmentInfo> {
		return listOf(
				FragmentInfo(AuthCodeModifyPasswordFragment()) { initAuthCodeModifyPasswordFragment(it) },
				FragmentInfo(ModifyPasswordFragment()) { initModifyPasswordFragment(it) }
		)
	}

	/**
	 * Stays null until the adapter runs this page's init callback.
	 */
	private var authCodeModifyPasswordFragment: AuthCodeModifyPasswordFragment? = null

	private fun initAuthCodeModifyPasswordFragment(fragment: Fragment) {
		fragment as AuthCodeModifyPasswordFragment
		fragment.setAccount(phone, countryCode, mail)
		// Only the fourth argument, the auth code, is used. If the password fragment has not been
		// initialised yet, the safe call drops the code but the page still switches.
		fragment.toModifyPasswordViewListener = { _, _, _, authCode ->
			modifyPasswordFragment?.authCode = authCode
			showPasswordView()
		}
		authCodeModifyPasswordFragment = fragment
	}

	/**
	 * Read by the code page's listener, so it must be set before the auth code arrives for the
	 * code to reach this fragment.
	 */
	private var modifyPasswordFragment: ModifyPasswordFragment? = null

	private fun initModifyPasswordFragment(fragment: Fragment) {
		fragment as ModifyPasswordFragment
		fragment.setAccount(phone, countryCode, mail)
		modifyPasswordFragment = fragment
	}


	companion object {
		private const val AUTH_CODE_POS = 0
		private const val PASSWORD_POS = 1

		private const val EXTRA_PHONE = "EXTRA_PHONE"
		private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"
		private const val EXTRA_EMAIL = "EXTRA_EMAIL"

		/**
		 * The three values are only placed in the intent here. They are read back through the
		 * bindExtra delegates when the activity runs.
		 */
		fun getIntent(context: Context, phone: String?, countryCode: String?, mail: String?): Intent =
				context.intentFor<ForgetPasswordActivity>(
						EXTRA_PHONE to phone,
						EXTRA_COUNTRY_CODE to countryCode,
						EXTRA_EMAIL to mail)
	}
}
