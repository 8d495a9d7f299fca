/*
 * Provides the lower half of a user profile screen: rows that open the about, settings,
 * transaction detail and web shop screens when tapped, plus a sign-out row. Sign-out first shows a
 * confirmation dialog, which is built on first use and kept in a field. Only the dialog's positive
 * button hands off to the account entry screen; the negative button just closes the dialog.
 */
package com.norrerix.smartbike.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.AboutActivity
import com.norrerix.smartbike.activity.InputAccountActivity
import com.norrerix.smartbike.activity.TransactionDetailActivity
import com.norrerix.smartbike.activity.UserSettingsActivity
import com.norrerix.smartbike.activity.WebActivity
import com.norrerix.smartbike.base.BaseFragment

import org.jetbrains.anko.support.v4.startActivity

class MeFootFragment: BaseFragment() {

    /**
     * Created lazily by showLogoutDialog and reused on later taps, so the dialog keeps the context
     * that was passed when it was first created.
     */
    private var logoutDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me_foot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            startActivity<AboutActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener {
            showLogoutDialog(view.context)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_settings).setOnClickListener {
            startActivity<UserSettingsActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_transaction_detail).setOnClickListener {
            startActivity<TransactionDetailActivity>()
        }
        // The web screen gets its title and its address as intent extras, and both are read from
        // string resources.
        requireView().findViewById<LinearLayout>(R.id.ll_shop).setOnClickListener {
            startActivity<WebActivity>(WebActivity.TITLE to getString(R.string.shop), WebActivity.URL
                to getString(R.string.shop_url))
        }
    }

    private fun showLogoutDialog(context: Context) {
        if (logoutDialog == null){
            logoutDialog = AlertDialog.Builder(context, R.style.MyDialog).setTitle(R.string.sign_out)
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    logout(context)
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                }
                .setMessage(getString(R.string.check_sign_out)).create()
        }
        // Never null at this point, because the branch above assigns it whenever it was still
        // null.
        logoutDialog!!.show()
    }

    private fun logout(context: Context) {
        InputAccountActivity.start(context)
    }

}
