/*
 * Runs a password change in three pages of a view pager: page 0 sends an auth code, page 1 takes
 * that code, and page 2 sets the new password. Each page's fragment is paired with an init method
 * in FragmentInfo. That method keeps the fragment in a field and sets its listener lambdas. The
 * lambdas pass the account and the code forward into later fragments and move the pager ahead from
 * code. Back steps the pager back one page before it leaves the activity.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.maintenance.viewpager.FragmentInfo
import com.norrerix.maintenance.viewpager.MyFragmentPagerAdapter
import com.norrerix.smartbike.R
import com.norrerix.smartbike.custom.NoSlideViewPager
import com.norrerix.smartbike.fragment.AuthCodeModifyPasswordFragment
import com.norrerix.smartbike.fragment.ModifyPasswordFragment
import com.norrerix.smartbike.fragment.SendModifyPasswordAuthCodeFragment

class ModifyPasswordActivity : BaseActivity() {

    private var sendModifyPasswordAuthCodeFragment:SendModifyPasswordAuthCodeFragment? =null
    private var authCodeModifyPasswordFragment:AuthCodeModifyPasswordFragment? = null
    private var modifyPasswordFragment: ModifyPasswordFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.modify_password)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<NoSlideViewPager>(R.id.view_pager).apply {
            // With three pages, a limit of 2 keeps every page's fragment alive, so none is
            // destroyed when the pager jumps between pages.
            offscreenPageLimit = 2
            adapter = MyFragmentPagerAdapter(supportFragmentManager, createFragmentInfo())
        }
    }

    override fun onBackPressed() {
        // On page 1 or 2 back goes one page back, for example 2 → 1; only on page 0 does the
        // normal back run.
        if (findViewById<NoSlideViewPager>(R.id.view_pager).currentItem != 0) {
            findViewById<NoSlideViewPager>(R.id.view_pager).currentItem =
                    findViewById<NoSlideViewPager>(R.id.view_pager).currentItem - 1
        } else {
            super.onBackPressed()
        }
    }

    private fun showAuthCodeView() {
        // Passing false jumps straight to the page with no scroll animation.
        findViewById<NoSlideViewPager>(R.id.view_pager).setCurrentItem(AUTH_CODE_POS, false)
    }

    private fun showPasswordView(){
        findViewById<NoSlideViewPager>(R.id.view_pager).setCurrentItem(PASSWORD_POS, false)
    }

    /**
     * The list order sets the page indexes, so it must match SEND_POS, AUTH_CODE_POS and
     * PASSWORD_POS.
     */
    private fun createFragmentInfo() = listOf(
            FragmentInfo(SendModifyPasswordAuthCodeFragment()) { initSendModifyPasswordAuthCodeFragment(it) },
            FragmentInfo(AuthCodeModifyPasswordFragment()) { initAuthCodeModifyPasswordFragment(it) },
            FragmentInfo(ModifyPasswordFragment()) { initModifyPasswordFragment(it) })

    /**
     * The cast throws if any other fragment type is passed in.
     */
    private fun initSendModifyPasswordAuthCodeFragment(fragment: Fragment){
        (fragment as SendModifyPasswordAuthCodeFragment).apply {
            // Hands the account to the password page early; the ?. skips this if that page has not
            // been initialised yet.
            onGetAddressListener = {country, phone, mail->
                modifyPasswordFragment?.setAccount(country, phone, mail)
            }
            // Gives the code-entry page the account, then jumps to it.
            toModifyPasswordViewListener = { country, phone, mail->
                authCodeModifyPasswordFragment?.setAccount(country, phone, mail)
                showAuthCodeView()
            }
        }
        sendModifyPasswordAuthCodeFragment = fragment
    }

    private fun initAuthCodeModifyPasswordFragment(fragment: Fragment){
        (fragment as AuthCodeModifyPasswordFragment).apply {
            // Only authCode is used; the password page already got country, phone and mail from
            // page 0's onGetAddressListener.
            toModifyPasswordViewListener = { country, phone, mail, authCode ->
                modifyPasswordFragment?.authCode = authCode
                showPasswordView()
            }
        }
        authCodeModifyPasswordFragment = fragment
    }

    private fun initModifyPasswordFragment(fragment: Fragment){
        modifyPasswordFragment = fragment as ModifyPasswordFragment
    }

    /**
     * These are page indexes in the order that createFragmentInfo builds the fragments.
     */
    companion object {

        private const val SEND_POS = 0
        private const val AUTH_CODE_POS =1
        private const val PASSWORD_POS =2
    }
}
