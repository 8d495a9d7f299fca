/*
 * Lets the user choose a new password and submits it together with the account details and auth
 * code held by this fragment. The host must call setAccount and set authCode before confirm is
 * tapped. Only authCode is kept in the saved instance state; phone, country code and mail are not.
 * A text watcher enables confirm only while the password length is 6 to 20, and a tap shows the
 * loading dialog and passes everything to the presenter. On success a toast shows, and the host
 * activity is finished.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.mvp.contract.SetPasswordContract
import com.norrerix.smartbike.mvp.presenter.SetPasswordPresenter

class SetPasswordFragment : BaseFragment(), SetPasswordContract.View, TextWatcher {

    private var mail: String? = null
    private var phone: String? = null
    private var countryCode: String? = null
    /**
     * Public so the host can set it; saved in onSaveInstanceState and restored only while it is
     * still null.
     */
    var authCode: String? = null
    private val presenter = SetPasswordPresenter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<EditText>(R.id.edit_password)
            .addTextChangedListener(this)
        // Runs once before any typing, so the button starts disabled on an empty field.
        updateBtnConfirmEnable()
        getView()!!.findViewById<Button>(R.id.btn_confirm)
            .setOnClickListener { setPassword() }
        lifecycle.addObserver(presenter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_AUTH_CODE, authCode)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // A value the host set after recreation wins over the saved one.
            if (authCode == null) {
                authCode = it.getString(EXTRA_AUTH_CODE)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        updateBtnConfirmEnable()
    }

    private fun updateBtnConfirmEnable() {
        val btnConfirm = view!!.findViewById<Button>(R.id.btn_confirm)
        val length = view!!.findViewById<EditText>(R.id.edit_password).text.length
        // The range is inclusive: 6 or 20 characters enable the button, while 5 or 21 disable it.
        btnConfirm.isEnabled = length in 6..20
    }

    /**
     * Any of the three may be null; they are forwarded to the presenter unchanged.
     */
    fun setAccount(phone: String?, countryCode: String?, mail: String?) {
        this.phone = phone
        this.countryCode = countryCode
        this.mail = mail
    }

    private fun setPassword() {
        // The length is not checked again here; the button's enabled state is the only guard.
        val password = view!!.findViewById<EditText>(R.id.edit_password).text.toString()
        getLoadingDialogHelper()?.show(false)
        presenter.setPassword(phone, countryCode, mail, password, authCode)
    }

    override fun onSetPasswordSuccess() {
        val msg = getString(R.string.set_password_success)
        // Reuses the error path so the loading dialog is dismissed and the success text is shown
        // as a toast.
        showErrMsg(msg)
        activity?.finish()
    }

    override fun showErrMsg(message: String) {
        getLoadingDialogHelper()?.dismiss()
        activity?.let {
            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val EXTRA_AUTH_CODE = "EXTRA_AUTH_CODE"
    }
}
